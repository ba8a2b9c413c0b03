/*
 * A null or zero-length string counts as empty; whitespace counts as content.
 */
package app.util;

public class StringUtil2 {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
