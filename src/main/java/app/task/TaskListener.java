/*
 * Declares an empty class that defines no fields, methods or constructor.
 */
package app.task;

public class TaskListener {
}
