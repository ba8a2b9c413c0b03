/*
 * Firebase Cloud Messaging service. It reacts to new registration tokens and incoming messages.
 * onNewToken passes the token to uploadPushToken, which caches it and starts an upload only under
 * set conditions. onMessageReceived records each message as a statistics event. The other
 * overrides only call their super methods.
 */
package com.prinerel.push;

import android.text.TextUtils;

import push.PushTokenUploader;
import app.sdk.setup.ActivationHelper;
import app.stat2.StatisticsManager;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class NineAppsPushService extends FirebaseMessagingService {
    /**
     * Skips a null or empty token with an error log. A token equal to the one stored under
     * "push_token" does nothing. Any other token is saved under "push_token_cache", and
     * PushTokenUploader runs only when ActivationHelper has a non-empty did. With an empty did,
     * the token is only written to that cache key.
     */
    public final void uploadPushToken(String token) {
        if (token == null || token.length() == 0) {
            LogUtils.logError("NineAppsPushService", "token is null.");
        } else if (!Intrinsics.areEqual(token, PrefsStore.getStringFromNamedPrefs(PrefsStore.pushDataPrefsName, "push_token", ""))) {
            LogUtils.logInfo("NineAppsPushService", "start upload push token. " + token);
            PrefsStore.putStringInNamedPrefs(PrefsStore.pushDataPrefsName, "push_token_cache", token);
            if (!TextUtils.isEmpty(ActivationHelper.getDid())) {
                PushTokenUploader.uploadPushToken();
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        LogUtils.logInfo("fcm", "from : " + remoteMessage.getFrom() + ", to : " + remoteMessage.getTo() + ", data: " + remoteMessage.getData());
        StatisticsManager statisticsManager = StatisticsManager.getInstance();
        Map<String, String> data = remoteMessage.getData();
        // Only the "log" entry of the data payload is sent. A missing entry or null data is sent
        // as "".
        String log = data != null ? data.get("log") : null;
        statisticsManager.logEvent("fcm_push", null, null, MapsKt.mapOf(TuplesKt.to("data", log != null ? log : "")));
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Called after super so the base class handles the token first.
        uploadPushToken(token);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
    }
}
