/*
 * Routes message statistics to the main process. logMessage reports directly in the main process;
 * otherwise reportAsync triggers a TYPE_THIRD monitor with the model on a serial executor.
 * onNotify passes incoming models to reportOnMainProcess, which picks a stat key from the
 * message's channel and position.
 */
package app.net.request;

import android.os.Parcelable;

import com.mobile.indiapp.message.bean.MessageModel;

import app.message.api.StatService;
import app.message.helper.ProcessState;
import app.monitor.ipc.MonitorManager;
import app.stat2.NotifyStatHelper;
import app.storage.prefs.LogUtils;
import app.util2.ThreadPools;

public class StatHelper implements StatService, MonitorManager.MonitorCallback {


    public static final String TAG = "p0";

    public static StatHelper instance;

    /**
     * Lazily creates the single instance with a double check, taking the class lock only while no
     * instance exists.
     */
    public static StatHelper getInstance() {
        if(instance == null) {
            synchronized (StatHelper.class) {
                if(instance == null) {
                    instance = new StatHelper();
                }
            }
        }
        return instance;
    }

    /**
     * onNotify handles TYPE_THIRD events, and reportAsync sends on that same type.
     */
    public void registerListener() {
        MonitorManager.getInstance().register(MonitorManager.TYPE_THIRD, this, 2);
    }

    public final void reportAsync(final MessageModel model) {
        ThreadPools.getSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_THIRD, model , null);
            }
        });
    }

    @Override
    public int onNotify(int type, Parcelable message, Parcelable extra) {
        // The payload is cast without a type check, so only MessageModel objects may arrive on
        // this type; a null message is ignored, and 0 is returned either way.
        final MessageModel messageModel = (MessageModel) message;
        if(messageModel != null) {
            reportOnMainProcess(messageModel);
        }
        return 0;
    }

    @Override
    public void logMessage(MessageModel messageModel) {
        LogUtils.logDebug(TAG, "stat " + messageModel);
        if(messageModel == null) {
            return;
        }
        if(ProcessState.isMainProcess()) {
            reportOnMainProcess(messageModel);
        } else {
            reportAsync(messageModel);
        }
    }

    public final void reportOnMainProcess(MessageModel model) {
        LogUtils.logDebug(TAG, "statOnMainProcess pid:" + android.os.Process.myPid() + " " + model);
        if(model == null) {
            return;
        }
        int channel = model.getChannel();
        // A channel 2 message at position 3 logs under "110_0_0_0", and one at any other position
        // under "27_0_0_0_0"; channels other than 1 and 2 report nothing.
        if(channel == 1) {
            NotifyStatHelper.logNotifyStatWithParam("21000", "40_0_0_0_0", model, null);
        } else if(channel == 2) {
            String key = model.getPosition() == 3 ? "110_0_0_0" : "27_0_0_0_0";
            NotifyStatHelper.logNotifyStatWithParam("21000", key, model, null);
        }
    }

}
