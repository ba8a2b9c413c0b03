/*
 * A header bar of shortcut text views (clear cache, app updates, home, games) with a badge showing
 * how many updates are still pending. Construction inflates the layout, routes every shortcut
 * click to this view, counts updates once and sends a request whose first returned app is kept for
 * later. Clearing the cache shows a progress dialog, clears Glide's disk cache on a background
 * thread, then dismisses the dialog, shows a toast and opens a download dialog for the kept app.
 * Each shortcut click also reports a statistics click event.
 */
package com.mobile.indiapp.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import app.net.BaseRequest;
import app.net.request.DefaultAppListRequest;
import app.download.manager.DownloadManager2;
import app.stat2.StatisticsManager;
import app.storage.prefs.AndroidUtils;
import app.storage.prefs.PackageUtils;
import app.storage.prefs.SystemInfo;
import app.ui.widget.AppDownloadDialog;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppUpdateActivity;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.List;

public class ScreenFolderHeaderMenu extends LinearLayout implements View.OnClickListener, BaseRequest.Callback<List<AppDetails>> {

	/**
	 * Kept from initViews so the finished cache task can check that the context is still a live
	 * activity before it touches the dialog.
	 */
	public Context context;
	public TextView clearCacheView;
	public TextView appUpdateView;
	public TextView updateCountView;
	public TextView homeView;
	public TextView gamesView;

	/**
	 * 清除缓存的弹出框
	 */
	public ProgressDialog mProgressDialog;

	/**
	 * Stays null until a request succeeds with a non-empty list; while null, showDetailsDialog
	 * shows nothing.
	 */
	public AppDetails appDetails;

	/**
	 * 清理缓存任务
	 */
	public class ClearCacheTask extends AsyncTask<Void, String, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			// Glide requires clearDiskCache to run off the main thread, which is why it sits in
			// doInBackground; the task always returns true, so the success branch below is the
			// only one taken.
			Glide.get(NineAppsApplication.getContext()).clearDiskCache();

			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog belongs to the context it was shown in, so it is dismissed only while
			// that activity is alive.
			if (mProgressDialog != null && AndroidUtils.isActivityAlive(context)) {
				mProgressDialog.dismiss();
			}

