/*
 * Declares an empty class with no members beyond those inherited from Object.
 */
package app.task;

public class RetryPolicy {
}
