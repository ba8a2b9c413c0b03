/*
 * Handles app notifications for two actions. Showing one goes through dispatchMessage, which
 * always ends with a NotifyAppStyle; a tap arrives as an intent carrying a MessageModel.
 * handleIntent logs a click stat, cancels the notification and collapses the shade. The content
 * action then opens a deep link in an installed target app, a protocol URL, or a detail URL. The
 * download action opens market links directly and otherwise lets handleDownload start a download,
 * install a finished one, open the app, or open a fallback target.
 */
package app.notify.handler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.download.manager.DownloadManager2;
import app.util2.AppInstallHelper;
import app.util2.AppUtils;
import app.util2.MarketLauncher;
import link.router.UrlRouter;
import link.router.LinkIntents;
import app.stat.report.DownloadStatReporter;
import app.stat2.NotifyStatHelper;
import app.message.helper.MessageHelper;
import app.message.helper.PackageUtils;
import app.notify.NotifyManagerWrapper;
import app.notify.style.NotifyStyle;
import app.update.GpProxyDownloader;
import app.update.UpdateManager;
import app.log.MessageLogger;

import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.notification.style.NotifyAppStyle;

import java.util.HashMap;

public class NotifyAppHandler extends NotifyHandler.BaseNotifyHandler {

	/**
	 * handlesAction matches intent actions against these strings exactly.
	 */
	public static final String[] ACTIONS = {
		"action.notification.app.content",
		"action.notification.app.download"
	};

	public NotifyAppHandler() {
		super();
	}

	@Override
	public String[] getActions() {
		return ACTIONS;
	}

	@Override
	public NotifyStyle createStyle(int style) {
		// The id is ignored, so findStyle always gets a NotifyAppStyle on its first try.
		NotifyStyle notifyStyle = new NotifyAppStyle();
		return notifyStyle;
	}

	@Override
	public void handleMessage(MessageModel message) {
		MessageLogger.verbose("NotifyAppHandler.handleMessage [message:%s]", message);

		dispatchMessage(message);
	}

