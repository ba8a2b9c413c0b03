/*
 * Static lookups of stats and format info for an IPlayer. Each getter returns null and attach does
 * nothing, so BasePlayer's forwarded calls yield null.
 */
package app.player2;

import com.ixnobex.library.player.IPlayer;

import player.format.FormatInfo;
import player.format.PlayerStats;

public final class PlayerHelper {
    public static FormatInfo getStatus(IPlayer player) {
        return null;
    }

    public static PlayerStats getInfo(IPlayer player) {
        return null;
    }

    public static FormatInfo getPlaybackStatus(IPlayer player) {
        return null;
    }

    public static void attach(IPlayer player) {
    }
}
