/*
 * Keeps the current network type as a channel string and passes network events to the
 * StatusCallback observers. The value is read once, when the instance is built. setChannel only
 * stores a value and notifies no one. Both notify methods walk the inherited observers collection
 * while holding its lock.
 */
package app.update;

import app.callback.ObserverList;
import app.callback.StatusCallback;
import app.util2.NetworkUtils;

import com.mobile.indiapp.common.NineAppsApplication;

public class ChannelManager extends ObserverList<StatusCallback> {
    public static ChannelManager sInstance;

    public String channel = NetworkUtils.getNetworkType(NineAppsApplication.getInstance());

    public static synchronized ChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelManager();
        }
        return sInstance;
    }

    public String getChannel() {
        return channel;
    }

    public void notifyNetworkLost() {
        synchronized (observers) {
            // The try wraps the whole loop, so if one listener throws, the listeners after it miss
            // this event. The same applies in notifyChannelChanged.
            try {
                for (StatusCallback listener : observers) {
                    listener.onNetworkLost();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setChannel(String networkType) {
        this.channel = networkType;
    }

    /**
     * Same rule as notifyNetworkLost(). The network type is passed to onNetworkConnected.
     */
    public void notifyChannelChanged(String networkType) {
        synchronized (observers) {
            try {
                for (StatusCallback listener : observers) {
                    listener.onNetworkConnected(networkType);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
