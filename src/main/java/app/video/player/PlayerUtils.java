/*
 * Static helpers keyed on a MediaPlayer; as written, both format getters return null and both
 * listener setters leave the player untouched.
 */
package app.video.player;

import player.format.FormatInfo;

public final class PlayerUtils {

    public static FormatInfo getCurrentFormat(MediaPlayer mediaPlayer){
        return null;
    }

    public static void setEncryptIndexListener(MediaPlayer mediaPlayer, MediaPlayer.EncryptIndexListener encryptIndexListener) {
    }

    public static void setPositionListener(MediaPlayer mediaPlayer, MediaPlayer.PositionListener positionListener) {
    }

    public static FormatInfo getVideoFormat(MediaPlayer mediaPlayer) {
        return null;
    }
}
