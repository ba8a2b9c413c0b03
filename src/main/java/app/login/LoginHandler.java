/*
 * Picks a login strategy by numeric type: 2 gives the no-op handler, while 1 and any other value
 * give the SDK login.
 */
package app.login;

import android.app.Activity;

public abstract class LoginHandler {
    public abstract void login(Activity from);

    public static LoginHandler create(int type) {
        switch (type) {
            default:
            case 1: return FacebookLogin.create();
            case 2: return NoopLogin.create();
        }
    }
}
