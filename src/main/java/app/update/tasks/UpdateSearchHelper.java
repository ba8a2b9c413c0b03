/*
 * Supplies update entries for the packages held in the ignored-app store. PackageNameListLoader
 * reads those package names on a background thread, and SortedUpdateLoader turns the names into
 * update entries through filterUpdatesByPackages. The filter applies the same self-package,
 * package-map and blank-name steps as UpdateListBuilder, then keeps entries whose package is in
 * the given list, sorted by app name.
 */
package app.update.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import app.list.PageLoader;
import app.list.ResultConverter;
import app.net.BaseRequest;
import app.net.CacheRequest;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;
import app.update.data.IgnoredAppManager;
import app.storage.prefs.SystemInfo;
import app.util2.ThreadPools;

import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更新查询辅助类
 */
public class UpdateSearchHelper {

    /**
    * 查找指定包名的升级对象
    *
    * @param context           Context
    * @param includePackages   包名列表
    * @return 排序后的升级列表
    */
    public static List<AppUpdateBean> filterUpdatesByPackages(Context context, List<String> includePackages) {
        //忽略版本集合
        SimpleArrayMap ignoredVersions = PackageManagerHelper.getInstance().getIgnoredPackageMap();

        //升级列表
        List<AppUpdateBean> updateList = UpdateManager.getInstance().getUpdateList();

        //结果集合
        List<AppUpdateBean> resultsList = new ArrayList<AppUpdateBean>();

        // If either the update list or the package map is null, an empty sorted list is returned.
        if (updateList != null && ignoredVersions != null) {
            for (AppUpdateBean appUpdateBean : updateList) {
                if (appUpdateBean == null) {
                    continue;
                }

                if (SystemInfo.getPackageName(context).equals(appUpdateBean.getPackageName())) {
                    //略过自身
                    continue;
                }

                //不在集合中的略过
                if (!ignoredVersions.containsKey(appUpdateBean.getPackageName())) {
                    continue;
                }

                //必要时重设
                if (TextUtils.isEmpty(appUpdateBean.getAppName())) {
                    try {
                        PackageInfo packageInfo = PackageManagerHelper.getInstance().getPackageInfo(appUpdateBean.getPackageName());
                        appUpdateBean.setAppName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                    } catch (Exception ex) {
                    }
                }

                // Only packages named in includePackages are kept, and contains stops the same
                // bean from being added twice.
                if (includePackages.contains(appUpdateBean.getPackageName())) {
                    //包含指定包名的情况
                    if (!resultsList.contains(appUpdateBean)) {
                        resultsList.add(appUpdateBean);
                    }
                }
            }
        }
        return AppUpdateBean.getSortList(resultsList, AppUpdateBean.SORT_TYPE_APP_NAME);
    }

    /**
    * 从忽略列表中获取包名列表
    */
    public static class PackageNameListLoader implements PageLoader<List<String>> {

        @Override
        public void loadPage(boolean isRefresh, int pageIndex, final BaseRequest.Callback<List<String>> callback) {
            //在后台线程中读取忽略的包名
            ThreadPools.cachedThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    HashMap map = IgnoredAppManager.getInstance().getIgnoredVersions();
                    ArrayList<String> list = map != null ? new ArrayList<String>(map.keySet()) : null;
                    if (callback != null) {
                        callback.onResponseSuccess(list, null, false);
                    }
                }
            });
        }

        @Override
        public int parsePage(CacheRequest<List<String>> response) {
            // A fixed 1 is returned whatever the response holds.
            return 1;
        }
    }

    /**
     * 根据包名列表查找升级对象
     */
    public static class SortedUpdateLoader implements ResultConverter<List<String>, AppUpdateBean> {

        @Override
        public List<AppUpdateBean> convert(List<String> result) {
            // Uses the application context, since convert receives no context.
            return filterUpdatesByPackages(NineAppsApplication.getInstance(), result);
        }
    }
}
