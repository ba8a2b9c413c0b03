/*
 * Pairs a task id with its cache record, timestamp and enabled flag; hasRecord is true only when a
 * record is set, and onUpdate ignores its argument.
 */
package app.ui;

import app.cache.model.CacheItem;

/**
 * Item model
 */
public class TaskItem {
    public CacheItem record;
    public int taskId;
    public long timestamp;
    public boolean enabled;

    public TaskItem(int taskId, CacheItem record, long timestamp, boolean enabled) {
        this.taskId = taskId;
        this.record = record;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

    public void onUpdate(Object o) {
        // noop
    }
    public boolean hasRecord(){
        return record != null;
    }
}
