/*
 * Static entry point holding the MessageParams that supply network, statistics and listener
 * services; init must run first, and until then each getter falls back to a default.
 */
package app.message.api;

import android.content.Context;

import app.message.listener.MessageListener;
import app.message.pull.PullRegister;

import com.mobile.indiapp.message.bean.MessageParams;

public class MessageApi {

    // Instances
    public static Context appContext = null;
    public static MessageParams params = null;

    
    public static synchronized void init(Context context, MessageParams params) {
        // Both arguments are required; only the application context is kept, and PullRegister is
        // initialised with it.
        if (context == null || params == null) {
            throw new IllegalArgumentException("init MessageApi params error");
        }
        MessageApi.params = params;
        appContext = context.getApplicationContext();

        PullRegister.init(appContext);
    }

    public static boolean isPullOn() {
        // Pulling counts as on until params are set.
        return (params != null) ? params.isPullOn() : true;
    }

    public static NetworkApi getNetwork() {
        return (params != null) ? params.getNetwork() : null;
    }

    public static StatService getStatService() {
        return (params != null) ? params.getStatService() : null;
    }

    public static MessageListener getWaMessage() {
        return (params != null) ? params.getWaMessage() : null;
    }

    public static Context getContext() {
        return appContext;
    }
}
