/*
 * Derives what the update screen shows from UpdateManager's update list, checking each entry
 * against download tasks, installed packages and the ignored-app store. countPendingUpdates counts
 * the entries still worth updating. buildUpdateLists sorts entries into hot, increment, normal and
 * ignored groups, totals size figures, orders the groups and packs them into an UpdateSummary,
 * which countCombinedUpdates reads back. Each pass iterates over a copy of the update list, but
 * the AppUpdateBean objects are shared and may get their app name filled in.
 */
package app.update.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import app.download.manager.DownloadManager2;
import com.mobile.indiapp.utils.StringUtils;
import app.storage.prefs.PackageUtils;
import app.storage.prefs.SystemInfo;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;
import app.update.data.IgnoredAppManager;
import app.update.data.UpdateSummary;
import app.util2.ListUtils;

import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新列表创建方法
 */
public class UpdateListBuilder {

    /**
     * 计算可更新列表数量(未加入忽略升级)
     */
    public static int countPendingUpdates(Context context) {
        List<AppUpdateBean> updateList = UpdateManager.getInstance().getUpdateList();
        int pendingUpdates = 0;
        if (ListUtils.isListNotEmpty(updateList)) {
            ArrayList<AppUpdateBean> newUpdateList = new ArrayList<AppUpdateBean>(updateList);

            //重新确认步骤
            for (AppUpdateBean updateBean : newUpdateList) {
                DownloadTaskInfo taskInfo = DownloadManager2.getInstance().findTask(updateBean.getPublishId());
                PackageInfo packageInfo = PackageManagerHelper.getInstance().getPackageInfo(updateBean.getPackageName());
                //无版本号或已经安装
                if ((updateBean.getVersionCode() == null)
                        || (taskInfo != null && taskInfo.isCompleted() && PackageUtils.hasPackage(context, updateBean.getPackageName()) && packageInfo != null && packageInfo.versionCode >= StringUtils.parseIntSafe(updateBean.getVersionCode()))) {
                    continue;
                } else if (IgnoredAppManager.getInstance().isIgnored(updateBean)) {
                    //略过已忽略的升级
                    continue;
                } else if (SystemInfo.getPackageName(context).equals(updateBean.getPackageName())) {
                    //略过自身
                    continue;
                } else {
                    //未忽略+未安装或者未下载完成
                    pendingUpdates++;
                }
            }
        }
        return pendingUpdates;
    }

