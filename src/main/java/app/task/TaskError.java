/*
 * Declares an empty class with no fields and no methods of its own.
 */
package app.task;

public class TaskError {
}
