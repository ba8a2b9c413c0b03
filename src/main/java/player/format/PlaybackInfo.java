/*
 * Empty class with no fields, constructors or methods declared.
 */
package player.format;

public class PlaybackInfo {
}
