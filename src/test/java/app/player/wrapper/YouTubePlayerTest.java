/*
 * Drives MediaPlayerCore with player type 2001, which puts a WebView at child 0, and answers for
 * the page by calling the WebContainer bridge registered on that WebView with the page's event
 * names. The test reads what the core sends back from the WebView's shadow: first the HTML loaded
 * with a base URL, then each javascript: URL. Listener keeps the names of the core callbacks these
 * tests check. Each step idles the main looper so work the core has posted runs before the
 * asserts.
 */
package app.player.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.ixnobex.library.encrypt.EncryptIndex;
import com.ixnobex.library.player.MediaPlayerCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player2.PlayerListener;
import player.format.PlayerStats;

/**
 * A web video (player type 2001) through MediaPlayerCore: the core's HandlerPlayer drives a
 * YouTubePlayer in a WebView, and the test answers as the player page would, through the page's
 * bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerTest {

    /**
     * Only compared as text in the cue call; the shadowed WebView loads nothing.
     */
    private static final String URL = "http://127.0.0.1:1/video/promo.mp4";

    private MediaPlayerCore core;
    private WebView web;
    private Listener listener;

    @Before
    public void setUp() {
        core = new MediaPlayerCore(RuntimeEnvironment.getApplication());
        // On screen, as in the app: a view's posted work runs only once it is attached.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(core);
        listener = new Listener();
        core.setMediaPlayerCallback(listener);
        core.createPlayer(2001, -1, false);
        // The WebView is the core's first child once createPlayer(2001, ...) has run, and its
        // shadow is used for every check below.
        web = (WebView) core.getChildAt(0);
        core.setMediaUrl(new String[]{URL});
    }

    @Test
    public void webVideoPlaysThroughThePage() {
        core.start();
        idle();
        // start loads the player page as data: it has to contain cueVideo, and the [AUTO_PLAY]
        // marker must not remain in it.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("function cueVideo"));
        assertFalse(page, page.contains("[AUTO_PLAY]"));

        page("onReady", "");
        // Once the page reports ready, the core cues the URL from second 0.
        assertEquals("javascript:cueVideo('" + URL + "',0)", shadowOf(web).getLastLoadedUrl());
        page("onStateChange", "CUED");
        // Prepared: the core starts playback, and the page is told to play.
        assertEquals("javascript:onVideoPlay()", shadowOf(web).getLastLoadedUrl());
        // A page duration of 12.6 seconds becomes getDuration 12000, so the fraction is dropped.
        page("duration", "12.6");
        page("onStateChange", "PLAYING");
        page("onStateChange", "ENDED");

        assertEquals(12000, core.getDuration());
        // The order is checked at both ends: prepared comes first and completion comes last.
        assertEquals(listener.events.toString(), "prepared", listener.events.get(0));
        assertTrue(listener.events.toString(), listener.events.contains("first frame"));
        assertTrue(listener.events.toString(), listener.events.contains("play"));
        assertEquals("completion", listener.events.get(listener.events.size() - 1));
    }

    @Test
    public void seekBeforeThePageIsReadyCuesFromThatSecond() {
        core.start();
        idle();
        // A seek to 61500 ms made before the page is ready is held back and shows up as the cue's
        // start second, 61.
        core.seekTo(61500);
        page("onReady", "");
        assertEquals("javascript:cueVideo('" + URL + "',61)", shadowOf(web).getLastLoadedUrl());

        // Once ready, a seek goes to the page in whole seconds.
        core.seekTo(90000);
        // Idling runs the work the seek posted, which is what loads onSeekTo.
        idle();
        assertEquals("javascript:onSeekTo(90)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageErrorReachesTheListenerWithItsCode() {
        core.start();
        idle();
        page("onReady", "");
        page("onError", "150");
        // The page's code 150 reaches the listener as extra, with what set to 1002.
        assertEquals(listener.events.toString(), "error 1002 150", listener.events.get(listener.events.size() - 1));
    }

    private void page(String action, String data) {
        // The bridge is looked up by its registered name on every call; idling afterwards lets the
        // core's posted reactions run before the caller asserts.
        WebContainer.Bridge bridge = (WebContainer.Bridge) shadowOf(web).getJavascriptInterface(WebContainer.BRIDGE);
        bridge.postEvent(action, data);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records only prepared, completion, play, first frame and errors with their what and extra
     * codes; every other callback is ignored, and isVid and isApolloInstall return false.
     */
    static class Listener implements PlayerListener {
        final List<String> events = new ArrayList<>();

        @Override public void onPrepared(int duration) { events.add("prepared"); }
        @Override public void onTimeUpdate(int position) { }
        @Override public void onBufferingUpdate(int percent) { }
        @Override public void onVideoSizeChanged(int width, int height) { }
        @Override public void onSeekTo(int seekMillis, int currPosition) { }
        @Override public void onCompletion() { events.add("completion"); }
        @Override public void onStop() { }
        @Override public void onVM3U8Info(int index, int total) { }
        @Override public void onIndexReady(EncryptIndex encryptIndex) { }
        @Override public void onMessage(boolean flag, String msg) { }
        @Override public void onInfoChanged(boolean flag, PlayerStats info) { }
        @Override public void onSurfaceChanged() { }
        @Override public void onPlayerPlay() { events.add("play"); }
        @Override public void onPlayerPause() { }
        @Override public void onRenderedFirstFrame() { events.add("first frame"); }
        @Override public boolean onError(int what, int extra, String msg) {
            events.add("error " + what + " " + extra);
            return true;
        }
        @Override public void onSeekComplete() { }
        @Override public void onMediaInfoBufferingStart() { }
        @Override public void onMediaInfoBufferingEnd() { }
        @Override public void onPositionChanged(long duration) { }
        @Override public boolean isVid() { return false; }
        @Override public boolean isApolloInstall() { return false; }
    }
}
