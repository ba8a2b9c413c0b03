/*
 * Schedules and cancels one-shot wall-clock alarms whose target is a broadcast receiver, service
 * or activity, chosen from the target class's type. Scheduling and cancelling both build the same
 * explicit Intent for the class and pass it through createPendingIntent with a request code. A
 * cancel therefore only reaches an alarm that was set with the same class and request code.
 */
package app.util2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmScheduler {

    /**
     * triggerAtMillis is a delay added to the current wall-clock time, not an absolute time: 60000
     * fires about one minute from now. Any exception is printed and swallowed, so on failure no
     * alarm is set and the caller gets no signal.
     */
    public static void scheduleAlarm(Context context, Class alarmReceiverClazz, int requestCode, long triggerAtMillis, boolean allowWhileIdle) {
        Intent intent = new Intent();
        intent.setClass(context, alarmReceiverClazz);
        PendingIntent pendingIntent = null;
        try {
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so scheduling again with the
            // same class and request code replaces the earlier alarm instead of adding a second
            // one.
            pendingIntent = createPendingIntent(alarmReceiverClazz, context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Uses the exact idle-exempt call on API 23+ only when asked, plain exact on API 19+,
            // and otherwise the basic set call.
            if (allowWhileIdle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + triggerAtMillis), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + triggerAtMillis), pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + triggerAtMillis), pendingIntent);
            }
            LogUtils.logVerbose("ALBUM", "scheduleAlarm");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelAlarm(Context context,  Class alarmReceiverClazz, int requestCode) {
        PendingIntent pendingIntent = null;
        Intent intent = new Intent();
        intent.setClass(context, alarmReceiverClazz);
        try {
            pendingIntent = createPendingIntent(alarmReceiverClazz, context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type checks run in the order receiver, service, activity; any other class gives null.
     */
    public static PendingIntent createPendingIntent(Class alarmReceiverClazz, Context context,int requestCode,Intent intent,int flag){
        PendingIntent pendingIntent = null;
        if (BroadcastReceiver.class.isAssignableFrom(alarmReceiverClazz)){
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
        }else if (Service.class.isAssignableFrom(alarmReceiverClazz)){
            pendingIntent = PendingIntent.getService(context, requestCode, intent, flag);
        }else if (Activity.class.isAssignableFrom(alarmReceiverClazz)){
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flag);
        }
        return pendingIntent;
    }
}
