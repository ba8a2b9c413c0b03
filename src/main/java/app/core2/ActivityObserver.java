package app.core2;

/**
 * Marker interface implemented by the activity tracker
 */
public interface ActivityObserver {
}
