/*
 * Declares an empty interface with no methods to implement.
 */
package app.track.callback;

public interface TrackReporter {
}
