/*
 * Exposes a player's prepared and buffering flags and its PlayerStats.
 */
package app.video.player;

import player.format.PlayerStats;

public interface PlayerStateProvider {
    boolean isPrepared();

    boolean isBuffering();

    PlayerStats getFormat();
}
