/*
 * A static list shared across the process records int ids as decimal strings, adding each id at
 * most once.
 */
package app.album.local;

import java.util.ArrayList;

public class PendingIdSet {
    public static ArrayList<String> ids = new ArrayList<>();

    public static boolean contains(int id) {
        return ids.contains(String.valueOf(id));
    }

    public static void add(int id) {
        if (!ids.contains(String.valueOf(id))) {
            ids.add(String.valueOf(id));
        }
    }

    /**
     * Passing the String selects List.remove(Object) rather than removal by index.
     */
    public static void remove(int id) {
        ids.remove(String.valueOf(id));
    }
}
