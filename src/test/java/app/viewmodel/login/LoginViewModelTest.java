/*
 * Covers Facebook sign-in and sign-out through LoginViewModel. The model observes the host
 * activity, login starts LocalLoginActivity for a result, and the test builds that activity from
 * the started intent. Its result is passed to the LoginHandler from ServiceLocator, as the host
 * would pass it. The test then waits for the account server to give the model a profile, checks
 * that UserProfileStore keeps the same session, and checks that logout clears the model, the store
 * and UserMgr. Every activity built is registered through keep so that tearDown can destroy it.
 */
package app.viewmodel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.album.local.UserProfileStore;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginHandler;
import login.session.UserMgr;

import com.facebook.login.LocalLoginActivity;
import com.mobile.indiapp.biz.album.bean.UserProfile;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StoreServer;

/** The user centre's Facebook sign-in (through the sign-in stand-in and the account server), then sign-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller for tearDown and returns it unchanged so it can wrap a build chain
     * inline.
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    /**
     * Skips activities that are already destroyed, so no controller is driven through destroy
     * twice.
     */
    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        destroyActivities();
        server.stop();
    }

    @Test
    public void facebookSignInShowsAndKeepsTheProfileAndSignOutClearsIt() throws Exception {
        Activity activity = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        LoginViewModel model = new LoginViewModel();
        // Observation starts before login, so the profile is still null at this point.
        model.observeLogin(activity);
        assertNull(model.getProfile().getValue());

        model.login(activity);
        // the sign-in screen answers, and the host activity hands its result on
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocalLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        ShadowActivity signIn = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, started.intent)).setup().get());
        Intent result = signIn.getResultIntent();
        // Delivers the sign-in result to the handler with the original request code, which is the
        // hand-off the host activity would make.
        ServiceLocator.get(LoginHandler.class).onActivityResult(started.requestCode, signIn.getResultCode(), result);

        // The profile arrives asynchronously after the account server answers, so the test polls
        // for it.
        NetTestSupport.await(() -> model.getProfile().getValue() != null);
        UserProfile profile = model.getProfile().getValue();
        assertTrue(profile.getNickname().startsWith("Local user"));
        assertNotNull(profile.getSessionId());
        // The profile the model shows and the one kept in UserProfileStore carry the same session
        // id.
        assertEquals(profile.getSessionId(), UserProfileStore.getInstance().getProfile(activity).getSessionId());
        // Loading has dropped back to 0 once the profile is set.
        assertEquals(0, (int) model.getLoading().getValue());

        // logout must clear all three places the sign-in wrote to: the model's profile, the stored
        // profile and UserMgr's user.
        model.logout(activity);
        assertNull(model.getProfile().getValue());
        assertTrue(!UserProfileStore.getInstance().hasProfile(activity));
        assertNull(UserMgr.getInstance().getGameCenterUser());
        model.onCleared();
    }
}
