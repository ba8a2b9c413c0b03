/*
 * Reports login-flow analytics events through the statlib event factory: every method builds one
 * event under a fixed name, attaches the caller's from value and sends it at once. The methods
 * share no state and can be called in any order; the event names cover phone login, the
 * one-time-code screen's automatic and button actions, skipping phone binding, and the Google and
 * Facebook buttons and logins.
 */
package app.loginevent;

import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;

public class LoginEventTracker {
    public static void reportPhoneLogin(String from) {
        // Create, put and send run in that order in every method, and from is passed through
        // unchanged, so a null from reaches put as null.
        EventBuilder ev = EventFactory.create("phone_login");
        ev.put("from", from);
        ev.send();
    }

    public static void reportLoginGetCodeBtn(String from) {
        EventBuilder ev = EventFactory.create("login_get_code_btn");
        ev.put("from", from);
        ev.send();
    }

    public static void reportOtpAuto(String from) {
        EventBuilder ev = EventFactory.create("otp_auto");
        ev.put("from", from);
        ev.send();
    }

    public static void reportOtpBackBtn(String from) {
        EventBuilder ev = EventFactory.create("otp_back_btn");
        ev.put("from", from);
        ev.send();
    }

    public static void reportOtpAgainBtn(String from) {
        EventBuilder ev = EventFactory.create("otp_again_btn");
        ev.put("from", from);
        ev.send();
    }

    public static void reportBindPhoneSkip(String from) {
        EventBuilder ev = EventFactory.create("bind_phone_skip_btn");
        ev.put("from", from);
        ev.send();
    }

    public static void reportLoginGoogleBtn(String from) {
        EventBuilder ev = EventFactory.create("login_google_btn");
        ev.put("from", from);
        ev.send();
    }

    public static void reportGoogleLogin(String from) {
        EventBuilder ev = EventFactory.create("google_login");
        ev.put("from", from);
        ev.send();
    }

    public static void reportLoginFacebookBtn(String from) {
        EventBuilder ev = EventFactory.create("login_facebook_btn");
        ev.put("from", from);
        ev.send();
    }

    public static void reportFacebookLogin(String from) {
        EventBuilder ev = EventFactory.create("facebook_login");
        ev.put("from", from);
        ev.send();
    }
}
