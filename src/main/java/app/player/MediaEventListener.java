/*
 * Adds full-screen enter and exit callbacks to the PlayerListener set.
 */
package app.player;

import app.player2.PlayerListener;

public interface MediaEventListener extends PlayerListener {
    void onEnterFullScreen();
    void onExitFullScreen();
}
