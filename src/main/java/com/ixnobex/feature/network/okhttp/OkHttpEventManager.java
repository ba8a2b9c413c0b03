/*
 * Times each OkHttp call and records its path, success flag, error flag and duration through
 * NetLogHelper. A single shared instance is handed out as the listener for every call, so all
 * calls share callDataMap, keyed by Call. callStart adds an entry and onSuccessCall may set its
 * success flag. callEnd or callFailed then stamps the end time and schedules reportCall, which
 * removes and records the entry on the main thread.
 */
package com.ixnobex.feature.network.okhttp;

import android.util.Log;

import app.core.util.handler.MainThreadHandler;

import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.publish.config.NetLogHelper;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;

public class OkHttpEventManager extends EventListener {

    public static class CallData {

        /**
         * Set when callStart creates the entry; endTime stays 0 until callEnd or callFailed stamps
         * it.
         */
        public long startTime = System.currentTimeMillis();
        public long endTime;
        public boolean isSucc = false;
        public boolean isError = false;

        private CallData() {
        }

        public long getRespTime() {
            // Gives 0 while endTime is unset or not after startTime; for example, start 1000 and
            // end 1250 give 250.
            return endTime > startTime ? endTime - startTime : 0L;
        }
    }

    public volatile static OkHttpEventManager instance;

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even with
     * concurrent first callers.
     */
    public static OkHttpEventManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpEventManager.class) {
                if (instance == null) {
                    instance = new OkHttpEventManager();
                }
            }
        }
        return instance;
    }

    /** Hands out this single listener for every call. */
    public EventListener.Factory eventListenerFactory = new EventListener.Factory() {

        @Override
        public EventListener create(Call call) {
            // Returning the same listener for every call is why per-call state must live in
            // callDataMap rather than in fields.
            return OkHttpEventManager.this;
        }
    };

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        CallData callData = callDataMap.get(call);
        if (callData != null) {
            callData.endTime = System.currentTimeMillis();
            reportCall(call);
        }
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", "callEnd: " + getCallUrl(call));
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        CallData callData = new CallData();
        callDataMap.put(call, callData);
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", "callStart: " + getCallUrl(call));
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        CallData callData = callDataMap.get(call);
        if (callData != null) {
            callData.endTime = System.currentTimeMillis();
            callData.isError = true;
            reportCall(call);
        }
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", "callFailed: " + getCallUrl(call));
        }
    }

    /**
     * The caller supplies isSucc; it only sticks if it arrives before the delayed report removes
     * the entry.
     */
    public void onSuccessCall(Call call, boolean isSucc) {
        CallData callData = callDataMap.get(call);
        if (callData != null) {
            callData.isSucc = isSucc;
        }
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", "onSuccessCall: " + getCallUrl(call));
        }
    }

    /**
     * Entries are added by callStart and removed only inside reportCall's delayed task.
     */
    public ConcurrentHashMap<Call, CallData> callDataMap = new ConcurrentHashMap<>();

    /** Logs the finished call 100 ms later and drops its data. */
    public final void reportCall(final Call call) {
        // The 100 ms delay leaves time for onSuccessCall to set the flag before the entry is read.
        MainThreadHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removing before reading means a second report for the same call finds null and
                // records nothing.
                CallData callData = callDataMap.remove(call);
                if (callData == null) {
                    return;
                }
                NetLogHelper.getInstance().recordResult(getCallUrl(call),
                        callData.isSucc, callData.isError, callData.getRespTime());
                if (NetworkManager.getConfig().isEnableDebug()) {
                    Log.e("OkHttpEventManager", "report: " + getCallUrl(call));
                }
            }
        }, 100);
    }

    public final String getCallUrl(Call call) {
        if (call != null && call.request() != null && call.request().url() != null) {
            return call.request().url().encodedPath();
        }
        return "";
    }

    public EventListener.Factory getEventListenerFactory() {
        return eventListenerFactory;
    }
}
