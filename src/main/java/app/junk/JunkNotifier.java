/*
 * Shows a junk-cleaning notification at most once per weekday value. notifyIfNeeded compares the
 * stored day with today's and, if they differ, starts a scan on the main thread without path
 * reporting. The scan's listener posts the notification only when the app isn't visible and the
 * junk exceeds 50 MiB, and then records the day.
 */
package app.junk;

import android.content.Context;

import app.cache.model.CacheItem;
import app.core2.ActivityTracker;
import app.stat.report.DownloadStatReporter;
import app.update.NotificationHelper;
import app.util2.FileSizeFormatter;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Date;

public class JunkNotifier {
	
	private static JunkNotifier instance;
	/**
	 * Lazily creates the single shared instance, synchronized so concurrent first calls get the
	 * same object.
	 */
	public static synchronized JunkNotifier getInstance() {
		if (instance == null) {
			instance = new JunkNotifier();
		}
		return instance;
	}
	
	public void notifyIfNeeded() {
		Context context = NineAppsApplication.getContext();
		int day = PrefsStore.getInt(context, "JUNK_NOTIFICATION_SHOWED", 0);
		Date today = new Date();
		// Date.getDay is the day of the week (0–6), so the default of 0 matches Sunday and no scan
		// runs on a Sunday when nothing has been stored.
		if (day != today.getDay()) {
			// Posting to the main handler makes the JunkCleaner Handler bind to the main looper.
			BaseApplication.postToMainHandler(new Runnable() {
				
				@Override
				public void run() {
					JunkCleaner cleaner = new JunkCleaner();
					cleaner.scan(new CleanNotifyListener(), false);
				}
			});
		}
	}

	private static class CleanNotifyListener implements JunkCleaner.CleanCallback {

		@Override
		public void onScanStarted() {
		}

		@Override
		public void onItemFound(int category, String path, long size,
				CacheItem item) {
		}

		@Override
		public void onScanFinished(long totalSize) {
			if (ActivityTracker.getInstance().isAppVisible()) return;
			// The threshold is 50 × 1024 × 1024 = 52,428,800 bytes; a total at or below it
			// produces no notification.
			if (totalSize <= 50 * 1024 * 1024) return;
			String[] formatted = FileSizeFormatter.formatFileSize(NineAppsApplication.getContext(), totalSize);
			if (formatted != null && formatted.length > 1) {
				NotificationHelper.getInstance().showJunkNotification(formatted[0], formatted[1]);
				// The day is stored only after a notification is shown, so skipped cases are
				// retried on the next call.
				PrefsStore.putInt(NineAppsApplication.getContext(), "JUNK_NOTIFICATION_SHOWED", new Date().getDay());
				DownloadStatReporter.noopThreeStrings("CLEANER_NOTI", "showed", "1");
			}
			
		}

		@Override
		public void onCleanProgress(long size, CacheItem item) {
		}

		@Override
		public void onPathScanned(String path) {
		}

		@Override
		public void onCleanFinished() {
		}

		@Override
		public void onCleanStarted() {
		}
		
	}

}
