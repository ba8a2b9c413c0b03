/*
 * Stand-in for the usage-session library (no session service here): clear() ends the session SessionSetup opened.
 */
package lib.session;

public class SessionCleaner {

    public static void clear() {
        synchronized (SessionSetup.class) {
            SessionSetup.sessionStart = 0;
        }
    }
}
