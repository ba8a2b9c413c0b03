package com.media.kit.player.task;

/**
 * A piece of player work run off the main thread by the task executor.
 */
public abstract class BackgroundTask implements Runnable {
}
