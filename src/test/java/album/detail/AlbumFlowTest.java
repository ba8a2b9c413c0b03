/*
 * Runs album flows through real activities against a local test server, checking both the screens
 * and the requests the server recorded. setUp initialises the process state, grants storage
 * permissions, starts the server and signs out. keep registers each built controller so tearDown
 * can pause, stop and destroy those still alive, then sign out and stop the server. signIn drives
 * the login view model through LocalLoginActivity and hands its result to LoginHandler. install
 * registers a package with the shadow package manager and tells PackageManagerHelper about it.
 * layout gives a view a fixed 1080 by 1920 size so RecyclerViews bind their rows before items are
 * looked up or clicked.
 */
package album.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.album.adapter.AppCheckAdapter;
import app.album.local.PublishStatusStore;
import app.album.local.UserProfileStore;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginHandler;
import app.message.helper.ProcessState;
import app.net.BaseRequest;
import app.permission.PermissionHelper;
import app.thirdlogin.ThirdLoginManager;
import app.ugc.album.request.CreateAlbumRequest;
import app.update.PackageManagerHelper;
import app.viewmodel.login.LoginViewModel;
import link.router.LinkIntents;

import com.belsanex.login.model.ThirdInfo;
import com.facebook.login.LocalLoginActivity;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.biz.album.activity.AlbumDetailActivity;
import com.mobile.indiapp.biz.album.activity.PopAlbumsActivity;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.AppInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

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

