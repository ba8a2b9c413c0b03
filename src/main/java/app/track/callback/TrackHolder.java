/*
 * Declares an empty generic interface; its type parameter is unused here.
 */
package app.track.callback;

public interface TrackHolder<T> {
}
