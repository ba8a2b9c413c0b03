package app.video.player;

/**
 * The seek a player has in flight: IDLE, SEEKING until the first frame after it, SEEK_SUCCESS
 * after that frame, and the position to go back to when the seek fails.
 */
public class SeekState {
    public static final int IDLE = 0;
    public static final int SEEKING = 1;
    public static final int SEEK_SUCCESS = 2;
    public static final int NO_POSITION = -1;

    private int state = IDLE;
    private long lastPosition = 0L;
    private long seekPosition = NO_POSITION;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void startSeek(long position) {
        seekPosition = position;
        state = SEEKING;
    }
}
