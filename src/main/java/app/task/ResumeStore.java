/*
 * Declares an empty class that holds no state and defines no methods.
 */
package app.task;

public class ResumeStore {
}
