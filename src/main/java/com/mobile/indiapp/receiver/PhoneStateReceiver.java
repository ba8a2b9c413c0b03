/*
 * Keeps CallStateManager's in-call flag current. An outgoing-call broadcast sets the flag
 * directly. Any other broadcast registers phoneStateListener with TelephonyManager, and from then
 * on call-state changes update the flag: idle clears it, ringing or off-hook sets it.
 */
package com.mobile.indiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.update.CallStateManager;
import app.util2.LogUtils;

/**
 * 用于监听
 * 是否有正在进行的通话
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * One listener per receiver instance; listen is always called with this same object.
     */
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtils.logInfo("PhoneReceiver", "CALL IDLE");
                    CallStateManager.getInstance().setInCall(false);
                    break;

                // Off-hook covers an active call in either direction, so it also sets the flag.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtils.logInfo("PhoneReceiver", "CALL IN ACCEPT :" + incomingNumber);
                    CallStateManager.getInstance().setInCall(true);
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.logInfo("PhoneReceiver", "CALL IN RINGING :" + incomingNumber);
                    CallStateManager.getInstance().setInCall(true);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {

        // Outgoing calls are marked as in-call immediately, before any state callback arrives.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            CallStateManager.getInstance().setInCall(true);
        } else {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // With LISTEN_CALL_STATE, onCallStateChanged on this listener is called for each later
            // call-state change.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }


    }
}