/**
 * Albums against the album stand-in: a signed-in user picks an installed app and publishes an album, which then
 * shows in the popular list, opens in detail where it can be liked, and is listed in the user's own albums; the
 * nineapps://PublishAlbum link opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumFlowTest {

    private static final String PKG = "com.example.quicknotes";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Process state is set from the application's package name before the server starts or any
        // activity is built.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        server = NetTestSupport.startServer();
        // Signing out here as well as in tearDown means no test starts with a user left by an
        // earlier one.
        signOut();
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Returns the same controller, so a test can chain setup() onto it after registering it.
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Activities already destroyed are skipped, so only live ones go through pause, stop
            // and destroy.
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
    public void publishedAlbumIsListedOpenedLikedAndShownAmongMyAlbums() throws Exception {
        Activity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        signIn(host);
        install(PKG);
        // The picker later lists exactly one app, so the test waits until the sync has put PKG
        // among the published packages.
        PublishStatusStore.getInstance().syncIfNeeded(host);
        NetTestSupport.await(() -> PublishStatusStore.getInstance().loadPublishedPackages(host).contains(PKG));

        // create: title and description, then the app picker
        Intent create = new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_EDIT_ALBUM);
        Activity editor = keep(Robolectric.buildActivity(AlbumCommonActivity.class, create)).setup().get();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Notes and more");
        ((EditText) editor.findViewById(R.id.desc_edit)).setText("Apps to keep notes");
        // The editor's list is laid out before the add button is clicked.
        layout(editor.findViewById(R.id.recycler_view_new));
        editor.findViewById(R.id.add_app_btn).performClick();
        // The add button only records the picker intent, so the picker is built from it here.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        Activity picker = keep(Robolectric.buildActivity(AlbumCommonActivity.class, pick)).setup().get();
        RecyclerView apps = picker.findViewById(R.id.list_view);
        layout(apps);
        // PKG is the only installed, published app, hence a single row.
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Confirming the checked row must finish the picker.
        picker.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());

        editor.findViewById(R.id.submit_btn).performClick();
        // Submitting sends the create request and finishes the editor; the first recorded create
        // request must carry the typed title.
        NetTestSupport.await(editor::isFinishing);
        assertEquals("Notes and more", server.recorded("/ugc/album/create").get(0).params.get("title"));

        // the popular list
        Activity popular = keep(Robolectric.buildActivity(PopAlbumsActivity.class)).setup().get();
        AlbumListFragment list = (AlbumListFragment) ((FragmentActivity) popular).getSupportFragmentManager().getFragments().get(0);
        // The popular list fills albumItems asynchronously. Once it holds the one album, that
        // album's id is read by casting the item to AlbumInfo.
        NetTestSupport.await(() -> list.albumItems != null && list.albumItems.size() == 1);
        int albumId = ((com.mobile.indiapp.biz.album.bean.AlbumHomeData.AlbumInfo) list.albumItems.get(0)).id;
        layout(list.listView);

        // detail: like it
        Activity detail = keep(Robolectric.buildActivity(AlbumDetailActivity.class,
                new Intent(host, AlbumDetailActivity.class).putExtra("album_id", albumId))).setup().get();
        // the owner's bar once the detail has come back: like, download all and edit, with edit where others have comment
        NetTestSupport.await(() -> detail.findViewById(R.id.like).isShown() && detail.findViewById(R.id.edit).isShown());
        // The owner's bar is checked below: share stays hidden for the owner, while the other
        // user's test clicks it to comment.
        layout(detail.findViewById(R.id.common_list));
        assertFalse(detail.findViewById(R.id.share).isShown());
        detail.findViewById(R.id.like).performClick();
        NetTestSupport.await(() -> !server.recorded("/ugc/album/like").isEmpty());
        // The first like request must carry status "1".
        assertEquals("1", server.recorded("/ugc/album/like").get(0).params.get("status"));

        // my albums
        Activity mine = keep(Robolectric.buildActivity(AlbumCommonActivity.class,
                new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_MY))).setup().get();
        NetTestSupport.await(() -> !server.recorded("/ugc/user/albums").isEmpty());
        RecyclerView myList = mine.findViewById(R.id.list_view);
        // The check is only that the list grows past two items once the user's albums request has
        // been made.
        NetTestSupport.await(() -> myList.getAdapter().getItemCount() > 2);
    }

    @Test
    public void publishAlbumLinkOpensTheEditorOnceSignedIn() throws Exception {
        FragmentActivity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        // signed out, the link asks for a login instead
        assertTrue(LinkIntents.startViewIntent(host, "nineapps://PublishAlbum", null));
        // startViewIntent still returns true while signed out, but no activity is started.
        assertNull(shadowOf(host).getNextStartedActivity());

        signIn(host);
        assertTrue(LinkIntents.startViewIntent(host, "nineapps://PublishAlbum", null));
        Intent link = shadowOf(host).getNextStartedActivity();
        // The link intent is resolved through the package manager to check which activity it
        // reaches.
        assertEquals(AlbumCommonActivity.class.getName(), host.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        FragmentActivity editor = keep(Robolectric.buildActivity(AlbumCommonActivity.class, link)).setup().get();
        // The editor opened by the link shows CreateAlbumFragment as its first fragment.
        assertTrue(editor.getSupportFragmentManager().getFragments().get(0) instanceof CreateAlbumFragment);
    }

    @Test
    public void anotherUserSignedInAfterLogoutCommentsOnTheAlbum() throws Exception {
        FragmentActivity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        signIn(host);
        AtomicReference<Object> created = new AtomicReference<>();
        // The album is created straight through the request with the signed-in profile's session
        // id. The callback stores either the album or the exception so the wait ends on both; a
        // stored exception makes the later cast to AppAlbum throw.
        CreateAlbumRequest.create(UserProfileStore.getInstance().getProfile(host).getSessionId(), "Games", "Quick games",
                new ArrayList<AppInfo>(), new BaseRequest.Callback<Object>() {
                    @Override
                    public void onResponseSuccess(Object album, Object requestId, boolean fromCache) {
                        created.set(album);
                    }

                    @Override
                    public void onResponseFailure(Exception e, Object requestId) {
                        created.set(e);
                    }
                }).send();
        NetTestSupport.await(() -> created.get() != null);

        // the login page's logout, then another account signs in
        LoginViewModel model = new LoginViewModel();
        // The logout observes the model on the host first, as signIn does.
        model.observeLogin(host);
        model.logout(host);
        // The second account is reported as a google login whose info_json is Base64 of a JSON
        // display name; the wait ends once a profile exists again.
        ThirdInfo other = new ThirdInfo();
        other.setLoginType("google");
        other.setId("second");
        other.setInfo_json(android.util.Base64.encodeToString("{\"displayName\":\"Second user\"}".getBytes(), android.util.Base64.NO_WRAP));
        ThirdLoginManager.getInstance().reportLogin(other);
        NetTestSupport.await(() -> UserProfileStore.getInstance().hasProfile(host));
        model.onCleared();

        Activity detail = keep(Robolectric.buildActivity(AlbumDetailActivity.class,
                new Intent(host, AlbumDetailActivity.class).putExtra("album_id", ((AppAlbum) created.get()).id))).setup().get();
        // The non-owner sees share and not edit; share opens the comment dialog.
        NetTestSupport.await(() -> detail.findViewById(R.id.share).isShown());
        assertFalse(detail.findViewById(R.id.edit).isShown());
        detail.findViewById(R.id.share).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_comment)).setText("Nice picks");
        dialog.findViewById(R.id.button_submit).performClick();
        // The comment is counted once the detail's count text reads "1".
        NetTestSupport.await(() -> "1".equals(((TextView) detail.findViewById(R.id.comment_count)).getText().toString()));
    }

    private void signIn(Activity activity) throws Exception {
        LoginViewModel model = new LoginViewModel();
        model.observeLogin(activity);
        model.login(activity);
        // login starts an activity for result. Its request code, plus the result code and intent
        // LocalLoginActivity set during setup, are passed to LoginHandler the way the platform
        // would deliver them.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity signIn = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, started.intent)).setup().get());
        ServiceLocator.get(LoginHandler.class).onActivityResult(started.requestCode, signIn.getResultCode(), signIn.getResultIntent());
        NetTestSupport.await(() -> UserProfileStore.getInstance().hasProfile(activity));
        model.onCleared();
    }

    @Test
    public void theAppPickerKeepsTheSyncedAppsWhenAnotherIsInstalled() throws Exception {
        Activity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        install(PKG);
        PublishStatusStore.getInstance().syncIfNeeded(host);
        NetTestSupport.await(() -> PublishStatusStore.getInstance().loadPublishedPackages(host).contains(PKG));
        // the install checks its own package alone
        install("com.example.weathernow");
        // The second install is checked on its own; the picker must then show both packages, so
        // PKG was kept.
        NetTestSupport.await(() -> PublishStatusStore.getInstance().loadPublishedPackages(host).contains("com.example.weathernow"));

        Intent pick = new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_APP);
        RecyclerView apps = keep(Robolectric.buildActivity(AlbumCommonActivity.class, pick)).setup().get().findViewById(R.id.list_view);
        layout(apps);
        assertEquals(2, apps.getAdapter().getItemCount());
    }

    @Test
    public void theAppPickerListsTheInstalledAppsWhenNoneIsPublished() throws Exception {
        Activity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        // not in the store's catalogue, so its check keeps the published list empty
        install("com.example.homebrew");

        Intent pick = new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_APP);
        RecyclerView apps = keep(Robolectric.buildActivity(AlbumCommonActivity.class, pick)).setup().get().findViewById(R.id.list_view);
        layout(apps);
        boolean listed = false;
        // Membership in the picker's full app list is checked rather than the row count.
        for (AppInfo app : ((AppCheckAdapter) apps.getAdapter()).pickerView.allApps) {
            listed |= "com.example.homebrew".equals(app.getPackageName());
        }
        assertTrue(listed);
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Every package installed here gets the label "Quick Notes", whatever its package name.
        info.applicationInfo.name = "Quick Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        PackageManagerHelper.getInstance().onPackageAdded(RuntimeEnvironment.getApplication(), pkg);
    }

    private static void layout(View view) {
        // Both sizes are EXACTLY, so the view takes 1080 by 1920 whatever its layout params ask
        // for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The profile cache and the signed-in user are kept by the process; each test starts and ends signed out. */
    private static void signOut() {
        // Both the cached profile and the game center user are cleared.
        UserProfileStore.getInstance().clearProfile(RuntimeEnvironment.getApplication());
        login.session.UserMgr.getInstance().setGameCenterUser(null);
    }
}
