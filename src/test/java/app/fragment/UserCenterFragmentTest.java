/*
 * Robolectric tests that host UserCenterFragment in a bare FragmentActivity, as the main screen's
 * drawer does, against a stub store. clickMenu lays the list out, taps a row's container, drains
 * the main looper and returns the intent started. Sign-ins run a local login activity whose result
 * is handed to LoginHandler or to the login page, and the test then waits for the header name. The
 * profile cache and signed-in user outlive a test, so signOut runs before and after each one.
 * Every built activity is kept so tearDown can destroy those still alive.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.album.local.UserProfileStore;
import app.base.core.service.locator.ServiceLocator;
import app.home.list.MenuAdapter;
import app.thirdlogin.ThirdLoginManager;
import app.login2.LoginHandler;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.viewmodel.login.LoginViewModel;

import com.belsanex.login.model.ThirdInfo;
import com.facebook.login.LocalLoginActivity;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AboutActivity;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.activity.SettingActivity;
import com.mobile.indiapp.biz.share.activity.ShareActivity;
import com.prinerel.activity.login.LoginPageActivity;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StoreServer;

/** The user centre of the main screen's drawer: its menu opens settings, invite, about and feedback, and it shows who signed in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        server = NetTestSupport.startServer();
        // Signing out here too means a profile left in the process by earlier tests cannot show in
        // the header.
        signOut();
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller for tearDown and returns it, so a build can be wrapped inline.
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Tests may destroy an activity themselves, as with drawer.destroy(); those are
            // skipped here.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        destroyActivities();
        signOut();
        server.stop();
    }

    @Test
    public void menuOpensItsScreensAndTheHeaderShowsTheSignedInUser() throws Exception {
        // the drawer of MainActivity (initViews) holds it in the same way
        ActivityController<FragmentActivity> drawer = keep(Robolectric.buildActivity(FragmentActivity.class)).setup();
        FragmentActivity main = drawer.get();
        UserCenterFragment centre = new UserCenterFragment();
        // commitNow attaches the fragment at once, so its views and adapter exist on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();

        // the store's web entry comes first, with its name, and opens its page
        NetTestSupport.await(() -> centre.adapter.menuItems.get(0).titleResId == -1);
        // A manual measure and layout make the list create its row views; getChildAt(0) needs a
        // laid-out row.
        centre.recyclerView.measure(1080, 1920);
        centre.recyclerView.layout(0, 0, 1080, 1920);
        assertEquals("My Games", ((android.widget.TextView) centre.recyclerView.getChildAt(0).findViewById(R.id.tv_item_title)).getText().toString());
        // The web entry is picked by titleResId -1 and must open the server's base url followed by
        // /h5/center.
        assertEquals(server.baseUrl() + "/h5/center", clickMenu(main, centre, -1).getStringExtra("url"));
        assertEquals(SettingActivity.class.getName(), clickMenu(main, centre, R.string.menu_settings_text).getComponent().getClassName());
        Intent invite = clickMenu(main, centre, R.string.menu_invite_text);
        assertEquals(ShareActivity.class.getName(), invite.getComponent().getClassName());
        // The invite intent names a share campaign and an entrance, both compared as strings.
        assertEquals("9appsShare_default", invite.getStringExtra(ShareActivity.PARAM_SHARE_ACTIVITY_NAME));
        assertEquals("1", invite.getStringExtra(ShareActivity.PARAM_SHARE_ENTRANCE));
        assertEquals(AboutActivity.class.getName(), clickMenu(main, centre, R.string.menu_about_text).getComponent().getClassName());
        Intent feedback = clickMenu(main, centre, R.string.menu_feedback_text);
        assertEquals(CommonWebViewActivity.class.getName(), feedback.getComponent().getClassName());
        // the help centre is told the client's version and model
        assertTrue(feedback.getStringExtra("url"), feedback.getStringExtra("url").contains("ve="));

        // a Facebook sign-in made anywhere in the app shows in the header
        LoginViewModel model = new LoginViewModel();
        model.observeLogin(main);
        model.login(main);
        // login starts LocalLoginActivity for a result, and Robolectric only records it, so the
        // test builds that activity itself and delivers its result by hand.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocalLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        ShadowActivity signIn = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, started.intent)).setup().get());
        // The result goes to the LoginHandler registered in ServiceLocator, with the request code
        // the login used.
        ServiceLocator.get(LoginHandler.class).onActivityResult(started.requestCode, signIn.getResultCode(), signIn.getResultIntent());
        UserCenterFragment shown = centre;
        NetTestSupport.await(() -> shown.nameText.getText().toString().startsWith("Local user"));
        // The model is cleared and the drawer destroyed here; tearDown then skips the drawer
        // because it is already destroyed.
        model.onCleared();
        drawer.destroy();
    }

    @Test
    public void nameOpensTheLoginPageWhoseSignInAndLogoutShowInTheHeader() throws Exception {
        FragmentActivity main = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        UserCenterFragment centre = new UserCenterFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        // Tapping the name while signed out must open the login page.
        centre.nameText.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), opened.getComponent().getClassName());

        LoginPageActivity page = keep(Robolectric.buildActivity(LoginPageActivity.class, opened)).setup().get();
        page.findViewById(R.id.facebookBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        ShadowActivity signIn = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, started.intent)).setup().get());
        // Robolectric does not hand the result back on its own, so the page receives it through a
        // direct onActivityResult call.
        page.onActivityResult(started.requestCode, signIn.getResultCode(), signIn.getResultIntent());
        NetTestSupport.await(() -> centre.nameText.getText().toString().startsWith("Local user"));

        page.findViewById(R.id.logoutBtn).performClick();
        // the store answers the logout (one still in flight would make the process skip the next logout)
        NetTestSupport.await(() -> !app.thirdlogin.ThirdLoginManager.getInstance().loginReporter.logoutRunning);
        // After logout the header falls back to the log_in text and no stored profile remains.
        assertEquals(main.getString(R.string.log_in), centre.nameText.getText().toString());
        assertFalse(UserProfileStore.getInstance().hasProfile(main));
    }

    @Test
    public void theHeaderShowsTheAccountSignedInSecond() throws Exception {
        ActivityController<FragmentActivity> drawer = keep(Robolectric.buildActivity(FragmentActivity.class)).setup();
        UserCenterFragment centre = new UserCenterFragment();
        drawer.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        // Two google sign-ins in a row: after each one the header must show the newest name, both
        // right away and after a resume that reloads the stored profile.
        for (String name : new String[] {"First user", "Second user"}) {
            ThirdInfo info = new ThirdInfo();
            info.setLoginType("google");
            info.setId(name);
            // info_json is the Base64 of a JSON object without line wraps, e.g.
            // {"displayName":"First user"} for the first round.
            info.setInfo_json(android.util.Base64.encodeToString(("{\"displayName\":\"" + name + "\"}").getBytes(), android.util.Base64.NO_WRAP));
            ThirdLoginManager.getInstance().reportLogin(info);
            NetTestSupport.await(() -> centre.nameText.getText().toString().equals(name));
            // the drawer shows again: onResume reads the stored profile
            drawer.pause().resume();
            assertEquals(name, centre.nameText.getText().toString());
        }
    }

    /**
     * Finds the first row whose titleResId equals title, taps it and returns the next intent
     * started through main; it throws AssertionError when no row matches. A title of -1 picks the
     * web entry.
     */
    private static Intent clickMenu(Activity main, UserCenterFragment centre, int title) {
        MenuAdapter adapter = centre.adapter;
        for (int i = 0; i < adapter.menuItems.size(); i++) {
            if (adapter.menuItems.get(i).titleResId == title) {
                // every row laid out (the window lays the list out again below the header after each click)
                centre.recyclerView.measure(1080, 1920);
                centre.recyclerView.layout(0, 0, 1080, 1920);
                // The holder is looked up by adapter position, which works only because the layout
                // just above has bound every row.
                MenuAdapter.MenuViewHolder holder = (MenuAdapter.MenuViewHolder) centre.recyclerView.findViewHolderForAdapterPosition(i);
                holder.itemContainer.performClick();
                // Runs the main thread's pending tasks, so a start posted by the click is recorded
                // before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                // Reads main's shadow, so only starts made through that activity are seen; it
                // gives null if the tap started nothing.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The profile cache and the signed-in user are kept by the process; each test starts and ends signed out. */
    private static void signOut() {
        // Clears both the cached profile and UserMgr's game centre user, the two places a sign-in
        // stays in the process.
        UserProfileStore.getInstance().clearProfile(RuntimeEnvironment.getApplication());
        login.session.UserMgr.getInstance().setGameCenterUser(null);
    }
}
