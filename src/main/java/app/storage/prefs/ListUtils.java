/*
 * Null-tolerant list checks: a null list counts as empty, so isListNotEmpty(null) is false.
 */
package app.storage.prefs;

import java.util.List;

/**
 * List工具类
 */
public class ListUtils {

    /**
     * 是否为空
     */
    public static boolean isListEmpty(List<?> list) {
        return (list == null || list.isEmpty());
    }
    
    public static boolean isListNotEmpty(List<?> list) {
        return (list != null && !list.isEmpty());
    }

}
