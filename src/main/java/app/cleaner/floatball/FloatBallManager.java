/*
 * Shows a draggable floating ball in an overlay window and, on a tap, replaces it with a
 * full-width panel listing promoted apps. One shared instance from getInstance registers with
 * ChannelManager in init, loads the app list through AdListRequest and keeps a non-empty result in
 * apps; filterApps drops installed packages before the panel gets the list. The state field
 * records which overlay is attached and decides what showBall and dismissByState remove. hideTask
 * is posted for 60 seconds on each show and removes the ball. Views and layout params are created
 * lazily on first use and then reused.
 */
package app.cleaner.floatball;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.callback.StatusCallback;
import app.ui.floatball.CleanProgressHolder;
import app.ui.floatball.FloatMenuLayout;
import app.net.BaseRequest;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.ScreenUtils;
import app.update.ChannelManager;
import app.update.PackageManagerHelper;
import app.util2.ListUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class FloatBallManager implements BaseRequest.Callback, StatusCallback {

    public CleanProgressHolder ballView;
    public WindowManager.LayoutParams ballParams;
    public WindowManager windowManager;
    /**
     * Holds STATE_HIDE, STATE_BALL or STATE_PANEL; volatile so that a write from hideTask on the
     * main handler is visible to any thread that reads it.
     */
    public volatile int state;

    private static final int STATE_HIDE = 0;
    private static final int STATE_BALL = 1;
    private static final int STATE_PANEL = 2;
    public FloatMenuLayout panelView;
    public WindowManager.LayoutParams panelParams;
    /**
     * The default of 20 is replaced in init by 30 dp converted to pixels; onUp measures tap
     * distance against it.
     */
    public int touchSlop = 20;

    /**
     * Starts as TYPE_PHONE and becomes TYPE_TOAST in init when isLegacyWindowSdk holds; both
     * ballParams and panelParams copy it when they are first built.
     */
    public int windowType = WindowManager.LayoutParams.TYPE_PHONE;
    public boolean isMoving;
    public List<AppDetails> apps;
    /**
     * Set only when a non-empty ad list arrives; 0 means nothing has loaded yet.
     */
    public long lastLoadTime = 0;

    public static FloatBallManager instance;

    /**
     * Posted with a 60,000 ms delay by showBall and cancelled on a tap or a new show, so an
     * untouched ball goes away after one minute.
     */
    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            removeBall();
            state = STATE_HIDE;
        }
    };

    public FloatBallManager() {
        init();
    }

    public static FloatBallManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    /**
     * Removes whichever overlay state names, then marks nothing shown; in STATE_HIDE it only
     * resets state.
     */
    public void dismissByState() {
        if (STATE_BALL == state) {
            removeBall();
        } else if (STATE_PANEL == state) {
            removePanel();
        }
        state = STATE_HIDE;
    }

    /**
     * Any exception from removeView, such as for a view that is not attached, is swallowed; state
     * is left for the caller to set.
     */
    public void removeBall() {
        if (ballView != null) {
            try {
                windowManager.removeView(ballView.getProgressView());
            } catch (Exception e) {
            }
        }
    }

    public void removePanel() {
        if (panelView != null) {
            try {
                windowManager.removeView(panelView);
                // clearViews runs only after removeView succeeds, because an exception skips it.
                panelView.clearViews();
            } catch (Exception e) {
            }
        }
        // Reset even when removal failed or no panel exists.
        state = STATE_HIDE;
    }

    public final void init() {
        // touchSlop and windowManager are set here before any view is shown; refreshAds then
        // starts the first ad load at once.
        ChannelManager.getInstance().addObserver(this);

        if (isLegacyWindowSdk()) {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        }
        Context context = NineAppsApplication.getContext();
        touchSlop = ScreenUtils.dp2px(context, 30.0f);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        refreshAds();
    }

    /**
     * True for API levels 19 through 23, from KITKAT up to but not including N.
     */
    public static boolean isLegacyWindowSdk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Creates the ball and the panel together; if a constructor throws, it returns before any
     * touch listener is attached.
     */
    public final void createBallView() {
        Context context = NineAppsApplication.getContext();
        try {
            ballView = new CleanProgressHolder(context);
            panelView = new FloatMenuLayout(context);
        } catch (Exception e) {
            return;
        }

        // Down records the start point, move drags the ball by raw-coordinate deltas, and up snaps
        // it to a side and tells a tap from a drag; only a tap returns true.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            private float lastX;
            private float lastY;
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        onDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        result = onUp(event);
                        break;
                }
                return result;
            }

            // Offsets are taken from the previous event, not the down point, because lastX and
            // lastY are updated at the end; the int += float assignment truncates, so an offset of
            // 2.7 moves the window 2 px. During a drag the window shrinks to ballView.padding.
            private void onMove(MotionEvent event) {
                isMoving = true;
                final float offsetx = event.getRawX() - lastX;
                final float offsety = event.getRawY() - lastY;

                ballParams.x += offsetx;
                ballParams.y += offsety;
                ballParams.width = ballView.padding;
                ballParams.height = ballView.padding;
                ballView.onVisibilityChange(true);

                try {
                    windowManager.updateViewLayout(ballView.getProgressView(), ballParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lastX = event.getRawX();
                lastY = event.getRawY();
            }

            private boolean onUp(MotionEvent event) {
                isMoving = false;

                float upx = event.getRawX();
                float upy = event.getRawY();
                // snap the ball to the nearest horizontal edge
                float endx = upx < getScreenWidth() / 2 ? 0 : getScreenWidth() - ballView.padding;
                // On a 1080 px wide screen, a release at x=400 gives 0 and one at x=700 gives 1080
                // minus ballView.padding; y keeps its dragged value and the size goes back to
                // ballView.size.
                ballParams.x = (int) endx;
                ballParams.width = ballView.size;
                ballParams.height = ballView.size;
                ballView.onVisibilityChange(false);
                try {
                    windowManager.updateViewLayout(ballView.getProgressView(), ballParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A tap is assumed when the release x and the release y both lie within touchSlop
                // of the down point.
                if (Math.abs(upx - downX) <= touchSlop && Math.abs(upy - downY) <=
                        touchSlop) {
                    // The ball window is removed before the panel is added; state becomes
                    // STATE_PANEL only if the panel's addView succeeds.
                    removeBall();
                    showPanel();

                    // When the KEY_FLOAT_CLEANER_AD pref (default true) is off, the panel gets
                    // null in place of the app list.
                    boolean shouldAdd = PrefsStore.getBooleanFromAppPrefs(NineAppsApplication.getContext(), "KEY_FLOAT_CLEANER_AD", true);
                    if (shouldAdd) {
                        // filterApps edits the stored list in place, so the list handed to the
                        // panel is the filtered apps itself.
                        filterApps();
                        panelView.setData(apps);
                    } else {
                        panelView.setData(null);
                    }

                    // Cancels the pending auto-hide so hideTask cannot reset state to hidden while
                    // the panel is open.
                    BaseApplication.removeFromMainHandler(hideTask);

                    long showCount = PrefsStore.getLongFromAppPrefs(NineAppsApplication.getContext(), "FLOAT_BALL_SHOWED", 0L);
                    DownloadStatReporter.noopThreeStrings("Cleaner", "clickBall", Long.toString(showCount));
                    return true;
                } else {
                    // A drag restarts the ball's fade-out instead of opening the panel.
                    ballView.scheduleFadeOut();
                }

                return false;
            }

            private void onDown(MotionEvent event) {
                lastX = event.getRawX();
                lastY = event.getRawY();
                downX = event.getRawX();
                downY = event.getRawY();

                // Touching restores full opacity, undoing any fade from scheduleFadeOut.
                ballView.setViewAlpha((float) 1);
            }

        };
        ballView.getProgressView().setOnTouchListener(touchListener);
    }

    /**
     * panelParams are built once from the screen size at that moment: full width, height less the
     * status bar, anchored to the bottom.
     */
    public void showPanel() {
        if (panelView == null) {
            createBallView();
        }

        if (panelParams == null) {
            panelParams = new WindowManager.LayoutParams();
            panelParams.width = getScreenWidth();
            panelParams.height = getScreenHeight() - getStatusBarHeight();
            panelParams.gravity = Gravity.BOTTOM;
            panelParams.type = windowType;
            panelParams.format = PixelFormat.RGBA_8888;
        }

        // If addView throws, reinitMenu is skipped and state is not changed.
        try {
            windowManager.addView(panelView, panelParams);
            panelView.reinitMenu();
            state = STATE_PANEL;
        } catch (Exception e) {
        }
    }

    /**
     * Returns false and changes nothing while the panel is open. A ball already shown is removed
     * first so it is not added twice. Returns true only when addView succeeds.
     */
    public boolean showBall(boolean updateProgress) {
        if (state == STATE_PANEL) {
            return false;
        } else if (state == STATE_BALL) {
            dismissByState();
        }

        if (ballView == null) {
            createBallView();
        }

        DownloadStatReporter.noopThreeStrings("cleaner", "showFloatBall", null);

        // Cancels any earlier auto-hide so that only one 60 s timer is pending.
        BaseApplication.removeFromMainHandler(hideTask);
        state = STATE_BALL;

        if (ballParams == null) {
            ballParams = new WindowManager.LayoutParams();
            ballParams.gravity = Gravity.TOP | Gravity.LEFT;
            ballParams.type = windowType;
            ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            ballParams.format = PixelFormat.RGBA_8888;
            // The first placement is at the right edge, halfway down; later shows reuse the
            // position left by the last drag, since ballParams is kept.
            ballParams.x = getScreenWidth();
            ballParams.y = getScreenHeight() / 2;
        }

        if (updateProgress) {
            ballView.refreshProgress();
        }

        // The size is reset on each show, undoing the smaller drag size.
        ballParams.width = ballParams.height = ballView.size;

        try {
            windowManager.addView(ballView.getProgressView(), ballParams);
            ballView.setViewAlpha(1);
            ballView.scheduleFadeOut();

            BaseApplication.postToMainHandlerDelayed(hideTask, 60 * 1000L);

            StatisticsManager.getInstance().logEvent("10010", "199_3_0_0_0");
            // FLOAT_BALL_SHOWED counts successful shows; onUp reports this count on each tap.
            long showCount = PrefsStore.getLongFromAppPrefs(NineAppsApplication.getContext(), "FLOAT_BALL_SHOWED", 0L);
            PrefsStore.putLongInAppPrefs(NineAppsApplication.getContext(), "FLOAT_BALL_SHOWED", showCount + 1L);
            return true;
        } catch (Exception e) {
            // A failed add leaves state hidden and no hideTask posted, so the next showBall tries
            // again.
            state = STATE_HIDE;
            return false;
        }
    }

    /**
     * Sends an AdListRequest with this object as callback only when KEY_FLOAT_CLEANER_AD (default
     * true) is set; onResponseSuccess handles the list.
     */
    public void refreshAds() {
        boolean shouldRequest = PrefsStore.getBooleanFromAppPrefs(NineAppsApplication.getContext(), "KEY_FLOAT_CLEANER_AD", true);
        if (shouldRequest) {
            AdListRequest.create(this).send();
            StatisticsManager.getInstance().logEvent("10010", "199_3_7_0_0");
        }
    }

    @Override
    public void onNetworkLost() {

    }

    @Override
    public void onNetworkConnected(String networkType) {
        // Retries only when more than 3,600,000 ms have passed since the last load; lastLoadTime
        // starts at 0, so a connection before any load always retries.
        boolean overOneHour = (System.currentTimeMillis() - lastLoadTime) > 60 * 60 * 1000;
        if (overOneHour) {
            refreshAds();
        }
    }

    /**
     * Takes only non-empty lists from an AdListRequest. A null or empty result, or another
     * requester, leaves apps and lastLoadTime as they were, so an earlier list is kept.
     * isFromCache is not checked, so a cached list also resets the one-hour window.
     */
    @Override
    public void onResponseSuccess(Object result, Object requester, boolean isFromCache) {
        if (result != null && requester instanceof AdListRequest) {
            List<AppDetails> appList = (List<AppDetails>) result;
            if (ListUtils.isListNotEmpty(appList)) {
                lastLoadTime = System.currentTimeMillis();
                apps = appList;
                StatisticsManager.getInstance().logEvent("10010", "199_3_7_0_1");
            }
        }
    }

    @Override
    public void onResponseFailure(Exception e, Object requester) {
    }

    /**
     * Drops every app whose package is installed, then empties the list if fewer than 3 remain: 5
     * apps with 3 installed leave 2, which is then cleared. A null or empty apps list is left as
     * it is.
     */
    public final void filterApps() {
        if (ListUtils.isListNotEmpty(apps)) {
            Iterator<AppDetails> iterator = apps.iterator();
            while (iterator.hasNext()) {
                AppDetails appDetails = iterator.next();
                if (PackageManagerHelper.getInstance().isInstalled(appDetails.getPackageName())) {
                    iterator.remove();
                }
            }

            if (apps.size() < 3) {
                apps.clear();
            }
        }
    }

    /**
     * From API 13 it reads the display size into a Point; older levels use Display.getHeight, and
     * getScreenWidth below does the same for width.
     */
    public int getScreenHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            return size.y;
        }
        return windowManager.getDefaultDisplay().getHeight();
    }

    public int getScreenWidth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            return size.x;
        }
        return windowManager.getDefaultDisplay().getWidth();
    }

    /**
     * Reads the status_bar_height dimen id from the platform's internal R class by reflection and
     * converts it to pixels; any failure returns 0, which makes the panel the full screen height.
     */
    public int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimen = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(dimen);
            int statusBarHeight = NineAppsApplication.getContext().getResources().getDimensionPixelSize(x);
            return statusBarHeight;
        } catch (Exception e) {
        }
        return 0;
    }
}
