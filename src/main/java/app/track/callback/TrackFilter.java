/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package app.track.callback;

public interface TrackFilter {
}