    /**
    * 创建更新列表(热门、增量、普通及忽略升级)并统计大小.
    */
    public static UpdateSummary buildUpdateLists(Context context) {
        //更新内容集合
        UpdateSummary bundle = new UpdateSummary();

        //合并热门应用集合
        List<AppUpdateBean> combHotUpdates = new ArrayList<AppUpdateBean>();
        //忽略版本集合
        SimpleArrayMap ignoredVersions = PackageManagerHelper.getInstance().getIgnoredPackageMap();

        //复制升级列表
        List<AppUpdateBean> updateList = UpdateManager.getInstance().getUpdateList();
        // The copy is made only for a non-empty list. A null list skips the grouping loop
        // entirely.
        if (ListUtils.isListNotEmpty(updateList)) {
            updateList = new ArrayList<AppUpdateBean>(updateList);
        }

        long incrementSavedSize = 0;
        long hotSavedSize = 0;
        int updateCount = 0;

        //合并增量升级集合
        List<AppUpdateBean> combIncrUpdates = new ArrayList<AppUpdateBean>();
        //普通升级集合
        List<AppUpdateBean> normalUpdates = new ArrayList<AppUpdateBean>();
        //忽略升级集合
        List<AppUpdateBean> ignoredUpdates = new ArrayList<AppUpdateBean>();
        //展示新结果集合
        List<AppUpdateBean> showUpdates = new ArrayList<AppUpdateBean>();

        if (updateList != null && ignoredVersions != null) {
            updateCount = 0;
            //按照类型进入不同的集合
            for (AppUpdateBean appUpdateBean : updateList) {
                if (appUpdateBean == null) {
                    continue;
                }

                if (SystemInfo.getPackageName(context).equals(appUpdateBean.getPackageName())) {
                    //略过自身
                    continue;
                }

                //非预下载且不在集合中的略过
                if (!appUpdateBean.isSilentPreDownload() && !ignoredVersions.containsKey(appUpdateBean.getPackageName())) {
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

                //已忽略的应用进入忽略集合
                if (IgnoredAppManager.getInstance().isIgnored(appUpdateBean)) {
                    ignoredUpdates.add(appUpdateBean);
                    updateCount++;
                    continue;
                }

                //热门应用进入热门集合
                if (appUpdateBean.isHotApp() && !combHotUpdates.contains(appUpdateBean)) {
                    combHotUpdates.add(appUpdateBean);
                }

                if (appUpdateBean.isIncrementUpdate() && !appUpdateBean.isHotApp() && !combIncrUpdates.contains(appUpdateBean)) {
                    combIncrUpdates.add(appUpdateBean);
                }

                if (!appUpdateBean.isHotApp() && !appUpdateBean.isIncrementUpdate() && !normalUpdates.contains(appUpdateBean)) {
                    normalUpdates.add(appUpdateBean);
                }

                DownloadTaskInfo downloadTaskInfo = DownloadManager2.getInstance().findTask(appUpdateBean.getPublishId());

                //已下载完成的任务不统计(强推任务以模拟状态为准)
                if (downloadTaskInfo != null && downloadTaskInfo.isCompleted()) {
                    if (!ForceRecommendAppBean.isUpgradePageForceRecAppDownloadTask(downloadTaskInfo)) {
                        continue;
                    }

                    if (downloadTaskInfo.isCompleted(downloadTaskInfo.getForceRecAppFakeState())) {
                        continue;
                    }
                }

                //统计
                if (appUpdateBean.isIncrementUpdate()) {
                    hotSavedSize = hotSavedSize + (appUpdateBean.getGzipOrFullSize() - appUpdateBean.getIncrementSize());
                } else if (appUpdateBean.isHotApp()) {
                    hotSavedSize = hotSavedSize + appUpdateBean.getGzipOrFullSize();
                } else {
                    incrementSavedSize = incrementSavedSize + appUpdateBean.getGzipOrFullSize();
                }
            }
        }

        //普通升级排序
        List<AppUpdateBean> sortedNormalUpdates = AppUpdateBean.getSortList(normalUpdates, AppUpdateBean.SORT_TYPE_APP_NAME);

        //增量列表置于热门应用下
        if (combHotUpdates.size() > 0) {
            combHotUpdates.addAll(combHotUpdates.size(), AppUpdateBean.getSortList(combIncrUpdates, AppUpdateBean.SORT_TYPE_INCREMENT_SIZE));//插入
        } else {
            combHotUpdates.addAll(AppUpdateBean.getSortList(combIncrUpdates, AppUpdateBean.SORT_TYPE_INCREMENT_SIZE));//添加
        }

        //合并热门应用和普通应用
        if (combHotUpdates.size() > 0) {
            showUpdates.addAll(combHotUpdates);
            showUpdates.addAll(showUpdates.size(), sortedNormalUpdates);//插入二个集合
        } else {
            showUpdates.addAll(sortedNormalUpdates);
        }

        //调整预下载应用的位置
        if (ListUtils.isListNotEmpty(sortedNormalUpdates)) {
            for (int i = 0; i < sortedNormalUpdates.size(); i++) {
                AppUpdateBean appUpdateBean = sortedNormalUpdates.get(i);
                if (appUpdateBean != null && appUpdateBean.isSilentPreDownload()) {
                    //将预下载应用移到第二位
                    sortedNormalUpdates.remove(i);

                    //插入位置
                    if (ListUtils.isListNotEmpty(combHotUpdates)) {
                        combHotUpdates.add(1, appUpdateBean);
                    } else if (ListUtils.isListNotEmpty(sortedNormalUpdates)) {
                        sortedNormalUpdates.add(1, appUpdateBean);
                    } else {
                        sortedNormalUpdates.add(appUpdateBean);
                    }
                    break;
                }
            }
        }

        //调整预下载应用的位置
        if (ListUtils.isListNotEmpty(showUpdates)) {
            for (int i = 0; i < showUpdates.size(); i++) {
                AppUpdateBean appUpdateBean = showUpdates.get(i);
                if (appUpdateBean != null && appUpdateBean.isSilentPreDownload()) {
                    //将预下载应用移到第二位
                    showUpdates.remove(i);

                    //插入位置
                    if (ListUtils.isListNotEmpty(showUpdates)) {
                        showUpdates.add(1, appUpdateBean);
                    } else {
                        showUpdates.add(appUpdateBean);
                    }
                    break;
                }
            }
        }

        bundle.incrementSavedBytes = incrementSavedSize;
        bundle.hotSavedBytes = hotSavedSize;
        bundle.updateCount = updateCount;
        // incrementUpdates receives the name-sorted normal group; increment entries appear only
        // inside hotUpdates.
        bundle.incrementUpdates = sortedNormalUpdates;
        bundle.hotUpdates = combHotUpdates;
        bundle.updates = showUpdates;
        bundle.ignoredUpdates = ignoredUpdates;

        return bundle;
    }

    /**
     * 返回可显示的升级数量。
     */
    public static int countCombinedUpdates(UpdateSummary input) {
        // Gives 0 for a null summary or an empty combined list.
        if (input != null && ListUtils.isListNotEmpty(input.updates)) {
            return input.updates.size();
        }
        return 0;
    }
}
