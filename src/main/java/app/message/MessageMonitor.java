/*
 * Routes stored messages to the message managers that display them. start registers the monitor
 * under MonitorManager.TYPE_FIRST, adds the four managers as observers and reloads them. onNotify
 * later receives a MessageParcel, loads the full message from the database and hands it to the
 * manager whose position matches. Reloads, releases and database lookups all run as tasks on one
 * single-thread executor, so posted tasks run one at a time in posting order.
 */
package app.message;

import android.content.Context;
import android.os.Parcelable;

import app.callback.ObserverList;
import app.database.MessageDao;
import app.log.MessageLogger;
import app.message.manager.CompositeMessageManager;
import app.message.manager.LockMessageManager;
import app.message.manager.MessageManager;
import app.message.manager.NotifyMessageManager;
import app.message.manager.SplashMessageManager;
import app.monitor.ipc.MonitorManager;
import app.monitor.ipc.MonitorManager.MonitorCallback;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.bean.MessageParcel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageMonitor extends ObserverList<MessageManager> implements MonitorCallback {

    /**
     * Holder's static field is initialised when getInstance first touches the class, so the
     * monitor and its executor are created lazily.
     */
    public static class Holder {
        public static MessageMonitor instance = new MessageMonitor();
    }

    public static MessageMonitor getInstance() {
        return Holder.instance;
    }

    // Instances
    public Context context = null;
    /**
     * The single worker thread keeps posted work in order, so a reload posted before a
     * notification finishes first.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public MessageMonitor() {
        context = NineAppsApplication.getContext();
    }

    /**
     * Observers are added before reload is posted, so the reload reaches all four managers; start
     * must run before notifications can be routed.
     */
    public void start() {
        MessageLogger.verbose("MessageMonitor.initialize");

        // Register this monitor with the monitor manager
        MonitorManager.getInstance().register(
                MonitorManager.TYPE_FIRST, this, 2);

        // Add all message manager as observer
        this.addObserver(NotifyMessageManager.getInstance());
        this.addObserver(SplashMessageManager.getInstance());
        this.addObserver(LockMessageManager.getInstance());
        this.addObserver(CompositeMessageManager.getInstance());

        // Reload all message managers
        this.reload();
    }

    public void reload() {
        this.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    for (MessageManager manager : observers) {
                        manager.reload();
                    }
                }
            }
        });
    }

    /**
     * Asks every registered manager to show all of its messages, queued behind any work posted
     * earlier.
     */
    public void releaseAll() {
        this.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    for (MessageManager manager : observers) {
                        manager.showAll();
                    }
                }
            }
        });
    }

    /**
     * Returns 0 at once, and the lookup and dispatch happen later on the executor. A null parcel,
     * or an id of zero or below, is ignored.
     */
    @Override
    public int onNotify(int what, Parcelable params, Parcelable extras) {
        MessageLogger.verbose("MessageMonitor.monitorNotify [type:%s, param:%s]", what, params);
        final MessageParcel parcel = (MessageParcel) params;

        // Find the message and send it
        if (parcel != null && parcel.id > 0) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // Query message from db
                    MessageDao dao = MessageDao.getInstance(context);
                    // Only the id travels in the parcel, so the full message is reloaded here; an
                    // id no longer in the database is logged and dropped.
                    MessageModel message = dao.queryById(parcel.id);

                    if (message == null) {
                        MessageLogger.verbose("MessageMonitor.monitorNotify [null message]");
                        return;
                    }

                    MessageLogger.verbose("MessageMonitor.monitorNotify [message:%s]", message);

                    try {
                        // Only the first manager whose position equals the message's position
                        // handles it. A message matching no position is skipped, and an exception
                        // from handle is printed without stopping the executor thread.
                        for (MessageManager manager : observers) {
                            if (manager.getPosition() == message.getPosition()) {
                                manager.handle(message);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        return 0;
    }

    public void post(Runnable action) {
        executor.execute(action);
    }
}
