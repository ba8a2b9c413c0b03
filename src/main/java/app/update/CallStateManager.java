package app.update;

/**
 * Whether a phone call is ringing or going on, as the phone state receiver last saw it.
 */
public class CallStateManager {

    public static final CallStateManager instance = new CallStateManager();

    public volatile boolean inCall;

    public static CallStateManager getInstance() {
        return instance;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }
}
