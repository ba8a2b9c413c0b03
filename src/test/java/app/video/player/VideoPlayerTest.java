/*
 * Writes a short WAV tone into the cache directory and plays it through VideoPlayer with player
 * type 1004 and no surface. The Controller records each callback that VideoPlayer makes. The loop
 * advances Robolectric's clock and main looper in 10 ms steps until completion arrives or 3000
 * steps pass. The test then checks that the media player is an ExoVideoPlayer and that prepared
 * came first and completion later.
 */
package app.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import app.player.exo.ExoVideoPlayer;
import app.player2.PlayerController;
import player.format.PlayerStats;

/**
 * The app's VideoPlayer, with the Exo core (type 1004) and no surface, plays a short local file:
 * its controller hears prepared, then completion.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void localFilePlaysToCompletion() throws Exception {
        // 1600 samples at 8000 Hz give 0.2 s of audio, so completion is reachable well within the
        // loop's 30 s of simulated time.
        File wav = writeWav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav"), 8000, 1600);
        Controller controller = new Controller();
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication());
        player.initVideoView(1004, -1);
        player.setPlayerCallback(controller);

        player.setDataSources(new String[]{wav.getPath()});
        // Stops early once completion is recorded. The 1 ms sleep gives the player's own threads
        // time between steps.
        for (int i = 0; i < 3000 && !controller.events.contains("completion"); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }

        assertTrue(player.mediaPlayer instanceof ExoVideoPlayer);
        // The message prints every recorded event if the order is wrong.
        assertEquals(controller.events.toString(), "prepared", controller.events.get(0));
        assertTrue(controller.events.toString(), controller.events.contains("completion"));
        player.prepare();
    }

    /** A controller in the playing state (3) that records what the player tells it. */
    static class Controller implements PlayerController {
        /**
         * Records only prepared, completion and errors; every other callback is ignored.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onPrepared(int duration) { events.add("prepared"); }
        @Override public void onCompletion() { events.add("completion"); }
        @Override public boolean onError(int what, int extra, String extraDescription) {
            events.add("error " + what + " " + extraDescription);
            return true;
        }
        /**
         * Always reports state 3 to the player, whatever has happened.
         */
        @Override public int getCurrState() { return 3; }
        @Override public void onAudioRenderedFirstFrame() { }
        @Override public void onTracksChanged(boolean flag, PlayerStats emaInfo) { }
        @Override public void onTransferStart(boolean flag, String msg) { }
        @Override public void onIndexReady(EncryptIndex encryptIndex) { }
        @Override public void onTimeUpdate(int speed) { }
        @Override public void onPositionChanged(long sampleOffset) { }
        @Override public void onRenderedFirstFrame() { }
        @Override public void onWebViewPause() { }
        @Override public void onWebViewPlaying() { }
        @Override public boolean isVid() { return false; }
        @Override public boolean isApolloInstall() { return false; }
        @Override public void onBufferingUpdate(int percent) { }
        @Override public void onVM3U8Info(int position, int total) { }
        @Override public void onMediaInfoBufferingStart() { }
        @Override public void onMediaInfoBufferingEnd() { }
        @Override public void onSeekComplete() { }
        @Override public void onVideoSizeChanged(int width, int height) { }
        @Override public void onSurfaceChanged() { }
    }

    /** A mono 16-bit PCM WAV file of the given length. */
    static File writeWav(File file, int sampleRate, int samples) throws Exception {
        // Two bytes per 16-bit mono sample, so 1600 samples make 3200 bytes of data and a
        // 3244-byte file with the 44-byte header.
        int dataLen = samples * 2;
        // WAV fields are little-endian, so the buffer order is set before any int or short is
        // written.
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8-byte header: 36 header bytes plus the
        // data, which gives 3236 for 1600 samples.
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLen).put("WAVE".getBytes("US-ASCII"));
        // A 16-byte fmt chunk: format 1 (PCM), one channel, the sample rate, a byte rate of rate ×
        // 2, a block align of 2 and 16 bits per sample.
        b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes("US-ASCII")).putInt(dataLen);
        for (int i = 0; i < samples; i++) {
            // A sine wave with amplitude 8000, well inside the short range of ±32767, and a period
            // of about 50 samples (2π × 8).
            b.putShort((short) (Math.sin(i / 8.0) * 8000));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
