/*
 * Login strategy whose login call returns at once without showing any screen.
 */
package app.login;

import android.app.Activity;

public class NoopLogin extends LoginHandler {

    public static NoopLogin create() {
        return new NoopLogin();
    }

    @Override
    public void login(Activity from) {
        // do nothing
    }
}
