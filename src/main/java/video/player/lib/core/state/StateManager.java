/*
 * Keeps the player's current and previous state and mirrors each change onto the MediaPlayerCore.
 * sendState maps a code to a new state through setState, which moves the old value into prevState
 * only when the value really changes, and then calls the matching set*State method on the core.
 * Codes 12290 and 12291 depend on the current state, so the same start request can resume, prepare
 * from scratch, replay or do nothing. For 12290, sendState calls itself with 12289 or 12294.
 */
package video.player.lib.core.state;

import com.ixnobex.library.player.MediaPlayerCore;

import app.util.Logger;

/**
 * Turns the codes MediaPlayerCore sends into its state (0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed, 6 error) and the matching set*State call on the core.
 * Requests: 12289 start playback, 12290 start, 12291 pause, 12294 replay. Reports: 4097 reset,
 * 4098 prepared shown, 4099 player prepared, 4100 error, 4101 completed, 8193 nothing to play.
 */
public class StateManager {
    public static final String TAG = "QT_" + StateManager.class.getSimpleName();
    public MediaPlayerCore playerCore;
    /**
     * Starts idle; prevState -1 means no change has been recorded yet.
     */
    public int state = 0;
    public int prevState = -1;
    public boolean buffering;

    public StateManager(MediaPlayerCore playerCore) {
        this.playerCore = playerCore;
    }

    public int getState() {
        return state;
    }

    public int getPrevState() {
        return prevState;
    }

    /**
     * Setting the same state again is a no-op, so prevState still holds the state before the last
     * real change: going 3 to 4 and then setting 4 again leaves prevState at 3.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.prevState = this.state;
            this.state = state;
        }
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public void sendState(int code) {
        Logger.debug(TAG, "sendState code=" + code + " state=" + state);
        switch (code) {
            case 4097:
                setState(0);
                playerCore.setInitState();
                break;
            case 4098:
                setState(2);
                break;
            case 4099:
                // The core gets its prepared call first, then its play call, while state jumps
                // straight to 3 and skips 2.
                playerCore.setPreparedState();
                setState(3);
                playerCore.setPlayState();
                break;
            // An error and nothing-to-play both end in the error state with the same core call.
            case 4100:
            case 8193:
                setState(6);
                playerCore.setPlayErrState();
                break;
            case 4101:
                setState(5);
                playerCore.setCompleteState();
                break;
            case 12289:
                setState(1);
                playerCore.setPreparingState();
                break;
            case 12290:
                // Prepared or paused resumes at once. Idle or error prepares again through 12289,
                // and completed replays through 12294. Preparing or playing ignores the request.
                // Example: at state 5, sendState(12290) runs sendState(12294), so state becomes 3
                // and prevState 5.
                if (state == 2 || state == 4) {
                    setState(3);
                    playerCore.setPlayState();
                } else if (state == 0 || state == 6) {
                    sendState(12289);
                } else if (state == 5) {
                    sendState(12294);
                }
                break;
            case 12291:
                // Pausing takes effect only while playing; any other state ignores it.
                if (state == 3) {
                    setState(4);
                    playerCore.setPauseState();
                }
                break;
            case 12294:
                setState(3);
                playerCore.setRePlayState();
                break;
            default:
                break;
        }
    }
}
