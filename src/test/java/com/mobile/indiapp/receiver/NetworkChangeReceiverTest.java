/*
 * Registers the network change receiver and a channel listener, clears the shadow's active network
 * and sends a connectivity broadcast. The channel manager must then report the nonet channel and
 * tell its listeners only that the network was lost.
 */
package com.mobile.indiapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.callback.StatusCallback;
import app.update.ChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A lost network is taken up as the "nonet" channel and told to the channel's listeners as such. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void aLostNetworkIsToldAsNoNet() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkChangeReceiver.register(app);
        // Index 0 records a lost-network call and index 1 a connected call; an array lets the
        // anonymous listener write them.
        boolean[] heard = new boolean[2];
        StatusCallback listener = new StatusCallback() {
            @Override
            public void onNetworkLost() {
                heard[0] = true;
            }

            @Override
            public void onNetworkConnected(String channel) {
                heard[1] = true;
            }
        };
        ChannelManager.getInstance().addObserver(listener);

        // A null active network info is how the shadow reports no network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers the broadcast to the receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("nonet", ChannelManager.getInstance().getChannel());
        // no network: only the plain notice, not the channel change
        assertTrue(heard[0]);
        assertFalse(heard[1]);
        // The manager is a singleton, so the listener is removed to keep it from firing in later
        // tests.
        ChannelManager.getInstance().removeObserver(listener);
    }
}
