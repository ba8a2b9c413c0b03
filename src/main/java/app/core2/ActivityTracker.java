/*
 * Keeps the app's activity bookkeeping from the Application lifecycle callbacks, which
 * CommonInitTask registers. Created activities are appended to the activities list and destroyed
 * ones removed. Started and stopped activities move startedCount, and its steps into and out of
 * zero become onForeground and onBackground calls on every listener. getInstance hands out one
 * shared tracker whose constructor already adds a ForegroundUsageListener. The first created
 * activity triggers initOnce, an empty list triggers SessionCleaner.clear, and every resume asks
 * UpdateManager for a forced-update check.
 */
package app.core2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import app.sdk.setup.ActivationHelper;
import app.update.UpdateManager;

import lib.session.SessionCleaner;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ActivityObserver {

    /**
     * Receives the activity whose start took the app from no started activities to one, or whose
     * stop took it back to none.
     */
    public interface ForegroundListener {
        void onForeground(Activity a);

        void onBackground(Activity a);
    }

    // Trackers
    public final List<ForegroundListener> listeners;
    /**
     * Activities created and not yet destroyed, in creation order; every method here touches it
     * only while holding the list's own lock.
     */
    public List<Activity> activities;
    /**
     * Activities started but not yet stopped; isInForeground and isAppVisible both report whether
     * it is above zero.
     */
    public int startedCount;

    // Init guard
    public boolean initialized;

    public static ActivityTracker instance = null;
    public static final String TAG = ActivityTracker.class.getSimpleName();

    public ActivityTracker() {
        this.listeners = new ArrayList<>();
        this.activities = new ArrayList<>();
        this.startedCount = 0;
        this.initialized = false;

        // 默认所有界面的统计
        addListener(new ForegroundUsageListener());
    }

    /**
     * Double-checked lazy creation under the class lock; the constructor runs before registration,
     * so ForegroundUsageListener is in place before any lifecycle callback arrives.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Null is ignored, and a listener already in the list (by equals) is not added again, so it
     * gets one call per transition.
     */
    public void addListener(ForegroundListener l) {
        if (l == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * Remove an activity from activities
     */
    public final void removeActivity(Activity a) {
        // releaseActivities runs whenever the list is empty after the remove, even if the activity
        // was never tracked and the list was already empty.
        synchronized (activities) {
            activities.remove(a);
            if (activities.isEmpty()) {
                releaseActivities();
            }
        }
    }

    /**
     * Test if at most one activity is tracked
     */
    public boolean isLastActivity() {
        synchronized (activities) {
            return activities.size() <= 1;
        }
    }

    /**
     * Test the app is visible state
     */
    public boolean isInForeground() {
        return startedCount > 0;
    }

    public final void releaseActivities() {
        SessionCleaner.clear();
    }

    /**
     * Init once when first activity arrive
     */
    public final void initOnce() {
        // Only the first call runs ActivationHelper.deactivate; onActivityCreated calls this for
        // every activity, and later calls find initialized already set.
        if (!initialized) {
            ActivationHelper.deactivate();
            initialized = true;
        }
    }

    /**
     * Add an activity to existing activities
     */
    public final void addActivity(Activity a) {
        synchronized (activities) {
            activities.add(a);
        }
    }

    public boolean hasActivityOf(Class<?> aclass) {
        synchronized (activities) {
            for (Activity a : activities) {
                if (aclass.isInstance(a)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishActivitiesOf(Class<?> aclass) {
        synchronized (activities) {
            try {
                for (Activity a : activities) {
                    if (aclass.isInstance(a)) {
                        a.finish();
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    public boolean isAppVisible() {
        return startedCount > 0;
    }

    // Finish all activities
    public void finishAll() {
        synchronized (activities) {
            if (activities.isEmpty()) {
                return;
            }
            // Walks from the newest activity back to the oldest, skipping null entries.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                if (a != null) {
                    a.finish();
                }
            }
        }
    }

    // Interface implementation

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
        initOnce();
        addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
        removeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
        UpdateManager.getInstance().checkForceUpdate(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());

        // Listeners are told before the increment, newest registration first. Example: A starts (0
        // to 1, onForeground with A), B starts (1 to 2, nothing), A stops (2 to 1), B stops (1 to
        // 0, onBackground with B).
        if (startedCount <= 0) {
            synchronized (listeners) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onForeground(activity);
                }
            }
        }

        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());

        // Decrements first, so onBackground receives the activity whose stop brought the count to
        // zero or below.
        startedCount--;
        if (startedCount <= 0) {
            synchronized (listeners) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onBackground(activity);
                }
            }
        }
    }
}
