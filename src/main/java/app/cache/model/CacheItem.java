/*
 * Holds one scan result or group: a display name, path or package, a size and nested children.
 * Items order by size, except that any item named "system cache" sorts after all others.
 */
package app.cache.model;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheItem implements Comparable<CacheItem> {
    public String name;

    public String packageName;
    public String path;

    public boolean isFile;

    public long size;

    public boolean isRemovable;

    public HashMap<String, String> extras;

    public ArrayList<CacheItem> children;

    public CacheItem() {
        children = new ArrayList<CacheItem>();
    }

    /**
     * Ascending by size, e.g. 10 before 20, equal sizes give 0; when both items are named system
     * cache this still returns 1.
     */
    @Override
    public int compareTo(CacheItem another) {
        if (this.name != null && this.name.equals("system cache")) {
            return 1;
        } else if (another.name != null && another.name.equals("system cache")) {
            return -1;
        } else {
            if (this.size > another.size) {
                return 1;
            } else if (this.size < another.size) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
