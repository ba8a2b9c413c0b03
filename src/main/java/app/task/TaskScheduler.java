/*
 * Declares an empty class that holds no state and exposes no methods.
 */
package app.task;

public class TaskScheduler {
}
