/*
 * Keeps tracking URLs whose requests failed and resends them when connectivity changes. The first
 * setFailUrl call stores the application context and registers mNetReceiver for connectivity
 * broadcasts, and every call appends to the shared static list. On each broadcast, if the network
 * is available, the list is copied, cleared, and each URL is retried through ImpressionRequest.
 */
package com.ixnobex.feature.adshark.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.common.base.core.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class TrackRequestHelper {

    public Context mContext;

    public boolean hasRegisted = false;

    public static List<String> mFailUrls = new ArrayList<>();

    /**
     * A single shared instance, created when Holder is first loaded.
     */
    public static TrackRequestHelper getInstance() {
        return Holder.mInstance;
    }

    private TrackRequestHelper() {}

    public BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaskExecutor.execute(0, new Runnable() {
                @Override
                public void run() {
                    if (AndroidUtil.isNetworkAvailable(mContext)) {
                        // Copying before clearing lets the loop walk a fixed snapshot while new
                        // failures go into the emptied list.
                        List<String> list = new ArrayList<>();
                        list.addAll(mFailUrls);
                        mFailUrls.clear();
                        for (String url : list) {
                            new ImpressionRequest(mContext).updateImpression(url);
                        }
                    }
                }
            });

        }
    };

    public void setFailUrl(final Context context, final String url) {
        TaskExecutor.execute(0, new Runnable() {
            @Override
            public void run() {
                if (!hasRegisted) {
                    hasRegisted = true;
                    // The application context is kept instead of the caller's, so this long-lived
                    // singleton and its receiver do not hold on to an Activity.
                    mContext = context.getApplicationContext();
                    registerNetReceiver();
                }
                mFailUrls.add(url);
            }
        });
    }

    private void registerNetReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mNetReceiver, filter);
        } catch (Exception e) {
        }
    }

    public static class Holder {
        public static TrackRequestHelper mInstance = new TrackRequestHelper();
    }
}
