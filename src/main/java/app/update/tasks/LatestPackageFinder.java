/*
 * Picks one package name to base related-app requests on and keeps it in a static field shared by
 * all callers. It tries three sources in order: the cached name, then the first non-silent
 * download task with resource type 0, then the installed package with the latest update or install
 * time. The chosen name is cached before the request is sent, so later calls reuse it without
 * scanning again.
 */
package app.update.tasks;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.download.manager.DownloadManager2;
import app.net.BaseRequest;
import app.net.request.DownloadU2iRequest;
import app.net.request.RelatedAppsRequest;
import app.update.PackageManagerHelper;
import app.util2.ListUtils;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 查找最近的应用包名并请求相关应用
 */
public class LatestPackageFinder {

    //缓存的应用包名
    public static String cachedPackageName;

    /**
    * 查找最近的应用包名并发送相关应用请求
    */
    public static void findLatestPackage(BaseRequest.Callback callback) {
        //优先使用缓存的包名
        String packageForReport = cachedPackageName;

        //从下载任务中查找
        if (TextUtils.isEmpty(packageForReport)) {
            ArrayMap<String, DownloadTaskInfo> downloadTasks = DownloadManager2.getInstance().getNonSilentTasks();
            if (downloadTasks != null && downloadTasks.size() > 0) {
                // The map's iteration order decides which qualifying task wins; only the first
                // match is taken.
                Iterator<String> iterator = downloadTasks.keySet().iterator();
                while (iterator.hasNext()) {
                    DownloadTaskInfo info = downloadTasks.get(iterator.next());
                    if (info != null && info.getResType() == 0) {
                        packageForReport = info.getPackageName();
                        break;
                    }
                }
            }
        }

        //取最近安装或更新的应用
        if (TextUtils.isEmpty(packageForReport)) {
            List<PackageInfo> packageInfos = PackageManagerHelper.getInstance().getPackageList();
            if (ListUtils.isListNotEmpty(packageInfos)) {
                // Because the search starts at 0 with a strict comparison, a package whose two
                // times are both 0 is never chosen. On equal times the earlier package is kept;
                // for times 100, 250, 250 the first 250 wins.
                long updateTime = 0;
                for (PackageInfo info : packageInfos) {
                    if (NineAppsApplication.getInstance().getPackageName().equals(info.packageName)) {
                        continue;//略过自身
                    }

                    //更新时间,无则取安装时间
                    long time = info.lastUpdateTime > 0 ? info.lastUpdateTime : info.firstInstallTime;

                    //找到最大的那个
                    if (time > updateTime) {
                        updateTime = time;
                        packageForReport = info.packageName;
                    }
                }
            }
        }

        // With no cached name, no qualifying task and no usable installed package, nothing is sent
        // and the callback is never called.
        if (TextUtils.isEmpty(packageForReport)) {
            return;
        }

        //缓存下时间最近应用包名
        cachedPackageName = packageForReport;

        //发送相关应用请求
        RelatedAppsRequest.create(packageForReport, 12, "update", callback).send();
    }

    /**
     * 查询缓存包名的相关应用.
     */
    public static void loadCachedPackageInfo(BaseRequest.Callback callback) {
        // Sends whatever is cached, which may still be null or empty if no name has been found or
        // set yet.
        DownloadU2iRequest.create(cachedPackageName, "update", callback).send();
    }

    //设置缓存的应用包名
    public static void setCachedPackageName(String packageName) {
        // Null or empty names are ignored, so an earlier choice is not wiped.
        if (!TextUtils.isEmpty(packageName)) {
            cachedPackageName = packageName;
        }
    }
}