	@Override
	public void handleIntent(Intent intent) {
		MessageModel model = intent.getParcelableExtra(MessageModel.class.getName());

		final String action = intent.getAction();

		// A missing model or action ends handling before the stat, the cancel or any navigation.
		if (model == null || action == null) {
			return;
		}
		// notify stat
		NotifyStatHelper.logNotifyStatWithParam("10001",
				"21_0_0_(C)_1".replace("(C)", "1"), model, null);

		// log
		MessageLogger.verbose("NotifyAppHandler.handleIntent [message:%s, action:%s]", model, action);

		// The notification is cancelled by its model id and the shade collapsed before any
		// navigation.
		NotifyManagerWrapper.getInstance().cancelNotification(model.getId());
		NotifyManagerWrapper.collapseStatusBar();

		if ("action.notification.app.content".equals(action)) {
			Bundle b = buildBundle(model);
			String protocol = model.getExtraValue("protocol");
			String packageName = model.getExtraValue("targetContent");
			String deepLink = model.getExtraValue("deeplink");

			// A deep link needs both the package and the link, plus the package being installed;
			// otherwise a non-empty protocol wins, and as a last resort a detail URL is built from
			// packageName, which may be empty here.
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(deepLink) && AppInstallHelper.isPackageInstalled(context, packageName)) {
				DownloadStatReporter.noopThreeStrings("NotificationClick", "callDeepLink", "1");
				LinkIntents.openLinkWithPackage(context, deepLink, packageName, b);
			} else if (!TextUtils.isEmpty(protocol)) {
				DownloadStatReporter.noopThreeStrings("NotificationClick", "callNonDeepLink", "1");
				UrlRouter.openUrlWithExtras(context, protocol, b);
			} else {
				protocol = LinkIntents.buildAppDetailUrl(packageName);
				UrlRouter.openUrlWithExtras(context, protocol, b);
			}

		} else if ("action.notification.app.download".equals(action)) {
			String protocol = model.getExtraValue("protocol");
			// Market links skip the download path and its stats entirely.
			if (LinkIntents.isMarketLink(protocol)) {
				MarketLauncher.openLink(context, protocol);
			} else {
				String targetFailed = model.getExtraValue("protocol1");
				// handleDownload may set version and address on details before the stats below
				// read them.
				AppDetails details = MessageHelper.toAppDetails(model);
				this.handleDownload(details, targetFailed);
				// Replacing the placeholder gives "21_0_0_1_2", the same value buildBundle puts in
				// logF.
				String refer = "21_0_0_(C)_2".replace("(C)", "1");
				NotifyStatHelper.logNotifyStatWithParam("10003",
						refer, model, details.getPackageName());
				DownloadStatReporter.reportAppDetailsDownload("10003", refer, details);
			}
		}
	}

	public final Bundle buildBundle(MessageModel model) {
		Bundle b = new Bundle();

		// After replacement logF is "21_0_0_1_2".
		String referTplt = "21_0_0_(C)_2";
		b.putString("logF", referTplt.replace("(C)", "1"));
		b.putBoolean("use_cache", true);
		b.putBoolean("return_home", true);
		b.putString("key_from_where", "notification");

		String title = model.getExtraValue("title");
		// A keymap extra is added only when the message has a non-empty title.
		if (!TextUtils.isEmpty(title)) {
			HashMap<String, String> keyMap = new HashMap<String, String>();
			keyMap.put("notifyTitle", title);
			b.putSerializable("keymap", keyMap);
		}

		return b;
	}

	public final void openTarget(String targetFailed) {
		// A null or empty target falls back to the download manager screen.
		if (!TextUtils.isEmpty(targetFailed)) {
			UrlRouter.openUrl(context, targetFailed);
		} else {
			DownloadManagerActivity.start(context);
		}
	}

	public final void handleDownload(AppDetails details, String targetFailed) {
		// A non-null info means an update entry exists for this package; the task is looked up by
		// publish id.
		AppUpdateBean info = UpdateManager.getInstance().getUpdateApps().get(details.getPackageName());
		DownloadTaskInfo task = DownloadManager2.getInstance().findTask(details.getPublishId());
		
		// With no task: if the app is installed and has an update, a proxy download starts
		// (increment address with 1, full address with 0) and the target opens; if installed
		// without an update, the app just opens; if not installed, a full download starts and the
		// target opens.
		if (task == null) {
			String refer = "21_0_0_(C)_2".replace("(C)", "1");
			String msgStr = "10003";
			if (PackageUtils.isPackageInstalled(context, details.getPackageName())) {
				if (info != null) {
					details.setVersionCode(info.getVersionCode());
					details.setVersionName(info.getVersionName());
					if (info.isIncrementUpdate()) {						
						details.setDownloadAddress(info.getIncrementAddress());
						GpProxyDownloader.getInstance()
								.startDefaultProxyDownload(details, 1, "NotifyAppHandler", refer, msgStr);
					} else {
						details.setDownloadAddress(info.getDownloadAddress());
						GpProxyDownloader.getInstance().startDefaultProxyDownload(details, 0, "NotifyAppHandler", refer, msgStr);
					}					
					openTarget(targetFailed);
				} else {
					AppUtils.openApp(context, details.getPackageName());
				}
			} else {
				GpProxyDownloader.getInstance().startDefaultProxyDownload(details, 0, "NotifyAppHandler", refer, msgStr);
				openTarget(targetFailed);
			}
		} else {
			// state 5: download finished
			if (5 == task.getState()) {
				// A finished task is installed unless the app is already present with no update
				// pending, in which case the app opens instead.
				if (PackageUtils.isPackageInstalled(context, details.getPackageName())) {
					if (info != null) {
						AppInstallHelper.installDownloadedTask(NineAppsApplication.getContext(), task);
					} else {
						AppUtils.openApp(context, details.getPackageName());
					}
				} else {
					AppInstallHelper.installDownloadedTask(NineAppsApplication.getContext(), task);
				}
			} else {
				// An unfinished task starts no new download; only the target opens.
				openTarget(targetFailed);
			}
		}
	}
}
