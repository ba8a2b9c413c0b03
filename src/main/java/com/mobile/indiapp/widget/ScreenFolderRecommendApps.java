/*
 * A titled four-column grid of recommended apps with a "more" link. setDates copies the given apps
 * into a list that the adapter shares, then swaps entries in place for replacement details in two
 * passes: first for apps that are installed with no pending update, then for apps whose download
 * has finished but are not installed. Two EventBus subscribers each rerun one pass and refresh the
 * grid; the view registers on the bus when it is built and unregisters when it is detached from
 * the window. The more link reports a click and opens the page named in the portal config.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.ArrayMap;

import app.home.list.RecommendAdapter;
import app.stat2.StatisticsManager;
import app.util2.AppInstallHelper;
import app.util2.DisplayUtil;
import app.task.NetworkState;
import app.task.TaskScheduler;
import app.ui.widget.GridSpacingItemDecoration;
import app.update.PortalConfigManager;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;
import app.update.InstalledPackageCache;
import app.download.manager.DownloadManager2;
import link.router.UrlRouter;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.Config;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenFolderRecommendApps extends LinearLayout implements View.OnClickListener {

	public RecyclerView recyclerView;
	public TextView titleView;
	public TextView moreView;
	public Context context;
	/**
	 * The same list instance is given to the adapter, so it is only changed in place (clear,
	 * addAll, set) and each change must be followed by notifyDataSetChanged.
	 */
	public List<AppDetails> dates = new ArrayList<>();
	public RecommendAdapter adapter;

	public String moreShowPage; // moreView点击时打开的页面

	public ScreenFolderRecommendApps(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ScreenFolderRecommendApps(Context context) {
		super(context);
		initViews(context);
	}

	public final void initViews(Context context) {
		this.context = context;
		// Registration happens once per construction and is paired with the unregister in
		// onDetachedFromWindow.
		EventBus.getDefault().register(this);
		LayoutInflater.from(context).inflate(R.layout.view_screen_folder_downloaded_apps, this, true);
		titleView = findViewById(R.id.title);
		moreView = findViewById(com.gamefun.apk2v.R.id.more_view);
		titleView.setText(com.gamefun.apk2v.R.string.screen_folder_recommend_apps_title);

		recyclerView = findViewById(com.gamefun.apk2v.R.id.recycler_view);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
		if (lp == null) {
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		lp.rightMargin = DisplayUtil.dp2px(NineAppsApplication.getContext(), 24f);

		GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
		recyclerView.setLayoutManager(manager);
		adapter = new RecommendAdapter(getContext());
		adapter.setApps(dates);
		recyclerView.setAdapter(adapter);

		// Width left over after 24dp margins on both sides and four 68dp cells, split over the
		// three gaps between columns. Example at density 3 on a 1080px screen: 1080 - 144 - 816 =
		// 120, so each gap is 40px.
		int decorationWidth = DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dp2px(getContext(), 24f) * 2 -
				DisplayUtil.dp2px(getContext(), 68f) * 4;

		recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, decorationWidth / 3, false));
		moreView.setOnClickListener(this);

		// Without a config, moreShowPage stays null and is still passed to the router on click.
		Config config = PortalConfigManager.getInstance().getConfig();
		if (config != null) {
			moreShowPage = config.getScreenFolderRecommendMoreShowPage();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case com.gamefun.apk2v.R.id.more_view:
				// The same type string is both reported and passed to the router for its logging.
				String mStType = "160_5_4_0_1";
				StatisticsManager.getInstance().reportClick("10001", mStType);
				UrlRouter.openUrlWithLog(context, moreShowPage, mStType);
				break;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}


	@Subscribe
	public void onReplaceDownloadedAppsEvent(TaskScheduler event) {
		if (dates == null || adapter == null) {
			return;
		}

		replaceWithDownloadedDetails(dates);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onReplaceAppsEvent(NetworkState event) {
		if (dates == null || adapter == null) {
			return;
		}
		replaceWithInstalledDetails(dates);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setDates(List<AppDetails> datas) {
		// A null list is ignored and the current entries stay. The installed pass runs first, so
		// an entry it swaps can be swapped again by the downloaded pass if the package matches
		// there too.
		if (datas != null) {
			dates.clear();
			dates.addAll(datas);
			replaceWithInstalledDetails(dates);
			replaceWithDownloadedDetails(dates);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns early when the list, the replacement map or the installed-package map is empty.
	 * Example: with [a, b], where a is installed with no update and has a replacement while b is
	 * installed but has an update, only a is replaced.
	 */
	public final void replaceWithInstalledDetails(List<AppDetails> rawAppList) {
		if (rawAppList == null || rawAppList.isEmpty()) {
			return;
		}

		ConcurrentHashMap<String, AppDetails> replaceApps = UpdateManager.getInstance().getReplaceApps();
		if (replaceApps == null || replaceApps.isEmpty()) {
			return;
		}

		ArrayMap<String, PackageInfo> installedPackages = PackageManagerHelper.getInstance().getInstalledPackages();
		if (installedPackages == null || installedPackages.isEmpty()) {
			return;
		}

		ConcurrentHashMap<String, AppUpdateBean> updateApps = UpdateManager.getInstance().getUpdateApps();
		Set<String> installedPackageNames = installedPackages.keySet();
		Set<String> updateNames = updateApps.keySet();
		int length = rawAppList.size();
		String packageName;
		AppDetails replaceDetails;
		for (int i = 0; i < length; i++) {
			packageName = rawAppList.get(i).getPackageName();
			// 已安装，但是没有版本更新
			if (installedPackageNames.contains(packageName) && !updateNames.contains(packageName)) {
				replaceDetails = replaceApps.get(packageName);
				if (replaceDetails != null) {
					rawAppList.set(i, replaceDetails);
				}
			}
		}
	}

	/**
	 * Collects completed downloads of resource type 0 whose package is not installed, keyed by
	 * package name, then replaces each list entry whose package is among them with the replacement
	 * from InstalledPackageCache, when one exists.
	 */
	public final void replaceWithDownloadedDetails(List<AppDetails> rawAppList) {
		if (rawAppList == null || rawAppList.isEmpty()) {
			return;
		}

		ConcurrentHashMap<String, AppDetails> replaceApps = InstalledPackageCache.getInstance().getReplaceApps();
		if (replaceApps == null || replaceApps.isEmpty()) {
			return;
		}

		// Only the keys of this map are read below.
		ConcurrentHashMap<String, AppDetails> downloadedItems = new ConcurrentHashMap<>();
		ConcurrentHashMap<String, DownloadTaskInfo> downloadTasks = DownloadManager2.getInstance().getDownloadTasks();
		if (downloadTasks == null || downloadTasks.isEmpty()) {
			return;
		}

		for (DownloadTaskInfo taskInfo : downloadTasks.values()) {
			if (taskInfo.getResType() == 0 && taskInfo.isCompleted()
					&& !AppInstallHelper.isPackageInstalled(getContext(), taskInfo.getPackageName())) {
				AppDetails details = toAppDetails(taskInfo);
				// Tasks without a package name are left out because they could never match a list
				// entry.
				if (details != null && !TextUtils.isEmpty(details.getPackageName())) {
					downloadedItems.put(details.getPackageName(), details);
				}
			}
		}

		if (downloadedItems.isEmpty()) {
			return;
		}

		int length = rawAppList.size();
		String packageName;
		AppDetails replaceDetails;
		Set<String> downloadedPackageNames = downloadedItems.keySet();
		for (int i = 0; i < length; i++) {
			packageName = rawAppList.get(i).getPackageName();
			// 和下载列表的进行替换
			if (downloadedPackageNames.contains(packageName)) {
				replaceDetails = replaceApps.get(packageName);
				if (replaceDetails != null) {
					rawAppList.set(i, replaceDetails);
				}
			}
		}
	}

	/**
	 * Copies package, display name and icon from the task; if the task's unique id does not parse
	 * as a long, the exception is swallowed and publishId keeps its default.
	 */
	public final AppDetails toAppDetails(DownloadTaskInfo task) {
		AppDetails movieItem = new AppDetails();
		movieItem.setPackageName(task.getPackageName());
		movieItem.setTitle(task.getShowName());
		movieItem.setIcon(task.getIconUrl());
		try {
			movieItem.setPublishId(Long.valueOf(task.getUniqueId()));
		} catch (Exception e) {
		}
		return movieItem;
	}
}
