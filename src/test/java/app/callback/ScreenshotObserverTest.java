/*
 * Checks that a new screenshot opens the share prompt while an app screen is in front. The test
 * fakes the media store with a content provider and starts the observer. It then writes a real
 * PNG, points the fake store at it and announces a change on the external images URI. Running the
 * main looper lets the observer react. The started intent must name the prompt activity and carry
 * the file's path, and the prompt's close button must only work once two seconds have passed.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.update.PortalConfigManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppUninstallActivity;
import com.mobile.indiapp.activity.ScreenshotListenerActivity;
import com.mobile.indiapp.bean.NineNineConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** A screenshot taken while the app is in front opens the share prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotObserverTest {

    /** The activities a test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records each controller the test builds so that tearDown can destroy it, then returns the
     * controller unchanged so calls can be chained.
     */
    private <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> built(
            org.robolectric.android.controller.ActivityController<A> controller) {
        activities.add(controller);
        return controller;
    }

    /** The media store as the observer reads it: the newest image first. */
    public static class Images extends ContentProvider {
        /**
         * Absolute path of the newest image; while it is null, queries return an empty cursor, as
         * a store with no images would.
         */
        String path;
        /**
         * Time the image was added, in seconds; the test fills it from milliseconds divided by
         * 1000, so 5,250 ms becomes 5.
         */
        long added;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from whatever projection the caller asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path != null) {
                // The row is laid out as date first, then path. MatrixCursor rejects a row whose
                // length differs from the column count, so only a two-column projection in that
                // order reads it correctly.
                cursor.addRow(new Object[] {added, path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Destroying every built activity stops an activity from one test carrying into the next.
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            controller.destroy();
        }
    }

    @Test
    public void aNewScreenshotOpensTheSharePrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Process state is set up before any code here reads it.
        ProcessState.initProcess(app.getPackageName());
        // Grants the storage permissions the app checks, so the image path can be read.
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        // the portal config's screenshot switch, as the common config fetched at the start sets it
        NineNineConfigBean portal = new NineNineConfigBean();
        portal.screenshotSwitch = 1;
        // The switch is set directly on the singleton config, standing in for a config fetched
        // from the network.
        PortalConfigManager.getInstance().getPortalConfig().nineNineConfigBean = portal;
        Images images = new Images();
        // Registering the fake under the MediaStore authority routes the observer's resolver
        // queries to the Images instance above.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, images);
        // Puts an app activity in front, since the prompt only opens while the app is in front.
        built(Robolectric.buildActivity(AppUninstallActivity.class).setup());
        // an observer made by an earlier test's start holds that test's main looper
        ScreenshotObserver.instance = null;
        // Starts the observer only after the fake provider, the config and the front activity are
        // in place, so its first reaction sees all of them.
        ScreenshotObserver.start(app);

        File shot = new File(app.getCacheDir(), "Pictures/Screenshots/Screenshot_1.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The store is filled only after the file exists on disk, so a query never returns a path
        // with no file behind it.
        images.path = shot.getAbsolutePath();
        images.added = System.currentTimeMillis() / 1000;
        // A null observer argument notifies every observer registered on the images URI.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Advances the main looper's clock by half a second and runs the tasks that fall due,
        // including any the observer posts with a delay within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Takes the first intent the app started since the test began, which must be the prompt.
        android.content.Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotListenerActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(shot.getAbsolutePath(), prompt.getStringExtra("filePath"));
        // Builds the prompt from the very intent that was started, so it sees the same filePath
        // extra.
        ScreenshotListenerActivity screen = built(Robolectric.buildActivity(ScreenshotListenerActivity.class, prompt).setup()).get();
        // close works once the prompt has been up for two seconds
        screen.findViewById(R.id.close_button).performClick();
        // The first click comes at once and must not close the prompt.
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.close_button).performClick();
        // After the looper clock moves two seconds forward, the same click finishes the prompt.
        assertTrue(screen.isFinishing());
    }
}