			if (result) {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.clear_cache_success), Toast.LENGTH_SHORT).show();
				showDetailsDialog();
			}
		}
	}

	public ScreenFolderHeaderMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ScreenFolderHeaderMenu(Context context) {
		super(context);
		initViews(context);
	}

	public void updateAppUpdateCount() {
		int appUpdateCount = 0;
		List<AppUpdateBean> appUpdateBeanList = UpdateManager.getInstance().getUpdateList();
		// A null update list hides the badge at once, with no counting.
		if (appUpdateBeanList == null) {
			updateCountView.setVisibility(View.GONE);
			return;
		} else {
			for (AppUpdateBean bean : appUpdateBeanList) {
				DownloadTaskInfo downloadTaskInfo = DownloadManager2.getInstance().findTask(bean.getPublishId());
				PackageInfo packageInfo = PackageManagerHelper.getInstance().getPackageInfo(bean.getPackageName());
				// Since && binds tighter than ||, an update is skipped when its download is
				// complete, the package is installed and the installed versionCode has reached the
				// update's, or when isUpdateInstalled says so, or when it is this app's own
				// package; anything else is counted. Example: three updates, one already installed
				// at the new version and one for this app, gives a badge of 1.
				if ((downloadTaskInfo != null
						&& downloadTaskInfo.isCompleted())
						&& (PackageUtils.hasPackage(getContext(), bean.getPackageName()))
						&& (packageInfo != null && packageInfo.versionCode >= Integer.valueOf(bean.getVersionCode(), 10))
						|| isUpdateInstalled(bean)

						|| SystemInfo.getPackageName(getContext()).equals(bean.getPackageName())) {

				} else {
					appUpdateCount++;
				}
			}
		}
		LogUtils.logInfo("appUpdateCount:" + appUpdateCount);
		if (appUpdateCount > 0) {
			updateCountView.setVisibility(View.VISIBLE);
			updateCountView.setText(String.valueOf(appUpdateCount));
		} else {
			updateCountView.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up a preference keyed by package name followed by version code, and returns true only
	 * when the stored string equals the update's version name; a null bean or a missing or empty
	 * value gives false.
	 */
	public final boolean isUpdateInstalled(AppUpdateBean updateBean) {
		if (updateBean == null) {
			return false;
		}
		String installedVersion = PrefsStore.getStringOrNull(getContext(), updateBean.getPackageName() + updateBean.getVersionCode());
		if (!TextUtils.isEmpty(installedVersion)) {
			if (installedVersion.equals(updateBean.getVersionName())) {
				return true;
			}
		}

		return false;
	}

	public final void clearCache() {
		// The dialog is assigned before the task starts, so onPostExecute always finds it set.
		mProgressDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.clear_cache_progress));
		new ClearCacheTask().execute();
	}

	public final void showDetailsDialog() {
		// Both a current activity and a received app are needed; if either is missing the call
		// silently does nothing.
		Activity curActivity = SystemInfo.getCurrentActivity();
		if (curActivity != null && appDetails != null) {
			AppDownloadDialog dialog = createDetailsDialog(curActivity, appDetails);
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					StatisticsManager.getInstance().reportEvent("10001", "11_0_0_0_0", null, null);
				}
			});
			dialog.show();
		}
	}

	public final AppDownloadDialog createDetailsDialog(Activity activity, AppDetails appDetails) {
		AppDownloadDialog dialog = new AppDownloadDialog(activity);
		dialog.setAppDetails(appDetails);
		return dialog;
	}

	@Override
	public void onResponseSuccess(List<AppDetails> result, Object tag, boolean isFromCache) {
		// A null or empty result leaves any earlier appDetails in place; failures below are
		// ignored in the same way.
		if (ListUtils.isListNotEmpty(result)) {
			appDetails = result.get(0);
		}
	}

	@Override
	public void onResponseFailure(Exception exception, Object tag) {

	}

	public final void initViews(Context context) {
		this.context = context;
		// Attaching to this view makes the inflated children its own, so the findViewById calls
		// below can find them.
		LayoutInflater.from(context).inflate(R.layout.view_screen_folder_header_menu, this, true);

		clearCacheView = findViewById(R.id.clear_cache_view);
		appUpdateView = findViewById(R.id.app_update_view);
		homeView = findViewById(R.id.home_text_view);
		updateCountView = findViewById(R.id.update_count_view);
		gamesView = findViewById(R.id.games_text_view);
		clearCacheView.setOnClickListener(this);
		appUpdateView.setOnClickListener(this);
		homeView.setOnClickListener(this);
		gamesView.setOnClickListener(this);
		// The badge is counted only here; updateAppUpdateCount must be called again for it to
		// reflect later changes.
		updateAppUpdateCount();
		initTheme();
	}

	public final void initTheme() {
		DefaultAppListRequest.create(this).send();
	}

	@Override
	public void onClick(View v) {
		String mStType; // 统计数据使用
		int id = v.getId();
		switch (id) {
			case R.id.home_text_view:
				Intent intent = new Intent(getContext(), MainActivity.class);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("nineapps://HOME"));
				getContext().startActivity(intent);
				// The statistics type fills {D} with a digit per shortcut: home 3, games 7,
				// updates 2, clear cache 1, e.g. "160_3_0_0_3" here.
				mStType = "160_3_0_0_{D}".replace("{D}", "3");
				StatisticsManager.getInstance().reportClick("10001", mStType);
				break;
			case R.id.games_text_view:
				//跳转到游戏
				Intent gamesIntent = new Intent(getContext(), MainActivity.class);
				gamesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gamesIntent.setData(Uri.parse("nineapps://Main/GAMES?fragment=FEATURE"));
				getContext().startActivity(gamesIntent);
				mStType = "160_3_0_0_{D}".replace("{D}", "7");
				StatisticsManager.getInstance().reportClick("10001", mStType);
				break;
			case R.id.app_update_view:
				AppUpdateActivity.start(getContext());
				mStType = "160_3_0_0_{D}".replace("{D}", "2");
				StatisticsManager.getInstance().reportClick("10001", mStType);
				break;
			case R.id.clear_cache_view:
				clearCache();
				mStType = "160_3_0_0_{D}".replace("{D}", "1");
				StatisticsManager.getInstance().reportClick("10001", mStType);
				break;
		}
	}
}
