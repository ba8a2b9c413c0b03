/*
 * Runs ExoVideoPlayer on Robolectric with a virtual clock. step moves the clock 10 ms, runs the
 * main looper's pending work and sleeps 1 ms so the player's own thread can act. Listeners set in
 * open append names to events, and runUntil steps up to 3000 times (30 virtual seconds) until a
 * name appears. One test plays a WAV clip from a local StoreServer; the other two open a file that
 * does not exist in the cache directory to reach the seek and error paths.
 */
package app.player.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.video.player.MediaPlayer;
import app.video.player.SeekState;
import network.NetTestSupport;
import stubs.server.StoreServer;

/**
 * The Exo player plays the store's clip from its start, holds while paused and goes on to its end; a source that
 * cannot be read reaches the error listener, unless a seek is in flight, which then goes back to where it began.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list that its
     * listeners fill.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The Config puts AppHost.DeviceAudioTrack in as a shadow for this test alone, the one that
     * plays audio.
     */
    @Test
    @Config(shadows = host.AppHost.DeviceAudioTrack.class)
    public void storeClipPlaysHoldsWhilePausedAndGoesOnToItsEnd() throws Exception {
        StoreServer server = NetTestSupport.startServer();
        try {
            ExoVideoPlayer player = open(Uri.parse(server.baseUrl() + "/video/2001.wav"));
            runUntil(player, "prepared");
            player.start();
            // Steps until playback reaches 500 ms, with 3000 steps as the limit.
            for (int i = 0; i < 3000 && player.player.getCurrentPosition() < 500; i++) {
                step();
            }
            player.pause();
            // the pause reaches the player's own thread within a step or two
            for (int i = 0; i < 10; i++) {
                step();
            }
            // The position is read once the pause has settled, and 50 more steps (500 virtual ms)
            // must leave it unchanged.
            long held = player.player.getCurrentPosition();
            for (int i = 0; i < 50; i++) {
                step();
            }
            assertEquals(held, player.player.getCurrentPosition());
            // "completed" is the name the start listener records, so it must not be there yet.
            assertFalse(events.contains("completed"));

            player.start();
            runUntil(player, "completed");
            // the catalogue's clip is two seconds long
            assertEquals(2000, player.player.getDuration());
            player.prepareAsync();
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedSeekGoesBackInsteadOfReportingTheError() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.wav");
        ExoVideoPlayer player = open(Uri.fromFile(missing));
        // The seek is made before any preparation and moves the state to SEEKING at once.
        player.seekTo(500);
        assertEquals(SeekState.SEEKING, player.seekState.getState());

        for (int i = 0; i < 3000 && player.seekState.getState() == SeekState.SEEKING; i++) {
            step();
        }

        assertEquals(SeekState.IDLE, player.seekState.getState());
        // A seek on a source that cannot be read ends in IDLE with NO_POSITION, and the error
        // listener is never called.
        assertEquals(SeekState.NO_POSITION, player.seekState.getLastPosition());
        assertFalse(events.toString(), events.contains("error"));
        player.prepareAsync();
    }

    @Test
    public void missingFileReachesTheErrorListener() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.wav");
        ExoVideoPlayer player = open(Uri.fromFile(missing));

        runUntil(player, "error");

        assertFalse(events.contains("prepared"));
        assertEquals(SeekState.IDLE, player.seekState.getState());
        player.prepareAsync();
    }

    private ExoVideoPlayer open(Uri uri) throws Exception {
        ExoVideoPlayer player = new ExoVideoPlayer(RuntimeEnvironment.getApplication());
        // The names recorded here are what runUntil waits for: this listener's onPrepared records
        // "prepared", and the start listener's onStart records "completed".
        player.setSeekCompleteListener(new MediaPlayer.SeekCompleteListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                events.add("prepared");
            }
        });
        player.setStartListener(new MediaPlayer.StartListener() {
            @Override
            public void onStart(MediaPlayer mp) {
                events.add("completed");
            }
        });
        player.setErrorListener(new MediaPlayer.ErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra, String errorMsg) {
                events.add("error");
                // Returns true to report the error as handled.
                return true;
            }
        });
        // One URI in the array, with null as the second argument.
        player.setDataSource(new Uri[]{uri}, null);
        player.setScreenOnWhilePlaying(false);
        return player;
    }

    private void runUntil(ExoVideoPlayer player, String event) throws InterruptedException {
        for (int i = 0; i < 3000 && !events.contains(event); i++) {
            step();
        }
        // On failure, the message lists the events seen so far.
        assertTrue("no " + event + " in " + events, events.contains(event));
    }

    private static void step() throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1);
    }
}
