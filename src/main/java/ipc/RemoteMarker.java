package ipc;

/**
 * Marker interface.
 */
public interface RemoteMarker {
}
