/*
 * Reports true for a null or empty map, and false for a map with entries.
 */
package app.util2;

import java.util.Map;

/**
 * 不关注具体key，value
 */
public class MapUtils {

    // 判断Map是否为空
    public static boolean isMapEmpty(Map map){
        boolean isEmpty = false;
        if(map == null || map.isEmpty()){
            isEmpty |= true;
        }
        return isEmpty;
    }

}
