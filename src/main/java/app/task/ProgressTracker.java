/*
 * Declares an empty class with no fields, methods or constructor.
 */
package app.task;

public class ProgressTracker {
}
