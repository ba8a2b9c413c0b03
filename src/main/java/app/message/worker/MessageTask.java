/*
 * Base for background jobs that turn a string key into message models. schedule submits the task
 * to a shared MessageExecutor. run holds a shared partial wake lock while a parser of the
 * subclass's chosen class parses the key, then passes any non-null list to onResult. Parsers are
 * created once per class and reused by all tasks. A static cache keyed by id lets subclasses skip
 * messages they already hold in an equal or newer version.
 */
package app.message.worker;

import android.content.Context;
import android.os.PowerManager;
import android.util.SparseArray;

import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.utils.MessageExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MessageTask implements Runnable {

    public static final Object LOCK = new Object();

    // Instance
    public static MessageExecutor executor = MessageExecutor.getInstance();
    public static Map<Class, MessageParser<List<MessageModel>>> loaderCache = new ConcurrentHashMap<>();
    public static SparseArray<MessageModel> messageCache = new SparseArray<>();
    public static PowerManager.WakeLock wakeLock = null;

    public String key = null;
    public Context context = null;


    public MessageTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public void schedule() {
        executor.execute(this);
    }

    /**
     * Process message result
     *
     * @param results The message result
     */
    public abstract void onResult(List<MessageModel> results);

    @Override
    public void run() {
        // Without a context or a key the task ends before touching the wake lock.
        if (context == null || key == null) return;

        try {
            synchronized (LOCK) {
                // One wake lock is created under LOCK and shared by every task; wake locks are
                // reference counted by default, so each acquire here is paired with the release in
                // finally.
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MESSAGE_LOCK");
                }
            }

            wakeLock.acquire();

            // Find loader from cache
            Class loaderClass = getLoaderClass();

            MessageParser<List<MessageModel>> loader = loaderCache.get(loaderClass);

            // Rechecks under the cache lock so concurrent tasks create only one parser per class;
            // newInstance needs an accessible no-argument constructor, and a failure lands in the
            // catch below.
            if (loader == null) {
                synchronized (loaderCache) {
                    loader = loaderCache.get(loaderClass);
                    if (loader == null) {
                        loader = (MessageParser<List<MessageModel>>) loaderClass.newInstance();
                        loaderCache.put(loaderClass, loader);
                    }
                }
            }

            // Parse the message list by loader
            if (loader != null) {
                List<MessageModel> results = loader.parse(key);
                if (results != null) {
                    this.onResult(results);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            synchronized (LOCK) {
                if (wakeLock != null) {
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void cacheMessage(MessageModel message) {
        if (message == null) return;

        synchronized (messageCache) {
            messageCache.put(message.getId(), message);
        }
    }

    public boolean isStale(MessageModel message) {
        if (message == null) return false;

        synchronized (messageCache) {
            // A message is stale when the cache holds the same id with an update time at least as
            // large: a cached 200 against an incoming 150 or 200 is stale, against 250 it is not.
            MessageModel record = messageCache.get(message.getId());

            return (record != null
                    && record.getUpdateTime() >= message.getUpdateTime());
        }
    }

    public abstract Class<? extends MessageParser<List<MessageModel>>> getLoaderClass();
}
