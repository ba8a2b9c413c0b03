/*
 * Computes used memory as total minus available memory, both read from MemoryUtils for the given
 * context.
 */
package app.cleaner.floatball;

import android.content.Context;

import app.storage.prefs.MemoryUtils;

public class MemoryUsage {

    public static long getUsedMemory(Context context) {
        long total = MemoryUtils.getTotalMemory(context);
        long available = MemoryUtils.getAvailableMemory(context);
        return total - available;
    }
}
