/*
 * Declares an empty interface that defines no methods at all.
 */
package app.track.callback;

public interface TrackTag {
}
