/*
 * Shows up to four recent apps in a four-column grid and hides itself when there are none.
 * reloadApps merges two sources: completed app downloads that are not installed, and apps stored
 * in preferences as installed but not activated. It puts the business ones ahead of the rest, with
 * each group sorted newest first, and while there are at most eight it appends apps found on the
 * device. refreshList then keeps the first four. Selecting an app adds it to the activated list in
 * preferences and reloads, so filtering against that list can change what appears.
 */
package com.mobile.indiapp.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.download.manager.DownloadManager2;
import app.home.list.RecentAppsAdapter;
import app.ui.widget.GridSpacingDecoration;
import app.update.PackageManagerHelper;
import app.util2.AppInstallHelper;
import app.util2.DisplayUtil;
import app.util2.ListUtils;
import app.util2.PrefsStore;
import app.util2.StorageUtils;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.InstalledApp;
import com.mobile.indiapp.bean.ScreenFolderRecentApp;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScreenFolderDownloadedApps extends LinearLayout implements RecentAppsAdapter.OnAppClickListener{

    public TextView titleView;
    public TextView hintView;
    public RecyclerView recyclerView;
    /**
     * Holds the merged, ordered candidates; refreshList cuts it to the first four.
     */
    public List<ScreenFolderRecentApp> recentApps = new ArrayList<ScreenFolderRecentApp>();
    public Context context;
	public Gson gson=new Gson();
	public RecentAppsAdapter adapter;

    public ScreenFolderDownloadedApps(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ScreenFolderDownloadedApps(Context context) {
        super(context);
        setupViews(context);
    }


    public final void setupViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_screen_folder_downloaded_apps, this, true);
        bindViews(this);
        titleView.setText(R.string.screen_folder_recent_apps);
        hintView.setVisibility(View.INVISIBLE);

        recyclerView = findViewById(R.id.recycler_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.rightMargin = DisplayUtil.dp2px(NineAppsApplication.getAppContext(), 24.0F);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        // Splits the width left after two 24 dp margins and four 68 dp cells across the three gaps
        // between columns. On a 1080 px screen at 3 px per dp: (1080 − 144 − 816) / 3 = 40 px.
        int decorationSpace = (DisplayUtil.getScreenWidth(getContext()) - 2 * DisplayUtil
                .dp2px(getContext(), 24.0F) - 4 * DisplayUtil.dp2px(getContext(),
                68.0F)) / 3;
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, decorationSpace, false));
        adapter = new RecentAppsAdapter(context, Glide.with(context));
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Loading runs during construction, so the view starts hidden if nothing qualifies.
        reloadApps();
    }

    public final void bindViews(View target) {
        hintView = target.findViewById(R.id.hint_txt);
        titleView = target.findViewById(R.id.title);
    }

    public final void refreshList() {
        // Four matches the grid's column count. A list of four or fewer is kept as is, and an
        // empty one hides the whole view rather than showing an empty grid.
        if(recentApps.size() > 4) {
            recentApps = recentApps.subList(0, 4);
        }
        if(ListUtils.isListEmpty(recentApps)) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            adapter.setApps(recentApps);
        }
    }

    public void reloadApps() {
        recentApps.clear();
        final DownloadManager2 downloadManager = DownloadManager2.getInstance();
        ArrayList<ScreenFolderRecentApp> downloadedApps = new ArrayList<>();
        ArrayList<ScreenFolderRecentApp> installedButDeactivatedApps = new ArrayList<>();
        // Entries are split on the business flag before any sorting, so business downloads and
        // installed records always come ahead of the non-business ones, whatever their times.
        for (DownloadTaskInfo info : downloadManager.getDownloadTasks().values()) {
            if (!isEligibleDownload(info)) {
                continue;
            }
            if(info.isBussiness()) {
                downloadedApps.add(fromDownloadTask(info));
            } else {
                installedButDeactivatedApps.add(fromDownloadTask(info));
            }
        }
        // Installed-but-not-activated records feed the same two groups, skipping nulls, so each
        // group mixes download and installed entries before sorting.
        List<InstalledApp> installedApps = getInstalledButNotActivatedAppList();
        if (ListUtils.isListNotEmpty(installedApps)) {
            for (InstalledApp app : installedApps) {
                if (app == null) {
                    continue;
                }
                if(app.isBusiness()) {
                    downloadedApps.add(fromInstalledApp(app));
                } else {
                    installedButDeactivatedApps.add(fromInstalledApp(app));
                }
            }
        }
        sortApps(downloadedApps);
        sortApps(installedButDeactivatedApps);
        recentApps.addAll(downloadedApps);
        recentApps.addAll(installedButDeactivatedApps);
        // Device apps are considered only while eight or fewer candidates exist. removeAll drops
        // any device app that equals an entry already collected, by ScreenFolderRecentApp.equals,
        // and the rest are sorted and appended after both groups.
        if(recentApps.size() <= 8) {
            List<ScreenFolderRecentApp> appList = getRecentAppList();
            if (!ListUtils.isListEmpty(appList)) {
                appList.removeAll(downloadedApps);
                appList.removeAll(installedButDeactivatedApps);
                sortApps(appList);
                recentApps.addAll(appList);
            }
        }
        refreshList();
    }

    public final ScreenFolderRecentApp fromDownloadTask(DownloadTaskInfo info) {
        ScreenFolderRecentApp app = new ScreenFolderRecentApp();
        app.setPackageName(info.getPackageName());
        app.setDownloadedTime(info.getTime());
        app.setTitle(info.getShowName());
        app.setBusiness(info.isBussiness());
        // Source 1 marks entries built from download tasks; installed records use 2 and device
        // packages use 3.
        app.setSource(1);
        app.setIconUrl(info.getIconUrl());
        try {
            // Round-trips through Long so that only a numeric unique id becomes the publish id,
            // normalized: "0042" becomes "42". A non-numeric or null id throws and leaves the
            // publish id unset.
            app.setPublishId(String.valueOf(Long.parseLong(info.getUniqueId())));
        } catch (Exception ignored) {
        }
        return app;
    }

    public final boolean isEligibleDownload(DownloadTaskInfo downloadTaskInfo) {
        boolean eligible = false;
        if (downloadTaskInfo != null) {
            DownloadTaskInfo taskInfo = downloadTaskInfo;
            // A task qualifies only if it has resType 0, is completed, and its package is not
            // currently installed; a null task never qualifies.
            eligible = (taskInfo.getResType() == 0)
                    && taskInfo.isCompleted()
                    && !AppInstallHelper.isPackageInstalled(getContext(), taskInfo.getPackageName());
        }
        return eligible;
    }

    public final ScreenFolderRecentApp fromInstalledApp(InstalledApp app) {
        ScreenFolderRecentApp recentApp = new ScreenFolderRecentApp();
        recentApp.setPackageName(app.getPackageName());
        recentApp.setInstalledTime(app.getInstalledTime());
        recentApp.setActivated(app.isActivated());
        recentApp.setSource(2);
        recentApp.setBusiness(app.isBusiness());
        return recentApp;
    }

    /**
     * Sorts in place, newest first. When both apps have a positive lastUpdateTime, as
     * fromPackageInfo sets, that time decides. Otherwise each side uses its install time if its
     * package is installed, and its download time if not. Example: an installed app with
     * installedTime 500 and a not-installed download with downloadedTime 900 sort with the
     * download first. Installation is rechecked on every comparison.
     */
    public final void sortApps(List<ScreenFolderRecentApp> apps) {
        if(ListUtils.isListEmpty(apps)) {
            return;
        }
        Collections.sort(apps, new Comparator<ScreenFolderRecentApp>() {
            @Override
            public int compare(ScreenFolderRecentApp lhs, ScreenFolderRecentApp rhs) {
                long time1 = AppInstallHelper.isPackageInstalled(context, lhs.getPackageName())
                        ? lhs.getInstalledTime() : lhs.getDownloadedTime();
                long time2 = AppInstallHelper.isPackageInstalled(context, rhs.getPackageName())
                        ? rhs.getInstalledTime() : rhs.getDownloadedTime();
                if (lhs.getLastUpdateTime() > 0 && rhs.getLastUpdateTime() > 0) {
                    return lhs.getLastUpdateTime() > rhs.getLastUpdateTime() ? -1
                            : (lhs.getLastUpdateTime() < rhs.getLastUpdateTime() ? 1 : 0);
                }
                return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
            }
        });
    }

    /**当应用被选中之后，认为应用被激活，并更新recentApps列表*/
    @Override
    public void onAppSelected(ScreenFolderRecentApp app) {
        markActivated(context, app.getPackageName());
        // Reloading rereads the activated list just written, so the selected app leaves the
        // installed-but-not-activated group if its stored record equals the new entry.
        reloadApps();
    }

    public void markActivated(Context context, String packageName) {
        List<InstalledApp> installedApps = new ArrayList<InstalledApp>();
        InstalledApp installedApp = new InstalledApp();
        installedApp.setPackageName(packageName);
        Long activatedTime = System.currentTimeMillis();
        installedApp.setActivatedTime(activatedTime);
        installedApp.setActivated(true);
        String jsonString = PrefsStore.getStringOrNull(context, "key_activated_app_list");
        // With nothing stored, a new one-element JSON array is written. Otherwise the entry is
        // spliced into the stored text without parsing it.
        if(TextUtils.isEmpty(jsonString)) {
            installedApps.add(installedApp);
            PrefsStore.putStringInAppPrefs(context, "key_activated_app_list", gson.toJson(installedApps));
        } else {
            // insert the new entry right after the opening bracket of the stored JSON array
            StringBuilder sb = new StringBuilder(jsonString);
            sb.insert(1, gson.toJson(installedApp).trim() + ",");
            PrefsStore.putStringInAppPrefs(context, "key_activated_app_list", sb.toString());
        }
    }

    /**获取已安装但未被激活的应用列表*/
    public List<InstalledApp> getInstalledButNotActivatedAppList() {
        // The count preference first receives the total number of stored installed records. It is
        // overwritten with the count left after removing activated ones only when both lists are
        // non-empty.
        List<InstalledApp> activatedApps = getActivatedApps();
        List<InstalledApp> installedApps = getInstalledAppsFrom9Apps();
        PrefsStore.putInt(getContext(), "key_installed_not_activated_app_counts", installedApps.size());
        if (ListUtils.isListEmpty(installedApps)) {
            return installedApps;
        }
        if (ListUtils.isListEmpty(activatedApps)) {
            return installedApps;
        }
        // removeAll matches records with InstalledApp.equals, so a record leaves this list only
        // when it equals one in the activated list.
        installedApps.removeAll(activatedApps);
        PrefsStore.putInt(getContext(), "key_installed_not_activated_app_counts", installedApps.size());
        return installedApps;
    }

    /**获取已被激活的应用列表*/
    public List<InstalledApp> getActivatedApps() {
        List<InstalledApp> installedApps = new ArrayList<InstalledApp>();
        String jsonString = PrefsStore.getStringOrNull(context, "key_activated_app_list");
        if(!TextUtils.isEmpty(jsonString)) {
            Type type = new TypeToken<List<InstalledApp>>() {}.getType();
            installedApps = gson.fromJson(jsonString, type);
        }
        return installedApps;
    }

    private List<InstalledApp> getInstalledAppsFrom9Apps() {
        List<InstalledApp> installedApps = new ArrayList<InstalledApp>();
        String jsonString = PrefsStore.getStringOrNull(context, "key_installed_app_list");
        if(!TextUtils.isEmpty(jsonString)) {
            Type type = new TypeToken<List<InstalledApp>>() {}.getType();
            installedApps = gson.fromJson(jsonString, type);
        }
        return installedApps;
    }

    /**
     * Collects up to eight device apps that pass StorageUtils.isPureUserApp and are not flagged by
     * isCurrentPackage, skipping duplicates by equals. Before Lollipop it resolves the base
     * intents of up to twenty recent tasks, including excluded ones, to packages. On later
     * versions, and whenever fewer than eight were found, it fills from the installed package list
     * in the order returned.
     */
    private List<ScreenFolderRecentApp> getRecentAppList() {
        List<ScreenFolderRecentApp> recentApps = new ArrayList<ScreenFolderRecentApp>();
        Context context = NineAppsApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        if (!SystemUtils.isLollipopOrLater()) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> list = am.getRecentTasks(20, ActivityManager.RECENT_WITH_EXCLUDED);
            if (list != null && !list.isEmpty()) {
                for (ActivityManager.RecentTaskInfo info : list) {
                    if(recentApps.size() >= 8) {
                        break;
                    }
                    if (info == null || info.baseIntent == null) {
                        continue;
                    }
                    ResolveInfo resolveInfo = pm.resolveActivity(info.baseIntent, 0);
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        String packageName  = resolveInfo.activityInfo.packageName;
                        PackageInfo packageInfo = PackageManagerHelper.getInstance().getPackageInfo(packageName);
                        // A package that PackageManagerHelper cannot describe is skipped.
                        if (packageInfo == null) {
                            continue;
                        }
                        if (StorageUtils.isPureUserApp(packageInfo.applicationInfo)
                                && !StorageUtils.isCurrentPackage(packageName)) {
                            ScreenFolderRecentApp app = fromPackageInfo(pm, packageInfo);
                            if(!recentApps.contains(app)) {
                                recentApps.add(app);
                            }
                        }
                    }
                }
            }
        }
        // 最近任务不足时，用已安装的应用补足
        if (recentApps.size() < 8) {
            List<PackageInfo> infoList = PackageManagerHelper.getInstance().getPackageList();
            for (int i = 0, size = infoList.size(); i < size && recentApps.size() < 8; ++i) {
                PackageInfo info = infoList.get(i);
                if (info != null && StorageUtils.isPureUserApp(info.applicationInfo)
                        && !StorageUtils.isCurrentPackage(info.packageName)) {
                    ScreenFolderRecentApp app = fromPackageInfo(pm, info);
                    if(!recentApps.contains(app)) {
                        recentApps.add(app);
                    }
                }
            }
        }
        return recentApps;
    }

    public final ScreenFolderRecentApp fromPackageInfo(PackageManager pm, PackageInfo packageInfo) {
        ScreenFolderRecentApp app = new ScreenFolderRecentApp();
        app.setPackageName(packageInfo.packageName);
        app.setTitle(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)));
        // Device apps count as activated and carry lastUpdateTime, which sortApps uses first when
        // both compared apps have it.
        app.setActivated(true);
        app.setSource(3);
        app.setLastUpdateTime(packageInfo.lastUpdateTime);
        return app;
    }
}
