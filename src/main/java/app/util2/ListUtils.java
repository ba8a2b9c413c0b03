/*
 * Null-safe emptiness checks plus two in-place edits for lists of app details and app updates.
 */
package app.util2;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ListUtils {

  /**
   * 判断集合是否为空
   *
   * @return 集合为空，返回true，否则返回false
   **/
  public static boolean isListEmpty(List<?> list) {
    return list == null || list.isEmpty();
  }

  /**
   * 判断集合是否为空
   *
   * @return 集合不为空，返回true，否则返回false
   **/
  public static boolean isListNotEmpty(List<?> list) {
    return list != null && !list.isEmpty();
  }

  /**
   * 列表去重
   */
  public static List<AppDetails> removeDuplicates(List<AppDetails> items) {
    // Duplicates are judged by AppDetails equals and hashCode; the first occurrence wins and order
    // is kept.
    Set<AppDetails> set = new HashSet<>();
    List<AppDetails> newList = new ArrayList<>();
    for (AppDetails appDetails : items) {
      if (set.add(appDetails)) {
        newList.add(appDetails);
      }
    }
    // The caller's list is rewritten in place with the deduplicated contents, and the separate
    // copy is also returned.
    items.clear();
    items.addAll(newList);
    return newList;
  }
  /***
   * update app remove 当包名等于 packageName时删除第一个匹配项
   */
  public static List<AppUpdateBean> removeUpdateByPackage(List<AppUpdateBean> list,String packageName){

    // Null or empty input is returned unchanged.
    if(!ListUtils.isListNotEmpty(list)){
      return list;
    }

    ListIterator<AppUpdateBean> listIterator = list.listIterator();
    while(listIterator.hasNext()){

      AppUpdateBean appUpdateBean = listIterator.next();
      // packageName must be non-null here. Only the first matching entry is removed, then the loop
      // stops.
      if(packageName.equals(appUpdateBean.getPackageName())){
        listIterator.remove();
        break;
      }
    }


    return list;
  }

}
