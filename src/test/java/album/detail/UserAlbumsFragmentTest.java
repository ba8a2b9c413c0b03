/*
 * Exercises the user's album list in AlbumCommonActivity under Robolectric with a local test
 * server. Each test signs in through signIn, creates albums either with CreateAlbumRequest or
 * through the editor screen, then opens the TYPE_MY screen and reads its RecyclerView through
 * rows. rows forces a measure and layout so the adapter binds its rows; collect then walks the
 * view tree and gathers each row's edit_view whose tag is the bound AppAlbum, so a test can both
 * click a row's options and read its album. Drafts are checked in DraftStore, and server-side
 * deletes against the requests the server recorded.
 */
package album.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.album.local.DraftStore;
import app.album.local.UserProfileStore;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginHandler;
import app.message.helper.ProcessState;
import app.net.BaseRequest;
import app.permission.PermissionHelper;
import app.ugc.album.request.CreateAlbumRequest;
import app.viewmodel.login.LoginViewModel;

import com.facebook.login.LocalLoginActivity;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StoreServer;

/**
 * My albums: an album left unfinished is kept as a draft and listed before the published one; both can be deleted; an
 * edited album keeps its row.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAlbumsFragmentTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        // Granted before any activity is built, so screens that check
        // PermissionHelper.storagePermissions find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        server = NetTestSupport.startServer();
        // An earlier test in the same process may have left a profile behind, so each test starts
        // from signed out.
        signOut();
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller for tearDown and hands it back unchanged, so setup().get() can chain
     * on it.
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Activities already destroyed are skipped; the rest go through pause, stop and
            // destroy in that order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        // Activities are taken down while the sign-in state and the server still exist; only then
        // is the user signed out and the server stopped.
        destroyActivities();
        signOut();
        server.stop();
    }

    @Test
    public void draftIsKeptAndListedAndBothAlbumsCanBeDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        signIn(host);
        AtomicReference<Object> created = new AtomicReference<>();
        CreateAlbumRequest.create(UserProfileStore.getInstance().getProfile(app).getSessionId(), "Published", "Done",
                new ArrayList<AppInfo>(), into(created)).send();
        // Waits until the result is an AppAlbum; a failure stores an exception, which never
        // satisfies this check.
        NetTestSupport.await(() -> created.get() instanceof AppAlbum);

        // leaving the create screen with a title saves a draft
        Intent create = new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_EDIT_ALBUM);
        // TYPE_EDIT_ALBUM with no album in the intent opens the editor on a new, empty album.
        Activity editor = keep(Robolectric.buildActivity(AlbumCommonActivity.class, create)).setup().get();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Unfinished");
        // Leaving with a title set brings up a confirmation dialog; the assertions below show its
        // negative button finishes the editor and keeps the title as a draft.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_neg_btn).performClick();
        assertTrue(editor.isFinishing());
        // Reads the first stored draft.
        assertEquals("Unfinished", DraftStore.getInstance().loadDrafts(app).get(0).title);

        Activity mine = keep(Robolectric.buildActivity(AlbumCommonActivity.class,
                new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_MY))).setup().get();
        RecyclerView list = mine.findViewById(R.id.list_view);
        // Two rows are expected, the local draft and the published album, with the draft first.
        NetTestSupport.await(() -> rows(list).size() == 2);
        assertTrue(((AppAlbum) rows(list).get(0).getTag()).isDraft);
        assertEquals("Published", ((AppAlbum) rows(list).get(1).getTag()).title);

        // delete the published album on the server, then the draft
        rows(list).get(1).performClick();
        View option = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        option.findViewById(R.id.delete_txt_view).performClick();
        // The published row goes only after the server answers, so the test waits for one row to
        // remain.
        NetTestSupport.await(() -> rows(list).size() == 1);
        // The album id sent in the first recorded delete request must be the id of the album
        // created above.
        assertEquals(String.valueOf(((AppAlbum) created.get()).id), server.recorded("/ugc/album/delete").get(0).params.get("albumId"));
        // Only the draft row is left. The draft store is checked right after the click with no
        // wait, so deleting a draft empties the store at once.
        rows(list).get(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete_txt_view).performClick();
        assertTrue(DraftStore.getInstance().loadDrafts(app).isEmpty());
    }

    @Test
    public void editedAlbumKeepsItsOneRowWithTheNewTitle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        signIn(host);
        // an installed app: the editor lists only the album's apps that are on the device
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        // The package is registered on the package manager's shadow, so the editor treats it as
        // installed.
        installed.packageName = "com.example.quicknotes";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The album's one app is built from the installed package's info.
        AppInfo notes = new AppInfo(installed);
        AtomicReference<Object> created = new AtomicReference<>();
        CreateAlbumRequest.create(UserProfileStore.getInstance().getProfile(app).getSessionId(), "Notes", "Apps to keep notes",
                java.util.Collections.singletonList(notes), into(created)).send();
        NetTestSupport.await(() -> created.get() instanceof AppAlbum);
        Activity mine = keep(Robolectric.buildActivity(AlbumCommonActivity.class,
                new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_MY))).setup().get();
        RecyclerView list = mine.findViewById(R.id.list_view);
        // The list is read only after the created album shows as its single row.
        NetTestSupport.await(() -> rows(list).size() == 1);

        // edit it from its row's options: the editor loads it, takes a new title and sends the update
        rows(list).get(0).performClick();
        // The edit option starts the editor through an intent recorded on the list activity's
        // shadow. Robolectric does not launch it, so the next line builds the editor from that
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edit_txt_view).performClick();
        Activity editor = keep(Robolectric.buildActivity(AlbumCommonActivity.class, shadowOf(mine).getNextStartedActivity())).setup().get();
        EditText title = editor.findViewById(R.id.title_edit);
        // The new title is typed only after the loaded title appears, so the load cannot replace
        // it.
        NetTestSupport.await(() -> "Notes".equals(title.getText().toString()));
        title.setText("Notes and lists");
        editor.findViewById(R.id.submit_btn).performClick();
        // Submitting sends the update; the editor finishes once it is done.
        NetTestSupport.await(editor::isFinishing);

        // After the edit the list still has one row, so the album's row is updated in place rather
        // than added anew.
        assertEquals(1, rows(list).size());
        assertEquals("Notes and lists", ((AppAlbum) rows(list).get(0).getTag()).title);
    }

    @Test
    public void draftReopenedFromMyAlbumsKeepsItsApps() throws Exception {
        Activity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        signIn(host);
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.quicknotes";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Installed through the host's package manager, which shares the application's package
        // manager shadow.
        shadowOf(host.getPackageManager()).installPackage(installed);

        // an app picked with no description of its own, then the editor left with "Save"
        Intent create = new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_EDIT_ALBUM);
        FragmentActivity editor = (FragmentActivity) keep(Robolectric.buildActivity(AlbumCommonActivity.class, create)).setup().get();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Later");
        ((CreateAlbumFragment) editor.getSupportFragmentManager().getFragments().get(0))
                .onAppsSelected(new ArrayList<>(java.util.Collections.singletonList(new AppInfo(installed))));
        editor.onBackPressed();
        // The same negative button as above leaves the editor and saves the title and picked app
        // as a draft.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_neg_btn).performClick();

        Activity mine = keep(Robolectric.buildActivity(AlbumCommonActivity.class,
                new Intent(host, AlbumCommonActivity.class).putExtra("key_type", AlbumCommonActivity.TYPE_MY))).setup().get();
        RecyclerView list = mine.findViewById(R.id.list_view);
        NetTestSupport.await(() -> rows(list).size() == 1);
        // With a single row, the first cover_view in the list belongs to the draft; clicking it
        // starts the editor for that draft.
        list.findViewById(R.id.cover_view).performClick();
        FragmentActivity reopened = (FragmentActivity) keep(Robolectric.buildActivity(AlbumCommonActivity.class,
                shadowOf(mine).getNextStartedActivity())).setup().get();
        // The reopened editor's first fragment is the CreateAlbumFragment, whose fields are read
        // directly.
        CreateAlbumFragment draft = (CreateAlbumFragment) reopened.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Later", draft.titleEdit.getText().toString());
        assertEquals(1, draft.selectedApps.size());
        // The restored title and app leave the submit button enabled.
        assertTrue(draft.submitButton.isEnabled());
    }

    /**
     * Same flow as a real sign-in: the view model starts the sign-in activity for a result, the
     * test runs it and passes its result to LoginHandler.
     */
    private void signIn(Activity host) throws Exception {
        LoginViewModel model = new LoginViewModel();
        model.observeLogin(host);
        model.login(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ShadowActivity signIn = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, started.intent)).setup().get());
        ServiceLocator.get(LoginHandler.class).onActivityResult(started.requestCode, signIn.getResultCode(), signIn.getResultIntent());
        // Sign-in ends only once a profile is stored, so callers can read the session id right
        // away.
        NetTestSupport.await(() -> UserProfileStore.getInstance().hasProfile(host));
        // The model is released once sign-in is done.
        model.onCleared();
    }

    /**
     * Success and failure write into the same reference; callers that check for AppAlbum keep
     * waiting on a failure.
     */
    private static BaseRequest.Callback<Object> into(AtomicReference<Object> result) {
        return new BaseRequest.Callback<Object>() {
            @Override
            public void onResponseSuccess(Object obj, Object requestId, boolean fromCache) {
                result.set(obj);
            }

            @Override
            public void onResponseFailure(Exception exception, Object requestId) {
                result.set(exception);
            }
        };
    }

    /** The rows' option buttons (edit_view), in list order, once laid out. */
    private static List<View> rows(RecyclerView list) {
        // An exact 1080 by 4000 measure and layout make the RecyclerView create and bind views for
        // its rows; rows that would fall below that height are not laid out and so are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> found = new ArrayList<>();
        collect(list, found);
        return found;
    }

    /**
     * Walks the tree depth first in child order, adding each match before its children.
     */
    private static void collect(View view, List<View> into) {
        // A view needs both the edit_view id and an AppAlbum tag, so edit_view views not bound to
        // an album are skipped.
        if (view.getId() == R.id.edit_view && view.getTag() instanceof AppAlbum) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The profile cache and the signed-in user are kept by the process; each test starts and ends signed out. */
    private static void signOut() {
        // Clears both the stored profile and the signed-in user, which live on past a single test.
        UserProfileStore.getInstance().clearProfile(RuntimeEnvironment.getApplication());
        login.session.UserMgr.getInstance().setGameCenterUser(null);
    }
}
