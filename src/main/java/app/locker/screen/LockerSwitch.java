/*
 * Turns the lock screen's background triggers on or off. When the global switch preference and the
 * auto update setting are both on, refreshState registers a receiver along with battery and
 * network listeners; otherwise it removes them. While they are registered, battery changes and a
 * connected network trigger ad fetches.
 */
package app.locker.screen;

import android.content.Context;
import android.content.Intent;

import app.callback.StatusCallback;
import app.alvalix.AlvaLixManager;
import app.update.BatteryMonitor;
import app.update.ChannelManager;
import app.util2.AutoUpdateSettings;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.biz.locker.LockerReceiver;
import com.mobile.indiapp.common.NineAppsApplication;

public class LockerSwitch implements BatteryMonitor.BatteryListener, StatusCallback {

	public LockerReceiver receiver;
	public boolean registered;

	public static final LockerSwitch INSTANCE = new LockerSwitch();

	public static void refreshState(Context context) {
		LogUtils.logVerbose("checkSwitchState");
		if (isEnabled(context)) {
			INSTANCE.register();
		} else {
			INSTANCE.unregister();
		}
	}

	public static boolean isEnabled(Context context) {
		return isGlobalSwitchOn(context) && AutoUpdateSettings.isAutoUpdate(context);
	}

	public static boolean isGlobalSwitchOn(Context context) {
		// Defaults to true when the preference has never been written.
		return PrefsStore.getBooleanFromAppPrefs(context, "global_switch", true);
	}

	public void register() {
		LogUtils.logVerbose("initialize");
		// The registered flag makes repeated calls do nothing, so the receiver and listeners are
		// added at most once per enable.
		if (registered) {
			return;
		}
		registered = true;

		receiver = new LockerReceiver();
		// The application context is used, so the receiver is not tied to any one activity.
		Context context = NineAppsApplication.getAppContext();
		context.registerReceiver(receiver, LockerReceiver.createIntentFilter());
		BatteryMonitor.getInstance().addListener(this);
		ChannelManager.getInstance().addListener(this);
		AlvaLixManager.getInstance().fetchOnlineAds();
	}

	public final void unregister() {
		LogUtils.logVerbose("unInitialized");
		if (!registered) {
			return;
		}
		registered = false;

		if (receiver != null) {
			NineAppsApplication.getAppContext().unregisterReceiver(receiver);
		}
		BatteryMonitor.getInstance().removeListener(this);
		ChannelManager.getInstance().removeListener(this);
	}

	public static void setGlobalSwitch(Context context, boolean v) {
		PrefsStore.putBooleanInAppPrefs(context, "global_switch", v);
	}

	@Override
	public void onBatteryChanged(Context context, Intent intent, boolean sticky) {
		int level = BatteryMonitor.getInstance().getLevel();
	    boolean charging = BatteryMonitor.getInstance().isPlugged();
		// Fetches at any even level, at any level below 80, or while plugged in: 81% unplugged
		// skips the fetch, while 82% or 79% fetches.
		if (level % 2 == 0 || level < 80 || charging) {
			AlvaLixManager.getInstance().fetchOnlineAds();
		}
	}

	@Override
	public void onNetworkLost() {

	}

	@Override
	public void onNetworkConnected(String errMsg) {
		// A connected network triggers another ad fetch.
		AlvaLixManager.getInstance().fetchOnlineAds();
	}
}
