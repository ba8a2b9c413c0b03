/*
 * Holds a single public int count, set at construction and mutable afterwards.
 */
package app.task;

public class ProgressCounter {

    public int count;

    public ProgressCounter(int count) {
        this.count = count;
    }
}
