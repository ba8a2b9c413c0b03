/*
 * Tests drive the login screen from a plain host Activity that calls LoginActivity.launch, then
 * build each screen from the intent the shadow recorded, as the platform would start it. Each test
 * waits with NetTestSupport.await for state that arrives asynchronously from the server, then
 * checks the signed-in user held by the UserMgr singleton. setUp and tearDown both set that user
 * to null, so no test sees another's sign-in. The StoreServer started per test answers requests
 * and records them, and the tests read the issued code and the bind requests back from it.
 * tearDown destroys the built activities before it stops the server.
 */
package com.belsanex.login.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.login2.ViewIds;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import login.session.UserMgr;

import com.belsanex.login.ui.code.CodeActivity;
import com.facebook.login.LocalLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.belsanex.login.widget.VerifyCodeEt;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StoreServer;

/** The phone sign-in screens: the number asks for a code, the code screen refuses a wrong code and signs in with the sent one; a Facebook user with no phone binds one. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Typed without a country code; the assertions expect it stored as "+91" followed by these
     * digits, the area code the screen shows by default.
     */
    private static final String PHONE = "9123456780";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first, with the application's own package name, before the server starts or any
        // screen is built.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        // Storage permissions are granted on the shadowed application before any activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        // Each test gets its own server; its recorded requests and issued codes feed the
        // assertions, and tearDown stops it.
        server = NetTestSupport.startServer();
        // Starts every test with no user, which the assertNull after a wrong code depends on.
        UserMgr.getInstance().setGameCenterUser(null);
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller for teardown and returns it unchanged, so a call chains as
     * keep(buildActivity(...)).setup().get().
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    /**
     * Activities that are already destroyed are skipped, so each one is taken through pause, stop
     * and destroy at most once.
     */
    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Screens are torn down first, then the user is cleared, then the server stops.
     */
    @After
    public void tearDown() {
        destroyActivities();
        UserMgr.getInstance().setGameCenterUser(null);
        server.stop();
    }

    @Test
    public void phoneNumberGetsACodeThatSignsIn() throws Exception {
        // The host's shadow records the intent that launch starts, and the next line builds
        // LoginActivity from that recorded intent.
        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        LoginActivity.launch(host, false, false, false, "user_center", "");
        LoginActivity login = keep(Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity())).setup().get();
        // areaCodes is filled asynchronously; waiting for it means the form is ready before the
        // number is typed.
        NetTestSupport.await(() -> login.areaCodes != null);
        ((EditText) login.findViewById(ViewIds.login_phone_edit_et)).setText(PHONE);
        // The click sends the code request; the screen then finishes and starts the code page for
        // a result.
        login.findViewById(ViewIds.login_get_code_btn).performClick();

        // Other activities may be started for a result first, so the loop skips them until one has
        // request code 444; if none does, getNextStartedActivityForResult yields null and the test
        // fails there.
        NetTestSupport.await(login::isFinishing);
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        while (opened.requestCode != 444) {
            opened = shadowOf(login).getNextStartedActivityForResult();
        }
        assertEquals(CodeActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(444, opened.requestCode);

        // The code page is built from the exact intent the login screen started.
        CodeActivity page = keep(Robolectric.buildActivity(CodeActivity.class, opened.intent)).setup().get();
        // Takes the phone parameter of the first recorded send_code request and asks the server
        // for the code it issued to that phone; assertNotNull fails if none was issued.
        String sent = server.accounts.issuedCode(server.recorded("/api/accounts/sms/send_code").get(0).params.get("phone"));
        assertNotNull(sent);
        VerifyCodeEt input = page.findViewById(ViewIds.verifyCodeEt);
        // A wrong code: the sent one plus one, wrapped at 10000 and zero-padded to four digits,
        // e.g. "0412" gives "0413" and "9999" gives 10000 % 10000 = 0, "0000".
        input.setText(String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
        // An error text appearing marks the rejection, and the next line checks that no user was
        // signed in by it.
        NetTestSupport.await(() -> ((TextView) page.findViewById(ViewIds.tvErrorTips)).getText().length() > 0);
        assertNull(UserMgr.getInstance().getGameCenterUser());

        // With the right code the page finishes with RESULT_OK and the user carries the full
        // number.
        input.setText(sent);
        NetTestSupport.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("+91" + PHONE, UserMgr.getInstance().getGameCenterUser().getPhone());
    }

    @Test
    public void areaCodeShowsIndiaUntilAnotherCountryIsPicked() throws Exception {
        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        LoginActivity.launch(host, false, false, false, "user_center", "");
        LoginActivity login = keep(Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity())).setup().get();
        NetTestSupport.await(() -> login.areaCodes != null);
        TextView area = login.findViewById(ViewIds.login_phone_area_tv);
        // the config lists India, so no other country is chosen for the user
        assertTrue(area.getText().toString().endsWith("+91"));

        // The click opens areaPopup, whose content view holds the country list.
        area.performClick();
        androidx.recyclerview.widget.RecyclerView list = login.areaPopup.getContentView().findViewById(ViewIds.phone_area_list);
        // Measuring and laying out the list makes it bind rows; without this it has no view holder
        // for position 2.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The label is the entry's name, a space, then its mobile country code, here for the third
        // entry.
        assertEquals(login.areaCodes.get(2).getName() + " " + login.areaCodes.get(2).getMobileCountryCode(), area.getText().toString());
    }

    @Test
    public void googleSignInKeepsTheAccountsNameAndAsksForAPhone() throws Exception {
        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        // The third flag is true here and in the Facebook test, both of which use the social
        // sign-in buttons.
        LoginActivity.launch(host, false, false, true, "user_center", "");
        LoginActivity login = keep(Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity())).setup().get();
        login.findViewById(ViewIds.login_btn_with_google_btn).performClick();
        // The sign-in intent started for a result is run in LocalSignInActivity, and its result
        // code and intent go back to onActivityResult under the original request code.
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        ShadowActivity local = shadowOf(keep(Robolectric.buildActivity(LocalSignInActivity.class, google.intent)).setup().get());
        login.onActivityResult(google.requestCode, local.getResultCode(), local.getResultIntent());

        NetTestSupport.await(login::isFinishing);
        // Signed in without a phone, the screen restarts itself with the bind_phone extra set.
        assertTrue(shadowOf(login).getNextStartedActivity().getBooleanExtra("bind_phone", false));
        // The nickname must equal the display name read from the same result intent.
        assertEquals(GoogleSignIn.getSignedInAccountFromIntent(local.getResultIntent()).getResult().getDisplayName(),
                UserMgr.getInstance().getGameCenterUser().getNickName());
    }

    @Test
    public void facebookUserWithoutAPhoneBindsOne() throws Exception {
        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        LoginActivity.launch(host, false, false, true, "user_center", "");
        LoginActivity login = keep(Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity())).setup().get();
        login.findViewById(ViewIds.login_btn_with_facebook_btn).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        // Same round trip as the Google test: the started intent runs in LocalLoginActivity and
        // its result is fed back.
        ShadowActivity local = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, facebook.intent)).setup().get());
        login.onActivityResult(facebook.requestCode, local.getResultCode(), local.getResultIntent());

        // signed in with no phone: the screen opens again in bind mode
        NetTestSupport.await(login::isFinishing);
        Intent again = shadowOf(login).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("bind_phone", false));
        // The bind screen is built from the restart intent, so it carries bind_phone.
        LoginActivity bind = keep(Robolectric.buildActivity(LoginActivity.class, again)).setup().get();
        ((EditText) bind.findViewById(ViewIds.login_phone_edit_et)).setText(PHONE);
        bind.findViewById(ViewIds.login_get_code_btn).performClick();
        NetTestSupport.await(bind::isFinishing);
        ShadowActivity.IntentForResult opened = shadowOf(bind).getNextStartedActivityForResult();
        // Request code 444 again marks the code page among the activities started for a result.
        while (opened.requestCode != 444) {
            opened = shadowOf(bind).getNextStartedActivityForResult();
        }
        CodeActivity page = keep(Robolectric.buildActivity(CodeActivity.class, opened.intent)).setup().get();
        ((VerifyCodeEt) page.findViewById(ViewIds.verifyCodeEt)).setText(server.accounts.issuedCode("+91" + PHONE));
        NetTestSupport.await(page::isFinishing);
        // Exactly one bind_phone request is expected; the final check is that the phone reached
        // the signed-in user.
        assertEquals(1, server.recorded("/api/accounts/account/bind_phone").size());
        assertEquals("+91" + PHONE, UserMgr.getInstance().getGameCenterUser().getPhone());
    }
}
