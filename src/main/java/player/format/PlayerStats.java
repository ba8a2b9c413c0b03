/*
 * Empty type the player interfaces use to pass playback statistics.
 */
package player.format;

public class PlayerStats {
}
