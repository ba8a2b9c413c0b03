package com.media.kit.player.subtitle;

/**
 * A source of timed text (closed captions) that a player hands to its controller.
 */
public interface TimedTextSource {
}
