/*
 * Declares an empty class with no fields or methods defined.
 */
package app.task;

public class TaskQueue {
}
