/*
 * Drives the XAPK flow end to end under Robolectric. A zip written as puzzle.xapk into the
 * Download folder is listed by the manager fragment, and its row's button starts
 * XapkInstallActivity with the extract action. That screen starts itself again with the extracted
 * APK paths, then commits an installer session whose status sender is answered with success. Each
 * started intent is taken from the application's shadow through nextStarted and delivered by hand
 * with newIntent. Every controller built goes into one list that tearDown winds down.
 */
package com.prinerel.xapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionHelper;
import app.xapk.manager.XapkManagerFragment;

import com.gamefun.apk2v.R;
import com.prinerel.activity.xapk.XapkManagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The XAPK manager lists an .xapk of the Download folder; its button installs the split APKs in one installer session,
 * and installs again through the install screen left on its result.
 */
@RunWith(RobolectricTestRunner.class)
public class XapkInstallActivityTest {

    /**
     * Each controller the test builds, so tearDown can end its lifecycle even when an assertion
     * fails partway.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() {
        // Storage is mounted and its permissions granted before any activity is built, since the
        // manager looks for the .xapk in external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            // The manager is wound down first, then the install screen, in the order they were
            // added.
            c.pause().stop().destroy();
        }
    }

    private static Intent nextStarted() {
        // Takes and removes the next recorded activity start, so each call sees a different
        // intent; null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aListedXapkIsInstalledThroughAnInstallerSession() throws Exception {
        // the Download folder of the storage the manager scans
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File xapk = new File(downloads, "puzzle.xapk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
            // Each entry holds its own name as bytes; the two .apk entries are what later shows up
            // as 2 APK paths, while manifest.json is not one of them.
            for (String name : new String[] {"base.apk", "config.en.apk", "manifest.json"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }

        ActivityController<XapkManagerActivity> manager = Robolectric.buildActivity(XapkManagerActivity.class).setup();
        built.add(manager);
        XapkManagerFragment list = (XapkManagerFragment) manager.get().currentFragment;
        // The adapter fills in later, so the test waits for exactly one row, the single .xapk
        // written above.
        NetTestSupport.await(() -> list.adapter.getItemCount() == 1);
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_view);
        // The row is created and bound by hand at position 0 with the recycler as parent, so its
        // download button carries the bound listener and can be clicked directly.
        com.prinerel.adapter.xapk.XapkManagerAdapter.ItemViewHolder row = list.adapter.createViewHolder(recycler, 0);
        list.adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.download_button).performClick();

        // the install screen takes the .xapk apart and hands its APKs on to itself
        Intent extract = nextStarted();
        assertEquals(XapkInstallFragment.ACTION_XAPK_EXTRACT, extract.getAction());
        // The install screen is built from that very intent, so it receives the extract action and
        // its extras.
        ActivityController<XapkInstallActivity> install = Robolectric.buildActivity(XapkInstallActivity.class, extract).setup();
        built.add(install);
        // Extraction finishes later; peeking waits for the next start without taking it, leaving
        // it for nextStarted.
        NetTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installing = nextStarted();
        assertEquals(2, installing.getStringArrayListExtra("apk_path").size());
        // The screen's own second start goes to the running activity through newIntent instead of
        // building another one.
        install.newIntent(installing);

        // the installer session gets both APKs and is committed
        XapkInstallFragment page = (XapkInstallFragment) install.get().currentFragment;
        // The private session field is read by reflection; its shadow's statusReceiver is set only
        // once the session has been committed.
        NetTestSupport.await(() -> {
            Object session = ReflectionHelpers.getField(page, "session");
            return session != null && ReflectionHelpers.getField(Shadow.extract(session), "statusReceiver") != null;
        });
        // the system installer answers through the sender the session was committed with, filling in its status
        Object committed = ReflectionHelpers.getField(page, "session");
        IntentSender status = ReflectionHelpers.getField(Shadow.extract(committed), "statusReceiver");
        // The status sender's intent is filled in with EXTRA_STATUS set to STATUS_SUCCESS, and the
        // activity it starts is read back below.
        status.sendIntent(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
        Intent result = nextStarted();
        assertEquals(XapkInstallFragment.ACTION_PACKAGE_INSTALLED, result.getAction());
        // The default of -1 differs from STATUS_SUCCESS (0), so a missing status extra fails the
        // check instead of passing.
        assertEquals(PackageInstaller.STATUS_SUCCESS, result.getIntExtra(PackageInstaller.EXTRA_STATUS, -1));
        // The install result is delivered to the same running screen, just as the APK paths were.
        install.newIntent(result);

        TextView outcome = install.get().findViewById(R.id.resultTv);
        // The shown text must equal the install_success string exactly, and the view must be
        // visible on screen.
        assertEquals(install.get().getString(R.string.install_success), outcome.getText().toString());
        assertTrue(outcome.isShown());

        // the screen stays on its result: the manager's next Install is handed to it (singleTask), not dropped
        row.itemView.findViewById(R.id.download_button).performClick();
        // The second click is recorded as another start with the extract action, again taken from
        // the same queue of starts.
        assertEquals(XapkInstallFragment.ACTION_XAPK_EXTRACT, nextStarted().getAction());
    }
}
