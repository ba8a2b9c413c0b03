/*
 * Handles landing-page notifications. Display goes through dispatchMessage, which always yields a
 * NotifyLandingStyle. On a tap, handleIntent cancels the notification, collapses the status bar,
 * logs a click stat and opens the message's protocol URL with navigation extras.
 */
package app.notify.handler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import link.router.UrlRouter;
import app.stat2.NotifyStatHelper;
import app.notify.NotifyManagerWrapper;
import app.notify.style.NotifyStyle;
import app.log.MessageLogger;

import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.notification.style.NotifyLandingStyle;

import java.util.HashMap;

public class NotifyLandingHandler extends NotifyHandler.BaseNotifyHandler {

	/**
	 * handleIntent itself never compares the action; it only requires one to be present.
	 */
	public static final String[] ACTIONS = {
		"action.notification.landing.content"
	};

	public NotifyLandingHandler() {
		super();
	}

	@Override
	public String[] getActions() {
		return ACTIONS;
	}

	@Override
	public void handleMessage(MessageModel model) {
		dispatchMessage(model);
	}

	@Override
	public NotifyStyle createStyle(int style) {
		// The style id is ignored, so every lookup returns a landing style.
		final NotifyStyle notifyStyle = new NotifyLandingStyle();
		return notifyStyle;
	}

	@Override
	public void handleIntent(Intent intent) {
		MessageModel model = intent.getParcelableExtra(MessageModel.class.getName());
		final String action = intent.getAction();

		if (model == null || action == null) {
			return;
		}

		// log
		MessageLogger.verbose("NotifyLandingHandler.handleIntent [message:%s, action:%s]", model, action);

		NotifyManagerWrapper.getInstance().cancelNotification(model.getId());
		NotifyManagerWrapper.collapseStatusBar();

		String refer = "88_0_0_(C)_0";
		// The result "88_0_0_1_0" is used both for the click stat and for the logF extra.
		refer = refer.replace("(C)", "1");
		NotifyStatHelper.logNotifyStatWithParam("10001", refer, model, null);
		
		String protocol = model.getExtraValue("protocol");
		String title = model.getExtraValue("title");

		// These extras match NotifyAppHandler.buildBundle except for the logF value.
		Bundle b = new Bundle();
		b.putString("logF", refer);
		b.putBoolean("use_cache", true);
		b.putBoolean("return_home", true);
		b.putString("key_from_where", "notification");

		if (!TextUtils.isEmpty(title)) {
			HashMap<String, String> keyMap = new HashMap<String, String>();
			keyMap.put("notifyTitle", title);
			b.putSerializable("keymap", keyMap);
		}

		// The protocol extra is passed on as read, even when it is empty or null.
		UrlRouter.openUrlWithExtras(context, protocol, b);
	}
}
