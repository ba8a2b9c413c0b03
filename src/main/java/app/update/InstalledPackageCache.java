/*
 * Keeps package info for finished app downloads that are not yet installed and asks the server
 * which apps should replace them. Construction registers the object as a package callback and
 * download task listener, scans existing download tasks into installedPackages and, if any remain,
 * sends an UpdateCheckRequest with that map. A successful response fills replaceApps, keyed by the
 * package being replaced, and posts a TaskScheduler event on EventBus. Later, a task reaching
 * state 5 triggers a new request for just that package, while onPackageFound drops packages that
 * are now installed.
 */
package app.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.callback.PackageCallback;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.TaskListener;
import app.download.manager.DownloadManager2;
import app.net.BaseRequest;
import app.net.request.UpdateCheckRequest;
import app.task.TaskScheduler;
import app.util2.AppInstallHelper;
import app.util2.MapUtils;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.UpdateData;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 缓存已下载完成但未安装的apk包信息，以及查询到的替换应用
 */

public class InstalledPackageCache implements BaseRequest.Callback,PackageCallback,TaskListener {

    /**
     * Keyed by the package name read from each APK archive, not by the task's own package name.
     */
    public ConcurrentHashMap<String, PackageInfo> installedPackages = new ConcurrentHashMap<>();
    /**
     * Entries are only added or overwritten here, never removed, so results from earlier requests
     * remain.
     */
    public ConcurrentHashMap<String, AppDetails> replaceApps = new ConcurrentHashMap<>();
    public static InstalledPackageCache instance=null;

    public static InstalledPackageCache getInstance(){
        if(instance==null){
            synchronized (InstalledPackageCache.class){
                instance=new InstalledPackageCache();
            }
        }
        return instance;
    }

    /**
     * Registration and the scan happen in the constructor, so the first getInstance call performs
     * the disk scan and may start a network request.
     */
    public InstalledPackageCache() {
        initCache();
    }

    public final void cacheReplaceApps(List<AppDetails> apps) {
        // A null or empty list changes nothing and posts no event; otherwise each app overwrites
        // any earlier entry for the same replaced package.
        if (apps != null&&!apps.isEmpty()) {
           for(AppDetails app:apps){
               replaceApps.put(app.getReplacePackage(),app);
           }
           EventBus.getDefault().post(new TaskScheduler());
        }
    }

    public final void initCache() {
        PackageManagerHelper.getInstance().addCallback(this);
        DownloadEventDispatcher.getInstance().addTaskListener(this);
        ConcurrentHashMap<String, DownloadTaskInfo> tasks = DownloadManager2.getInstance().getDownloadTasks();
        if(tasks!=null&&!tasks.isEmpty()){
            installedPackages.clear();
            if (!MapUtils.isMapEmpty(tasks)) {
                // An exception or VerifyError while parsing ends the scan silently; packages
                // gathered before it stay in the map and are still sent.
                try {
                    // Only tasks of resource type 0 that are completed, not installed and have a
                    // local path are parsed; e.g. a completed APK whose package is already
                    // installed is skipped.
                    for (DownloadTaskInfo info : tasks.values()) {
                        if (info == null) {
                            continue;
                        }
                        if (info.getResType() != 0) {
                            continue;
                        }
                        if (!info.isCompleted()) {
                            continue;
                        }
                        boolean isPackageInstalled = AppInstallHelper.isPackageInstalled(NineAppsApplication.getContext(), info.getPackageName());
                        if (isPackageInstalled) {
                            continue;
                        }
                        String path = info.getLocalPath();
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        PackageManager pm = NineAppsApplication.getContext().getPackageManager();
                        PackageInfo localPackageInfo = pm.getPackageArchiveInfo(info.getLocalPath(), PackageManager.GET_UNINSTALLED_PACKAGES);
                        if(localPackageInfo!=null){
                            installedPackages.put(localPackageInfo.packageName,localPackageInfo);
                        }
                    }
                } catch (Exception | VerifyError e) {
                }
            }
            if(installedPackages!=null&&!installedPackages.isEmpty()){
                //缓存命中，开始请求查询接口
                requestUpdates();
            }
        }
    }

    public final void requestUpdates() {
        // Results come back to this object through onResponseSuccess or onResponseFailure.
        UpdateCheckRequest.create(installedPackages, this).send();
    }


    @Override
    public void onResponseSuccess(Object data, Object request, boolean isFromCache) {
        if (data == null) {
            return;
        }

        // Data of an UpdateCheckRequest response is treated as UpdateData; responses to other
        // requests are ignored.
        if (request instanceof UpdateCheckRequest) {
            UpdateData updateData = (UpdateData) data;
            if(updateData!=null){
                cacheReplaceApps(updateData.replaceApps);
            }
        }
    }

    /**
     * A failed request leaves both caches as they were.
     */
    @Override
    public void onResponseFailure(Exception exception, Object request) {

    }


    @Override
    public void onPackageFound(PackageInfo packageInfo) {
        // When the package manager reports a package, any cached entry under that name is removed
        // so it is left out of later requests.
        if(packageInfo!=null){
            if(installedPackages!=null&&installedPackages.containsKey(packageInfo.packageName)){
                installedPackages.remove(packageInfo.packageName);
            }
        }
    }

    @Override
    public void onPackageMissing(String packageName) {

    }

    @Override
    public void onTaskUpdated(DownloadTaskInfo info) {

    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo info, int state, int errCode) {
        // Only resource type 0 tasks are handled, matching the filter in initCache.
        if (info.getResType() != 0) {
            return;
        }
        // On state 5 the downloaded archive is parsed; a null result or any exception ends the
        // handler without touching the cache.
        if(state==5){
            PackageInfo localPackageInfo=null;
            try{
                 localPackageInfo = NineAppsApplication.getContext().getPackageManager().getPackageArchiveInfo(info.getLocalPath(), PackageManager.GET_UNINSTALLED_PACKAGES);
                if(localPackageInfo==null){
                    return;
                }
            }catch (Exception e){
                return;
            }

            // The map is cleared before adding, so the request covers only this newly downloaded
            // package; e.g. after package A finishes, the request carries A alone even if B was
            // cached earlier.
            installedPackages.clear();
            installedPackages.put(localPackageInfo.packageName,localPackageInfo);
            if(installedPackages!=null&&!installedPackages.isEmpty()){
                //缓存命中，开始请求查询接口
                requestUpdates();
            }
        }
    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo info, long previousFileSize) {

    }
    @Override
    public void onComplete() {

    }

    /**
     * 返回以被替换包名为key的替换应用缓存
     * @return 替换应用缓存
     */
    public ConcurrentHashMap<String,AppDetails> getReplaceApps(){
        return replaceApps;
    }
}
