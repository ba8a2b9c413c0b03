package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.album.local.UserProfileStore;
import app.base.core.service.locator.ServiceLocator;
import app.home.list.MenuAdapter;
import app.login2.LoginHandler;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.viewmodel.login.LoginViewModel;

import com.facebook.login.LocalLoginActivity;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AboutActivity;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.activity.SettingActivity;
import com.mobile.indiapp.biz.share.activity.ShareActivity;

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
        signOut();
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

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
        signOut();
        server.stop();
    }

    @Test
    public void menuOpensItsScreensAndTheHeaderShowsTheSignedInUser() throws Exception {
        // the drawer of MainActivity (initViews) holds it in the same way
        ActivityController<FragmentActivity> drawer = keep(Robolectric.buildActivity(FragmentActivity.class)).setup();
        FragmentActivity main = drawer.get();
        UserCenterFragment centre = new UserCenterFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        RecyclerView menu = centre.recyclerView;
        menu.measure(1080, 1920);
        menu.layout(0, 0, 1080, 1920);

        // the store's web entry comes first, with its name, and opens its page
        NetTestSupport.await(() -> centre.adapter.menuItems.get(0).titleResId == -1);
        menu.layout(0, 0, 1080, 1920);
        assertEquals("My Games", ((android.widget.TextView) menu.getChildAt(0).findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals(server.baseUrl() + "/h5/center", clickMenu(main, centre, -1).getStringExtra("url"));
        assertEquals(SettingActivity.class.getName(), clickMenu(main, centre, R.string.menu_settings_text).getComponent().getClassName());
        Intent invite = clickMenu(main, centre, R.string.menu_invite_text);
        assertEquals(ShareActivity.class.getName(), invite.getComponent().getClassName());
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
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocalLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        ShadowActivity signIn = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, started.intent)).setup().get());
        ServiceLocator.get(LoginHandler.class).onActivityResult(started.requestCode, signIn.getResultCode(), signIn.getResultIntent());
        UserCenterFragment shown = centre;
        NetTestSupport.await(() -> shown.nameText.getText().toString().startsWith("Local user"));
        model.onCleared();
        drawer.destroy();
    }

    private static Intent clickMenu(Activity main, UserCenterFragment centre, int title) {
        MenuAdapter adapter = centre.adapter;
        for (int i = 0; i < adapter.menuItems.size(); i++) {
            if (adapter.menuItems.get(i).titleResId == title) {
                MenuAdapter.MenuViewHolder holder = (MenuAdapter.MenuViewHolder) centre.recyclerView.findViewHolderForAdapterPosition(i);
                holder.itemContainer.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The profile cache and the signed-in user are kept by the process; each test starts and ends signed out. */
    private static void signOut() {
        UserProfileStore.getInstance().clearProfile(RuntimeEnvironment.getApplication());
        login.session.UserMgr.getInstance().setGameCenterUser(null);
    }
}
