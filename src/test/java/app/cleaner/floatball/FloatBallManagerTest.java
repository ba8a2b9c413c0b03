/*
 * Drives the float ball through the window manager that the FloatBallManager singleton holds,
 * using Robolectric's shadow to list the views added to it. Each test starts from a fresh manager
 * with the ball shown. One test sends a tap and checks that the menu panel replaces the ball, that
 * its clean button hides the status line, and that a re-shown ball leaves after 61 seconds of
 * looper time. The other sends a drag and checks that the panel never appears.
 */
package app.cleaner.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.message.helper.ProcessState;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The cleaner's float ball: it shows over other apps, a tap opens its menu, and it hides itself after a minute. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallManagerTest {

    /**
     * Lists the views currently added through the manager's windowManager. Asking the shadow shows
     * which views are on screen without checking their visibility.
     */
    private static List<View> windows(FloatBallManager balls) {
        return ((ShadowWindowManagerImpl) Shadow.extract(balls.windowManager)).getViews();
    }

    /** A new manager (the one of an earlier test holds that test's window manager) with its ball shown. */
    private static FloatBallManager shownBall() {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        FloatBallManager.instance = null;
        // getInstance builds a new manager here only because the static instance was cleared on
        // the line above.
        FloatBallManager balls = FloatBallManager.getInstance(app);
        // The tests need showBall to report true before they touch ballView.
        assertTrue(balls.showBall(true));
        return balls;
    }

    @Test
    public void theBallOpensItsMenuOnATapAndHidesAfterAMinute() {
        FloatBallManager balls = shownBall();
        View ball = balls.ballView.getProgressView();
        assertTrue(windows(balls).contains(ball));

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, (5, 300), 100 ms apart, count as a tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 300, 0));
        // Runs the work the touch handling posted, so the window swap has happened before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows(balls).contains(balls.panelView));
        // Opening the panel removes the ball's own window.
        assertFalse(windows(balls).contains(ball));
        // the menu's clean ball boosts memory: its status line gives way to the clean animation
        balls.panelView.findViewById(com.gamefun.apk2v.R.id.clean_button_red).performClick();
        // Gives the click's posted work 100 ms of looper time before the status line is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, balls.panelView.findViewById(com.gamefun.apk2v.R.id.tv_clean_status).getVisibility());

        // Clears the panel so that showBall can add the ball again.
        balls.dismissByState();
        assertTrue(balls.showBall(false));
        // 61 seconds is just past the minute after which the ball hides itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(windows(balls).contains(balls.ballView.getProgressView()));
    }

    @Test
    public void aDragOnTheSameHalfMovesTheBallWithoutOpeningItsMenu() {
        FloatBallManager balls = shownBall();
        View ball = balls.ballView.getProgressView();
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        // The ball moves 115 pixels along x between down and up, so the gesture is a drag and not
        // a tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 300, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Because it was a drag, no panel window was added and the ball's own window stays.
        assertFalse(windows(balls).contains(balls.panelView));
        assertTrue(windows(balls).contains(ball));
    }
}
