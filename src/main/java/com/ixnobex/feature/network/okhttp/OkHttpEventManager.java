package com.ixnobex.feature.network.okhttp;

import android.util.Log;

import app.core.util.thread.HandlerProvider;

import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.publish.config.NetLogHelper;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import k.e_2;
import k.p_2;

/**
 * Keeps one timing record per call in callDataMap, and the factory returns this same instance for
 * every call, so all callbacks share the map.
 */
public class OkHttpEventManager extends p_2 {

    public static class CallData {

        public long startTime = System.currentTimeMillis();
        public long endTime;
        public boolean isSucc = false;
        public boolean isError = false;

        private CallData() {
        }

        public long getRespTime() {
            // Gives 0 when endTime is unset or not after startTime. For example, start 1000 and
            // end 1250 gives 250, while end 0 gives 0.
            return endTime > startTime ? endTime - startTime : 0L;
        }
    }

    public volatile static OkHttpEventManager instance;

    /**
     * Double-checked lazy creation; the volatile field makes the built instance visible to other
     * threads.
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
    public c_2 eventListenerFactory = new c_2() {

        @Override
        public p_2 create(e_2 call) {
            return OkHttpEventManager.this;
        }
    };

    @Override
    public void a(e_2 call) {
        super.a(call);
        // Only calls seen by b have a record; calls without one are just logged.
        CallData callData = callDataMap.get(call);
        if (callData != null) {
            callData.endTime = System.currentTimeMillis();
            reportCall(call);
        }
        if (NetworkManager.getConfig().isDebug()) {
            Log.e("OkHttpEventManager", "callEnd: " + getCallUrl(call));
        }
    }

    @Override
    public void b(e_2 call) {
        super.b(call);
        // A second start for the same call replaces its record and resets startTime.
        CallData callData = new CallData();
        callDataMap.put(call, callData);
        if (NetworkManager.getConfig().isDebug()) {
            Log.e("OkHttpEventManager", "callStart: " + getCallUrl(call));
        }
    }

    @Override
    public void a(e_2 call, IOException ioe) {
        super.a(call, ioe);
        CallData callData = callDataMap.get(call);
        if (callData != null) {
            callData.endTime = System.currentTimeMillis();
            callData.isError = true;
            reportCall(call);
        }
        if (NetworkManager.getConfig().isDebug()) {
            Log.e("OkHttpEventManager", "callFailed: " + getCallUrl(call));
        }
    }

    /**
     * Sets only the flag, and reporting still waits for one of the two a callbacks. Nothing
     * happens if the record is already gone.
     */
    public void onSuccessCall(e_2 call, boolean isSucc) {
        CallData callData = callDataMap.get(call);
        if (callData != null) {
            callData.isSucc = isSucc;
        }
        if (NetworkManager.getConfig().isDebug()) {
            Log.e("OkHttpEventManager", "onSuccessCall: " + getCallUrl(call));
        }
    }

    public ConcurrentHashMap<e_2, CallData> callDataMap = new ConcurrentHashMap<>();

    /** Logs the finished call 100 ms later and drops its data. */
    public final void reportCall(final e_2 call) {
        // Because of the 100 ms delay, a flag set shortly after the end is still read. The remove
        // means that if both a callbacks fire, only the first posted run records a result.
        HandlerProvider.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CallData callData = callDataMap.remove(call);
                if (callData == null) {
                    return;
                }
                NetLogHelper.getInstance().recordResult(getCallUrl(call),
                        callData.isSucc, callData.isError, callData.getRespTime());
                if (NetworkManager.getConfig().isDebug()) {
                    Log.e("OkHttpEventManager", "report: " + getCallUrl(call));
                }
            }
        }, 100);
    }

    public final String getCallUrl(e_2 call) {
        // Gives "" when the call or any link in the chain is null, so logging never passes a null
        // URL.
        if (call != null && call.p() != null && call.p().h() != null) {
            return call.p().h().c();
        }
        return "";
    }

    public c_2 getEventListenerFactory() {
        return eventListenerFactory;
    }
}
