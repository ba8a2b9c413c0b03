/*
 * Answers encryption support as false for any given state provider.
 */
package app.video.player;

public final class PlayerChecker {

    public static boolean supportsEncryption(PlayerStateProvider stateProvider) {
        return false;
    }

}
