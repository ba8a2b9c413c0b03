/*
 * Handles clicks on a single-app update notification. handleIntent drops intents lacking a message
 * or action, logs the click, cancels the notification by the message's id and collapses the status
 * bar. The content action opens a routed URL or the app's detail page with extras from
 * buildExtras. The download action opens market links directly; otherwise handleDownloadState uses
 * the download task's state and whether the package is installed to install, open the app, or
 * start a proxy download, then openTarget shows the follow-up page.
 */
package app.notify.handler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.download.manager.DownloadManager2;
import app.message.helper.MessageHelper;
import app.message.helper.PackageUtils;
import app.notify.style.NotifyStyle;
import app.stat.report.DownloadStatReporter;
import app.stat2.NotifyStatHelper;
import app.log.MessageLogger;
import app.update.GpProxyDownloader;
import app.update.UpdateManager;
import app.notify.NotifyManagerWrapper;
import app.util2.AppInstallHelper;
import app.util2.AppUtils;
import app.util2.MarketLauncher;
import link.router.LinkIntents;
import link.router.UrlRouter;

import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.notification.style.NotifyUpdateSoloStyle;

import java.util.HashMap;
import java.util.Map;

public class NotifyUpdateSoloHandler extends NotifyHandler.BaseNotifyHandler {
	/**
	 * Both actions are matched literally in handleIntent.
	 */
	public static final String[] actions = new String[]{
			"action.notification.update_solo.content",
			"action.notification.update_solo.download"
	};

	@Override
	public NotifyStyle createStyle(int style) {
		return new NotifyUpdateSoloStyle();
	}

	@Override
	public String[] getActions() {
		return actions;
	}

	@Override
	public void handleMessage(MessageModel message) {
		MessageLogger.verbose("NotifyUpdateSoloHandler.handleMessage [message:%s]", message);
		dispatchMessage(message);
	}

	@Override
	public void handleIntent(Intent intent) {
		MessageModel message = intent.getParcelableExtra(MessageModel.class.getName());
		String action = intent.getAction();
		// Intents without a message or an action are ignored entirely, before any logging or
		// notification removal.
		if(null == message || null == action) {
			return;
		}
		// Every accepted click is logged with tag "25_0_0_1_1" before the action is examined.
		NotifyStatHelper.logNotifyStatWithParam(
				"10001",
				"25_0_0_(C)_1".replace("(C)", "1"), message, null);
		MessageLogger.verbose("NotifyUpdateSoloHandler.handleIntent [message:%s, action:%s]",message,action);

		// Cancels by the message's own id, unlike the update-all handler's fixed id.
		NotifyManagerWrapper.getInstance().cancelNotification(message.getId());
		NotifyManagerWrapper.collapseStatusBar();

		if("action.notification.update_solo.content".equals(action)) {
			String protocol = message.getExtraValue("protocol");
			Bundle extraBundle = buildExtras(message);
			// A non-empty protocol is routed directly; otherwise the targetContent extra is used
			// as a package name and its detail page is opened.
			if (!TextUtils.isEmpty(protocol)) {
				UrlRouter.openUrlWithExtras(context, protocol, extraBundle);
			} else {
				String packageName = message.getExtraValue("targetContent");
				UrlRouter.openUrlWithExtras(context, LinkIntents.buildAppDetailUrl(packageName), extraBundle);
			}
		} else if("action.notification.update_solo.download".equals(action)) {
			String protocol = message.getExtraValue("protocol");
			// Market links skip the in-app download path; otherwise protocol1 becomes the page
			// opened after the download decision.
			boolean isMarket = LinkIntents.isMarketLink(protocol);
			if (isMarket) {
				MarketLauncher.openLink(context, protocol);
			} else {
				String protocol1 = message.getExtraValue("protocol1");
				AppDetails appDetails = MessageHelper.toAppDetails(message);
				handleDownloadState(appDetails, protocol1);
				DownloadStatReporter.reportAppDetailsDownload("10015", "25_0_0_(C)_2".replace("(C)", "1"), appDetails);
				NotifyStatHelper.logNotifyStatWithParam(
						"10015",
						"25_0_0_(C)_2".replace("(C)", "1"), message, appDetails.getPackageName());
			}
		}
	}

