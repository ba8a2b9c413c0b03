/*
 * Declares an empty interface; implementers need supply no methods.
 */
package app.track.callback;

public interface TrackState {
}
