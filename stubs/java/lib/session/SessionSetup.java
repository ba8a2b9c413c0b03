/*
 * Stand-in for the usage-session library (no session service here): init() opens a session, started now, once per
 * process; SessionCleaner ends it.
 */
package lib.session;

public class SessionSetup {

    public static long sessionStart;

    public static synchronized void init() {
        if (sessionStart == 0) {
            sessionStart = System.currentTimeMillis();
        }
    }
}