	/**
	 * Example: no task exists, the package is installed and its update is incremental, so version
	 * and increment address are copied from the update, a mode 1 download starts and openTarget
	 * runs. A task in state 5 is installed, except that an installed app with no pending update is
	 * opened instead.
	 */
	public final void handleDownloadState(AppDetails appDetails, String protocol) {
		// The update map is looked up by package name; null means no pending update for this app.
		AppUpdateBean update = UpdateManager.getInstance().getUpdateApps().get(appDetails.getPackageName());
		String statPage = "25_0_0_(C)_2".replace("(C)", "1");
		DownloadTaskInfo info = DownloadManager2.getInstance().findTask(appDetails.getPublishId());

		if(null != info) {
			if(5 == info.getState()) {
				if(PackageUtils.isPackageInstalled(context, appDetails.getPackageName())) {
					if (null != update) {
						AppInstallHelper.installDownloadedTask(NineAppsApplication.getContext(), info);
					} else {
						AppUtils.openApp(context, appDetails.getPackageName());
					}
				} else {
					AppInstallHelper.installDownloadedTask(NineAppsApplication.getContext(), info);
				}
			} else {
				// A task in any other state is not restarted; the user is only sent to the target
				// page.
				openTarget(protocol);
			}
		} else {
			// we need to check if the app is installed
			if(PackageUtils.isPackageInstalled(context, appDetails.getPackageName())) {
				if(null != update) {
					// Version and address from the update entry overwrite the ones built from the
					// message, so the download fetches the new build.
					appDetails.setVersionCode(update.getVersionCode());
					appDetails.setVersionName(update.getVersionName());

					if(update.isIncrementUpdate()) {
						appDetails.setDownloadAddress(update.getIncrementAddress());
						GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 1, "NotifyAppSoloHandler", statPage, "10015");
					} else {
						appDetails.setDownloadAddress(update.getDownloadAddress());
						GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 0, "NotifyAppSoloHandler", statPage, "10015");
					}
					openTarget(protocol);
				} else {
					AppUtils.openApp(context, appDetails.getPackageName());
				}
			} else {
				// An uninstalled app with no task gets a full download, mode 0.
				GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 0, "NotifyAppSoloHandler", statPage, "10015");
				openTarget(protocol);
			}
		}
	}

	/**
	 * A null or empty target falls back to the download manager screen.
	 */
	public final void openTarget(String targetProtocol) {
		if(!TextUtils.isEmpty(targetProtocol)) {
			UrlRouter.openUrl(context, targetProtocol);
		} else {
			DownloadManagerActivity.start(context);
		}
	}
	/**
	 * Builds the extras for routed pages: tag "25_0_0_1_2", cache and return-home flags, origin
	 * "notification", and a keymap only when the message has a non-empty title.
	 */
	public final Bundle buildExtras(MessageModel message) {
		Bundle extras = new Bundle();
		String flog = "25_0_0_(C)_2".replace("(C)", "1");
		extras.putString("logF", flog);
		extras.putBoolean("use_cache", true);
		extras.putBoolean("return_home", true);
		extras.putString("key_from_where", "notification");
		String notifyTitle = message.getExtraValue("title");
		if(!TextUtils.isEmpty(notifyTitle)) {
			Map<String, String> keyMap = new HashMap<>();
			keyMap.put("notifyTitle", notifyTitle);
			// Cast to HashMap because putSerializable needs a Serializable and the Map interface
			// is not one.
			extras.putSerializable("keymap", (HashMap) keyMap);
		}

		return extras;
	}
}
