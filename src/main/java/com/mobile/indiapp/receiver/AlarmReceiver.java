package com.mobile.indiapp.receiver;

import android.content.Context;
import android.content.Intent;

import com.mobile.indiapp.service.AlarmIntentService;

/**
 * Receives the alarms set through AlarmIntentService.createAlarmIntent and runs their action in
 * AlarmIntentService.
 */
public class AlarmReceiver extends BaseReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        AlarmIntentService.startWithAction(context, intent.getAction());
    }
}
