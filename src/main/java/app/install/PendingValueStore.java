/*
 * Keeps one integer per package name in a static map; take reads and removes it, and returns 1
 * when nothing was stored.
 */
package app.install;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 用于存储额外的Value值
 */
public class PendingValueStore {

    public static HashMap<String, Integer> values = new HashMap<>();

    public static void store(String packageName, int val) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        values.put(packageName, val);
    }

    /**
     * Empty names and names never stored yield 1. Because the entry is removed, a second take for
     * the same name also returns 1.
     */
    public static int take(String packageName) {
        if (TextUtils.isEmpty(packageName) || !values.containsKey(packageName)) {
            return 1;
        }
        return values.remove(packageName);
    }
}
