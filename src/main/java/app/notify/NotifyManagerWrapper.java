/*
 * Builds system notifications from a NotificationData model and optional custom views, posts them,
 * and cancels them by id. sendNotificationWithSetting checks its inputs, creates the channel, then
 * picks sendRemoteViewNotification or sendPlainNotification. Both paths start from createBuilder,
 * replace the built notification's flags with auto-cancel alone, and hand the result to
 * postNotification. Building and posting errors are caught and returned as false rather than
 * thrown. Cancelling goes through NotifyIdStore, which uses its own NotificationManager and prunes
 * its id lists.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.log.MessageLogger;
import app.update.NotificationHelper;
import app.util2.SystemUtils;
import app.notify.model.NotificationData;
import app.notify.model.NotificationViews;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.notification.model.NotifySetting;

import java.lang.reflect.Method;

public class NotifyManagerWrapper {

	/**
	 * Set lazily by getInstance, which checks it a second time under the class lock.
	 */
	public static NotifyManagerWrapper instance;

	public final NotificationManager notificationManager;

	/**
	 * cancelNotification goes through this store, so a cancel also removes the id from the store's
	 * lists.
	 */
	public final NotifyIdStore idStore;

	public NotifyManagerWrapper() {
		this.notificationManager = (NotificationManager) NineAppsApplication.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		this.idStore = new NotifyIdStore();
	}

	public static NotifyManagerWrapper getInstance() {
		if (instance == null) {
			synchronized (NotifyManagerWrapper.class) {
				if (instance == null) {
					instance = new NotifyManagerWrapper();
				}
			}
		}
		return instance;
	}

	/**
	 * Shortcut for {@link #sendNotificationWithSetting} with default
	 * NotifySetting
	 * 
	 * @param model
	 *            NotifyModel
	 * @param views
	 *            NotificationViews
	 * @return true once send success
	 */
	public boolean sendNotification(NotificationData model, NotificationViews views) {
		// sendNotificationWithSetting only null-checks and logs the setting, so a fresh default
		// changes nothing else.
		return sendNotificationWithSetting(new NotifySetting(), model, views);
	}

	/**
	 * send notification with NotifySetting, NotifyModel
	 *
	 * @param setting
	 *            NotifySetting
	 * @param model
	 *            NotifyModel
	 * @param views
	 *            NotificationViews
	 * @return true once send success
	 */
	public boolean sendNotificationWithSetting(NotifySetting setting, NotificationData model,
			NotificationViews views) {
		MessageLogger.verbose("NotifyMgrWrapper.sendNotification [NotifySetting:%s, NotifyModel:%s]", setting, model);

		// A model without a contentIntent is rejected before any channel is created, so nothing is
		// posted.
		if (setting == null || model == null || model.contentIntent == null) {
			MessageLogger.verbose("NotifyMgrWrapper.sendNotification [setting|model|model.contentIntent==null]");
			return false;
		}

		// The channel is created on every send; on Android O and later, creating a channel whose
		// id already exists does not change the existing channel's importance.
		String id = createChannel(notificationManager);

		// Null views select the plain path; otherwise the custom views are used.
		if (views != null) {
			return sendRemoteViewNotification(model, views, id);
		} else {
			return sendPlainNotification(model, id);
		}
	}

	/** The app's channel, which its notifications and EcmoService's foreground one are posted on; returns its id. */
	public static String createChannel(NotificationManager notificationManager) {
		// Id, name and description all come from app_name, so the channel id is whatever that
		// string resolves to.
		String appName = NineAppsApplication.getContext().getString(R.string.app_name);
		String id = appName;
		String name = NineAppsApplication.getContext().getString(R.string.app_name);
		String description = NineAppsApplication.getContext().getString(R.string.app_name);
		// Channels exist only from O; below that the id is still returned, and NotificationCompat
		// ignores it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.enableVibration(true);
			mChannel.setShowBadge(false);
			notificationManager.createNotificationChannel(mChannel);
		}
		return id;
	}

	/**
	 * create basic notification without views
	 * 
	 * @param model
	 *            NotifyModel
	 * @return true once send success
	 */
	public final boolean sendPlainNotification(NotificationData model, String id) {
		boolean success = true;
		try {
			NotificationCompat.Builder builder = createBuilder(model, id);
			Notification notification = builder.build();
			// Replaces every flag the builder set: only auto-cancel is carried by the model.
			notification.flags = model.autoCancel ? Notification.FLAG_AUTO_CANCEL : 0;

			// The model id is the notify id, so posting again with the same id replaces the
			// earlier notification.
			success = postNotification(model.id, notification);

		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * Cancel one notification which has sent to the system by NotificationId
	 * 
	 * @param id
	 *            notification id
	 */
	public void cancelNotification(int id) {
		// Ids of zero or below are ignored, and no system cancel is made for them.
		if (id > 0) {
			this.idStore.removeId(id);
		}
	}

	/**
	 * Send a notification with custom remote views
	 * 
	 * @param model
	 *            NotifyModel
	 * @return true once send success
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public final boolean sendRemoteViewNotification(NotificationData model, NotificationViews views, String id) {
		boolean success = true;
		try {
			NotificationCompat.Builder builder = createBuilder(model, id);
			// Each notification becomes a non-summary member of its own group, named after its id
			// as text; for example, id 42 gives group "42".
			builder.setGroupSummary(false);
			builder.setGroup("" + model.id);
			Notification notification;
			// The expanded view is used only from Jelly Bean on and only when a large view exists;
			// it is assigned after build(), so it replaces whatever the builder produced.
			if (SystemUtils.isJellyBeanOrLater() && views.largeView != null) {
				builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
				notification = builder.build();
				// expand view
				notification.bigContentView = views.largeView;
			} else {
				notification = builder.build();
			}
			// The small view serves as the collapsed content and, from Lollipop, also as the
			// heads-up view; it too overrides the built values.
			if (views.smallView != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					notification.headsUpContentView = views.smallView;
				}
				notification.contentView = views.smallView;
			}
			// As on the plain path, every flag the builder set is dropped except optional
			// auto-cancel.
			notification.flags = model.autoCancel ? Notification.FLAG_AUTO_CANCEL : 0;
			success = postNotification(model.id, notification);

		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * post a notification
	 * 
	 * @param id
	 *            unique notification
	 * @param notification
	 *            Notification
	 * @return true once post success
	 */
	public final boolean postNotification(int id, Notification notification) {

		boolean success = true;

		try {
			// Any throw from notify becomes a false return instead of propagating.
			notificationManager.notify(id, notification);
		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * create a notification builder with NotifyModel
	 * 
	 * @param model
	 *            NotifyModel
	 * @return Notification builder
	 */
	@SuppressLint("NewApi")
	public final NotificationCompat.Builder createBuilder(NotificationData model, String id) {
		// Null ticker, content or title become empty strings before they reach the builder.
		CharSequence ticker = model.tickerTitle == null ? "" : model.tickerTitle;
		CharSequence content = model.content == null ? "" : model.content;
		CharSequence title = model.title == null ? "" : model.title;

		int smallIcon = NotificationHelper.getSmallIcon();

		// The builder is bound to the channel id; the model priority matters only below O, where
		// channels do not set importance.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(NineAppsApplication.getContext(), id).setSmallIcon(smallIcon).setColor(NotificationHelper.getAccentColor())
				.setContentTitle(title)
				.setContentText(content).setTicker(ticker)
				.setPriority(model.priority).setContentIntent(model.contentIntent)
				.setLargeIcon(model.largeIcon);

		int num = model.updateCount;
		// A count is shown only when positive; zero or a negative value leaves the number unset.
		if (num > 0) {
			builder.setNumber(num);
		}

		return builder;
	}

	/**
	 * Collapses the shade by reflection on StatusBarManager: API 16 and below call collapse, later
	 * versions call collapsePanels. A missing service skips the call, and a missing method or
	 * refused call is printed and ignored.
	 */
	public static void collapseStatusBar() {
		int sdkVersion = Build.VERSION.SDK_INT;
		try {
			Object statusBarService = NineAppsApplication.getContext().getSystemService("statusbar");
			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");

			if (statusBarService != null) {
				Method collapse;
				if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN) {
					collapse = statusbarManager.getMethod("collapse");
				} else {
					collapse = statusbarManager.getMethod("collapsePanels");
				}
				collapse.setAccessible(true);
				collapse.invoke(statusBarService);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
