/*
 * Records when tracked views become visible and forwards saved full track records to a report
 * listener. trackExpose posts a visible view's TrackInfo to the handler as message 16, and the
 * item is checked again 1.5 seconds later. If the view is still shown, its window is visible, and
 * its type's cache neither rejects nor already holds it, the item is stored in that cache. Hiding
 * the view first removes the queued message. Message 17 carries a FullTrackInfo and a state in
 * arg1 to the listener for its type. A preference can switch tracking off, but type 2 items are
 * tracked regardless.
 */
package app.track;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import app.track.cache.FullTrackCache;
import app.track.cache.IdTrackCache;
import app.track.cache.PackageTrackCache;
import app.track.cache.PageIdTrackCache;
import app.track.callback.TrackCache;
import app.track.callback.TrackFilter;
import app.track.callback.TrackOption;
import app.track.callback.TrackReportListener;
import app.track.callback.TrackReporter;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.ThreadPools;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.FullTrackInfo;
import com.mobile.indiapp.track.TrackInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExposeTracker implements TrackReporter, TrackFilter, TrackOption {

    public static final String TAG = "c";

    /**
     * The no-argument Handler binds to the looper of whichever thread first initializes this
     * class, so all message 16 and 17 work runs there, one message at a time.
     */
    public static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null){
                return;
            }
            int what = msg.what;
            // Message 16 arrives 1500 ms after trackExpose. shouldTrack is asked again so that an
            // item hidden or scrolled away during the delay is not counted.
            if (16 == what) {
                TrackInfo trackInfo = null;
                // If obj is not a TrackInfo, trackInfo stays null and shouldTrack returns false
                // for it, so the message does nothing.
                if (msg.obj instanceof TrackInfo) {
                    trackInfo = (TrackInfo) msg.obj;
                    if (trackInfo.isCanceled()) return;
                }
                if (ExposeTracker.getInstance().shouldTrack(trackInfo)) {
                    LogUtils.logVerbose(ExposeTracker.getTag(), "handleTrack: " + trackInfo);
                    ExposeTracker.getInstance().handleTrack(trackInfo);
                    // Status is 1 while queued, 2 once canceled, and 0 after being checked here,
                    // which lets trackExpose queue it again. The cache then blocks repeats.
                    trackInfo.setStatus(0);
                } else if (trackInfo != null) {
                    trackInfo.setStatus(0);
                }
            } else if (17 == what && msg.obj instanceof FullTrackInfo) {
                FullTrackInfo trackInfo = (FullTrackInfo) msg.obj;
                int state = msg.arg1;
                // adTrackers holds only key 2, so a FullTrackInfo of any other type finds no
                // listener and is dropped.
                TrackReportListener listener = ExposeTracker.getInstance().getAdTracker(trackInfo.getType());
                if (listener != null) {
                    listener.report(state, trackInfo);
                }
            }
        }
    };

    public static Handler getHandler() {
        return handler;
    }

    public static String getTag() {
        return TAG;
    }

    public SparseArray<TrackCache> trackers = null;
    public SparseArray<TrackReportListener> adTrackers = null;

    public AtomicBoolean exposeEnabled = null;

    public ExposeTracker() {
        // Tracking starts enabled unless the stored "expose_log_shut" flag is set.
        final boolean defValue = !PrefsStore.getBooleanOrFalse(NineAppsApplication.getContext(), "expose_log_shut");
        exposeEnabled = new AtomicBoolean(defValue);
        // Keys are TrackInfo type values. handleTrack and shouldTrack look the cache up by
        // getType(), so a type with no entry here is never tracked.
        trackers = new SparseArray<>();
        trackers.put(0, new PackageTrackCache());
        trackers.put(1, new IdTrackCache());
        trackers.put(2, new FullTrackCache());
        trackers.put(3, new PageIdTrackCache());
        adTrackers = new SparseArray<>();
        // This is a separate FullTrackCache instance from the one under key 2 in trackers, and it
        // is used only as the report listener for message 17.
        adTrackers.put(2, new FullTrackCache());

    }


    public boolean isEnabled() {
        return exposeEnabled.get();
    }

    public void setEnabled(boolean enable) {
        exposeEnabled.set(enable);
    }

    public void notifyPage(String pageUrl) {
        for (int i = 0; i < trackers.size(); i++) {
            TrackCache tracker = trackers.valueAt(i);
            if (tracker != null) {
                tracker.clearPage(pageUrl);
            }
        }
    }

    public static class Holder {
        /**
         * The nested holder delays construction until the first getInstance call, and class
         * initialization makes that construction happen once, even under concurrent calls.
         */
        public static ExposeTracker instance = new ExposeTracker();
    }

    public  static ExposeTracker getInstance() {
        return Holder.instance;
    }

    public void sendFullTrack(FullTrackInfo fullTrackInfo, int state) {
        if (fullTrackInfo != null) {
            // The record goes through the handler so the listener runs on the handler's thread, in
            // order with message 16 work.
            Message msg = Message.obtain(handler, 17, fullTrackInfo);
            msg.arg1 = state;
            handler.sendMessage(msg);
        }
    }

    public void exposeIfVisible(TrackInfo trackInfo) {
        if (isShown(trackInfo) && isWindowVisible(trackInfo)) {
            trackExpose(trackInfo);
        }
    }

    public void unexposeTrack(TrackInfo trackInfo) {
        if (trackInfo != null)
            untrackExpose(trackInfo);
    }

    public void handleTrack(TrackInfo trackInfo) {
        // Ad-type items are stored even when tracking is switched off, and types with no cache are
        // ignored.
        if ((isEnabled() || isAdTrack(trackInfo)) && trackInfo != null) {
            TrackCache tracker = getTrackerByType(trackInfo.getType());
            if (tracker != null) {
                tracker.put(trackInfo);
            }
        }
    }

    public void trackExpose(TrackInfo trackInfo) {
        // shouldTrack is checked both here and again when the message fires. Here it avoids
        // queuing items that are already cached or not on screen.
        if (trackInfo != null && !trackInfo.isRunning()) {
            boolean reMsg = shouldTrack(trackInfo);
            if (!reMsg) return;
            LogUtils.logVerbose(TAG, "trackExpose: " + trackInfo);
            trackInfo.setStatus(1);
            Message msg = Message.obtain(handler, 16, trackInfo);
            // The delay requires the view to stay visible for 1.5 s before it is counted. For
            // example, a view scrolled past within 1 s is removed by untrackExpose or fails the
            // recheck.
            handler.sendMessageDelayed(msg, 1500L);
        }
    }

    public void untrackExpose(TrackInfo trackInfo) {
        // Items that are already canceled are skipped, which avoids a repeated log line and status
        // write.
        if (trackInfo != null && !trackInfo.isCanceled()) {
            LogUtils.logVerbose(TAG, "unTrackExpose: " + trackInfo);
            trackInfo.setStatus(2);
            // removeMessages matches obj by identity, so only the queued message for this exact
            // TrackInfo instance is removed.
            handler.removeMessages(16, trackInfo);
        }
    }

    public void exposeByState(int state, TrackInfo trackInfo) {
        // Both branches need the view shown. If it is not shown, nothing changes, and any queued
        // check still runs and then fails in shouldTrack.
        if (isShown(trackInfo)) {
            if (state == View.VISIBLE) {
                trackExpose(trackInfo);
            } else {
                untrackExpose(trackInfo);
            }
        }
    }

    public boolean isShown(TrackInfo trackInfo) {
        if (trackInfo == null) return false;
        View trackView = trackInfo.getTrackView();
        // View.isShown is true only when the view and all its ancestors are VISIBLE and the view
        // is attached to a window.
        return trackView != null && trackView.isShown();
    }

    public boolean isWindowVisible(TrackInfo trackInfo) {
        if (trackInfo == null) return false;
        View trackView = trackInfo.getTrackView();
        // The window check catches cases where the view tree is visible but its whole window is
        // hidden, such as when the activity is in the background.
        return trackView != null && trackView.getWindowVisibility() == View.VISIBLE;
    }

    public void loadAndTrack(final long trackID, final int visibility) {
        // The database lookup runs on the serial executor, off the caller's thread. The result
        // comes back through the handler as message 17 with visibility in arg1, and ids that find
        // no record send nothing.
        ThreadPools.getSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FullTrackInfo fullTrackInfo = TrackManager.getInstance().getTrackInfo(trackID);
                if (fullTrackInfo != null) {
                    Message message = Message.obtain(handler, 17, fullTrackInfo);
                    message.arg1 = visibility;
                    handler.sendMessage(message);
                }
            }
        });
    }

    public void exposeIfWindowVisible(int state, TrackInfo trackInfo) {
        // Unlike exposeByState, this checks only the window. A view hidden inside a visible window
        // can still be queued here, but it then fails the recheck.
        if (isWindowVisible(trackInfo)) {
            if (state == View.VISIBLE) {
                trackExpose(trackInfo);
            } else {
                untrackExpose(trackInfo);
            }
        }
    }

    public TrackCache getTrackerByType(int type) {
        return trackers.get(type);
    }

    public TrackReportListener getAdTracker(int type) {
        return adTrackers.get(type);
    }

    public boolean shouldTrack(TrackInfo trackInfo) {
        // For example, with tracking off, a type 0 item returns false at once, while a type 2 item
        // goes on to the visibility and cache checks.
        if ((!isEnabled() && !isAdTrack(trackInfo))) return false;
        if (isShown(trackInfo) && isWindowVisible(trackInfo)) {
            TrackCache tracker = getTrackerByType(trackInfo.getType());
            // Either cache rule can block tracking, and isCached is what stops an item that is
            // already stored from being counted twice.
            return tracker != null && !tracker.isInvalid(trackInfo) && !tracker.isCached(trackInfo);
        }
        return false;
    }

    public final boolean isAdTrack(TrackInfo trackInfo) {
        return trackInfo != null && trackInfo.getType() == 2;
    }


    public void trackIfEnabled(boolean isEnable, TrackInfo trackInfo) {
        if (isEnable) {
            if (isShown(trackInfo) && isWindowVisible(trackInfo)) {
                trackExpose(trackInfo);
            }
        } else {
            // When disabled, untrackExpose runs without any visibility check, so any queued check
            // for the item is removed.
            untrackExpose(trackInfo);
        }
    }

    public void notifyPageExit(String pageUrl) {}

    /** The name BaseFragment calls when its page shows; the same as notifyPageExit. */
    public void onPageEnd(String pageUrl) {
        notifyPageExit(pageUrl);
    }
}
