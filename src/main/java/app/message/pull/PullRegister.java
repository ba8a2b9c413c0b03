/*
 * Starts a pull of messages from the server and routes the response into processing. init stores
 * the application context and triggers a pull in exactly one process: the main process on Android
 * O and later, and the worker process below O. pull returns early when the pull switch is off;
 * otherwise it reports the request and hands a PullRequestCallback to the network layer. On
 * success, a non-empty string body is scheduled as a PullProcessTask that uses the stored context,
 * so init must run before any callback arrives.
 */
package app.message.pull;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.log.MessageLogger;
import app.message.api.MessageApi;
import app.message.api.NetworkApi;
import app.message.helper.ProcessState;

import com.mobile.indiapp.message.bean.MessageWrapper;

public class PullRegister {

    /**
     * Written only by init and read by the callback through getAppContext; it stays null until
     * init has run.
     */
    public static Context appContext;

    /**
     * 初始化和触发拉消息
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        appContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ProcessState.isMainProcess()) {
                pull();
            }
        } else {
            if (ProcessState.isWorkerProcess()) {
                pull();
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 触发请求更新消息
     */
    public static void pull() {
        if (!MessageApi.isPullOn()) {
            return;
        }
        MessageLogger.verbose("PullRegister.pull");
        // The request event is sent before the network call, so it is logged even when the request
        // later fails.
        MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_pull_request"));
        PullRequestCallback callback = new PullRequestCallback();
        MessageApi.getNetwork().request(callback);
    }


    /**
     * 回调方法,返回请求结果
     */
    private static class PullRequestCallback implements NetworkApi.Callback {

        @Override
        public void onSuccess(Object result) {
            // A null result is only logged; no response or blank event is reported for it.
            if (result == null) {
                MessageLogger.verbose("PullRegister.onSuccess [response == null]");
                return;
            }
            MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_pull_response"));
            MessageLogger.verbose("PullRegister.onSuccess [response:%s]", result);
            // The cast assumes the network layer delivers a String; any other type throws
            // ClassCastException here.
            String data = (String) result;
            if (TextUtils.isEmpty(data)) {
                MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_pull_blank"));
                return;
            }
            // The task gets the raw body text, and the metadata event is sent once the task has
            // been scheduled.
            new PullProcessTask(getAppContext(), data).schedule();
            MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_pull_metadata"));
        }

        @Override
        public void onFailure(Object result) {
            MessageLogger.verbose("PullRegister.onFailure [response:%s]", result);
            // Failure results that are not Exceptions are logged but produce no
            // "message_pull_fail" event.
            if (result instanceof Exception) {
                String message = ((Exception) result).getMessage();
                MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_pull_fail", message));
            }
        }
    }
}
