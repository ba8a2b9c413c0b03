package app.player.apollo;

import app.video.player.MediaPlayer;

/**
 * The type of the Apollo player (player type 1003). Its engine is not part of the app: PlayerFactory
 * loads it by name at run time, and without it the default player is used.
 */
public abstract class ApolloVideoPlayer implements MediaPlayer {
}
