/*
 * Keeps per-key size totals with a grand total, and per-key lists of task items, each locked on
 * its own SparseArray; isComplete compares how many keys each side holds.
 */
package app.ui;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Tracks sizes and task lists per key.
 */
public class TaskTracker {
    public SparseArray sizes = new SparseArray();
    public SparseArray<ArrayList<TaskItem>> records = new SparseArray<>();
    public long total = 0;

    public void addSize(int key, long size) {
        synchronized (sizes) {
            total += size;
            Object sizeToAdd = sizes.get(key);
            if (!(sizeToAdd instanceof Long)) {
                sizes.put(key, size);
            } else {
                sizes.put(key, (Long) sizeToAdd + size);
            }
        }
    }

    public void addTask(int key, TaskItem task) {
        // Tasks without a cache record are never tracked.
        if (task == null || task.record == null) return;
        synchronized (records) {
            ArrayList<TaskItem> items = records.get(key);
            if (items == null) {
                items = new ArrayList<>();
                items.add(task);
                records.put(key, items);
                return;
            }
            // Check if supposed to be updated instead of adding
            int pos = items.indexOf(task);
            if (pos > -1) {
                items.get(pos).onUpdate(task.record);
            } else {
                items.add(task);
            }
        }
    }

    public boolean isComplete(){
        // Only key counts are compared, e.g. sizes for keys 1 and 2 with records for keys 1 and 3
        // still counts as complete.
        return records != null && sizes != null && records.size() > 0 && sizes.size() > 0 && sizes.size() == records.size();
    }
}
