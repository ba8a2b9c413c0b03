/*
 * Plays a clip from the local server inside the inflated video control layout and checks what the
 * player reports. Each test builds a Host activity, inflates the control layout into its content
 * view and attaches a VideoControlView with buildParams. It starts the video and then hands the
 * texture view a surface by hand. runUntil advances Robolectric's clock and main looper until a
 * condition holds. This covers playback, moving to full screen and completion, as well as pause
 * and play. tearDown releases the control before destroying the host and stopping the server.
 */
package app.video.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.message.helper.ProcessState;
import app.player.DefaultMediaEventListener;

import com.gamefun.apk2v.R;
import com.ixnobex.library.player.surface.VideoTextureView;
import com.mobile.indiapp.activity.BaseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.StoreServer;

/**
 * The feed's inline video: the controller attaches the store's clip to the item's layout, the
 * MediaPlayerCore plays it through the Exo player, and the full-screen button moves it onto the screen.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = host.AppHost.DeviceAudioTrack.class)
public class VideoControlViewTest {

    /**
     * server, host and control are set per test; tearDown checks host and control for null because
     * a test may fail before creating them.
     */
    private StoreServer server;
    private ActivityController<Host> host;
    private VideoControlView control;
    /**
     * Listener callbacks, in the order they arrive, as "prepared <duration>", "completion" or
     * "error <what> <msg>".
     */
    private final List<String> events = new ArrayList<>();

    /** A bare screen of the app for the player to sit on. */
    public static class Host extends BaseActivity {
    }

    @Before
    public void setUp() throws Exception {
        // Sets the process state from the app's package name before any player code runs.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (control != null) {
            control.release();
        }
        if (host != null) {
            host.destroy();
        }
        server.stop();
    }

    @Test
    public void storeClipPlaysInlineAndGoesFullScreen() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup();
        ViewGroup screen = host.get().findViewById(android.R.id.content);
        ViewGroup item = (ViewGroup) LayoutInflater.from(host.get()).inflate(R.layout.layout_video_play_control, screen, false);
        screen.addView(item);
        // Records each callback into events. Returning true from onError reports the error as
        // handled, and the assertions then show it through events.toString().
        DefaultMediaEventListener listener = new DefaultMediaEventListener() {
            @Override
            public void onPrepared(int duration) {
                events.add("prepared " + duration);
            }

            @Override
            public void onCompletion() {
                events.add("completion");
            }

            @Override
            public boolean onError(int what, int extra, String msg) {
                events.add("error " + what + " " + msg);
                return true;
            }
        };

        control = new VideoControlView(host.get());
        // as the feed does: the item's clip, no container of its own, from the start
        control.attachToLayout(item, VideoControlView.Companion.buildParams(server.baseUrl() + "/video/2001.wav", null, listener, 0));
        control.startVideo();
        // a device's window gives the texture view its surface when it draws; Robolectric draws no hardware layer
        VideoTextureView surface = find(item, VideoTextureView.class);
        surface.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        runUntil(() -> !events.isEmpty());
        // The first event must be prepared; the message prints the whole list if it is not.
        assertTrue(events.toString(), events.get(0).startsWith("prepared"));
        // the store's clip lasts two seconds, and the controls read where it plays within them
        runUntil(() -> control.getPlayerPosition() > 0);
        // The duration is read in milliseconds, so the two-second clip gives 2000. The position
        // must be past zero, as waited for above, and below the end.
        assertEquals(2000, control.getDuration());
        assertTrue(String.valueOf(control.getPlayerPosition()), control.getPlayerPosition() < 2000);
        // While inline, the player's view sits directly inside the item's video_view container.
        assertSame(item.findViewById(R.id.video_view), control.player.getPlayerView().getParent());

        // Clicking the full-screen button moves the player's view onto the activity's content
        // view.
        item.findViewById(R.id.iv_enter_full).performClick();
        assertSame(screen, control.player.getPlayerView().getParent());
        // Playback continues after the move until the clip reports completion.
        runUntil(() -> events.contains("completion"));
        assertTrue(events.toString(), events.contains("completion"));
    }

    /**
     * Sets up the same inline playback as the first test, but with a listener that records
     * nothing. It waits only until the position moves.
     */
    @Test
    public void playVideoPlaysThePausedClipAgain() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup();
        ViewGroup screen = host.get().findViewById(android.R.id.content);
        ViewGroup item = (ViewGroup) LayoutInflater.from(host.get()).inflate(R.layout.layout_video_play_control, screen, false);
        screen.addView(item);
        control = new VideoControlView(host.get());
        control.attachToLayout(item, VideoControlView.Companion.buildParams(server.baseUrl() + "/video/2001.wav", null, new DefaultMediaEventListener(), 0));
        control.startVideo();
        find(item, VideoTextureView.class).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        runUntil(() -> control.getPlayerPosition() > 0);

        control.pauseVideo();
        // Pausing must leave the player in state 4, and playing again must put it back in state 3.
        assertEquals(4, control.getPlayerState());
        control.playVideo();
        assertEquals(3, control.getPlayerState());
    }

    /**
     * Depth-first search in child order, returning the view itself if it matches, else the first
     * match among its descendants, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each step moves the Robolectric clock 10 ms, runs the main looper's due tasks and sleeps 1
     * ms so background threads can run. After 3000 steps, about 30 s of simulated time, it returns
     * without failing, and the caller's assertion reports the result.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
    }
}
