/*
 * Declares an empty interface; implementing it requires no methods.
 */
package app.track.callback;

public interface TrackOption {
}
