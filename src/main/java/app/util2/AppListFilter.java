/*
 * Decides whether content sections have anything left to show, returning true when a section
 * should be treated as empty. The two filter methods also prune their app lists in place. They
 * drop the running app's own package, and for personalized lists also entries with no package
 * name, then stamp each kept app with the given batch id and preset flag. The other checks only
 * test for null or empty data. The exception is varieties, whose emptiness depends on their type
 * and on UpdateManager's current update list.
 */
package app.util2;

import android.text.TextUtils;

import app.update.UpdateManager;

import com.mobile.indiapp.bean.Agility;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.BannerGroup;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.mobile.indiapp.bean.HomeFeedback;
import com.mobile.indiapp.bean.Personalized;
import com.mobile.indiapp.bean.Variety;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Iterator;
import java.util.List;

public class AppListFilter {

    /**
     * 精选的过滤
     */
    public static boolean filterSpecialApps(AppSpecial bean, String batchId, boolean isPreseted) {
        // A null bean or one reporting no items counts as empty, and no list is touched.
        if(bean == null || bean.isItemsEmpty()) {
            return true;
        }

        // Removals below go through this list's own iterator, so the list that getApps returned is
        // modified in place rather than copied.
        List<AppDetails> appItems = bean.getApps();
        for(Iterator<AppDetails> iterator = appItems.iterator();iterator != null && iterator.hasNext();) {
            AppDetails appDetails = iterator.next();
            // An entry whose package matches the running app's package is removed; every other
            // entry is tagged with the batch id and preset flag.
            if(appDetails.getPackageName().equals(NineAppsApplication.getContext().getPackageName())) {
                iterator.remove();
            } else {
                appDetails.setPreseted(isPreseted);
                appDetails.setBatchId(batchId);
            }
        }
        // Emptiness is judged after filtering. For example, three apps with one being this app's
        // own package leave two and return false, while a list holding only this app's package
        // returns true.
        return appItems.isEmpty();
    }

    /**
     * 为你推荐
     */
    public static boolean filterPersonalizedApps(Personalized personalized, String batchId, boolean isPreseted) {
        if(personalized == null) {
            return true;
        }
        // Unlike filterSpecialApps, a null or empty list is checked separately from its null
        // container.
        List<AppDetails> appItems = personalized.getPersonalizedApps();
        if(ListUtils.isListEmpty(appItems)) {
            return true;
        }

        for(Iterator<AppDetails> iterator = appItems.iterator();iterator != null && iterator.hasNext();) {
            AppDetails appDetails = iterator.next();
            String packageName = appDetails.getPackageName();
            String ownPackageName = NineAppsApplication.getContext().getPackageName();
            // Here a null or empty package name is removed as well as this app's own package, so
            // such entries are never tagged.
            if(TextUtils.isEmpty(packageName) || packageName.equals(ownPackageName)) {
                iterator.remove();
            } else {
                appDetails.setPreseted(isPreseted);
                appDetails.setBatchId(batchId);
            }
        }

        // True when every entry was removed, so a list holding only nameless entries counts as
        // empty.
        return appItems.isEmpty();
    }

    public static boolean isVarietyEmpty(Variety bean) {
        if(bean == null) {
            return true;
        }

        // Type 2 is empty only while UpdateManager reports no updates, so the same bean can switch
        // between empty and non-empty as that list changes.
        if(bean.varietyType == 2) {
            List<AppUpdateBean> updateBeans = UpdateManager.getInstance().getUpdateList();
            if(updateBeans == null || updateBeans.isEmpty()) {
                return true;
            }
        } else if(bean.varietyType == 3) {
            // Type 3 is always empty; any other type, including unrecognised values, counts as
            // non-empty.
            return true;
        }
        return false;
    }

    /**
     * banner
     */
    public static boolean isBannerGroupEmpty(BannerGroup bean) {
        if(null == bean || bean.isItemsEmpty()) {
            return true;
        }

        return false;
    }

    public static boolean isAgilityListEmpty(List<Agility> bean) {
        if(null == bean || bean.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * discover
     */
    public static boolean isDiscoverBannerEmpty(DiscoverBanner bean) {
        // Only null counts as empty; the banner's contents are not inspected.
        if(null == bean) {
            return true;
        }
        return false;
    }

    public static boolean isFeedbackEmpty(HomeFeedback bean) {
        if(null == bean) {
            return true;
        }
        return false;
    }
}
