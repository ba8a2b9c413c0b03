package video.player.lib.core.media;

/**
 * Marks the view that hosts a player's surface. Declares no methods.
 */
public interface VideoSurface {
}
