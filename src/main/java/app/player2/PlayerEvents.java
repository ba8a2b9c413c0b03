/*
 * Static helpers that each take a PlayerListener plus one event value (progress, seek position,
 * index, message or stats) or none. Their bodies are empty, so a call leaves the listener
 * untouched.
 */
package app.player2;

import com.ixnobex.library.encrypt.EncryptIndex;

import player.format.PlayerStats;

public final class PlayerEvents {
    public static void notifyProgress(PlayerListener playerListener, int progress) {
    }

    public static void notifySeek(PlayerListener playerListener, long resultAudioPosition) {
    }

    public static void notifyIndex(PlayerListener playerListener, EncryptIndex index) {
    }

    public static void notifyMessage(PlayerListener playerListener, boolean bufferereMillis, String msg) {
    }

    public static void notifyInfo(PlayerListener playerListener, boolean bufferereMillis, PlayerStats info) {
    }

    public static void notifyPrepare(PlayerListener playerListener) {
    }
}
