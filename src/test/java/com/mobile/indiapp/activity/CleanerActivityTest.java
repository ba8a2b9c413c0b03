/*
 * Tests the cleaner screen on files written into Robolectric's external storage. junk writes
 * zero-filled files, and await pumps the main looper in 100 ms steps until a condition holds or 20
 * seconds pass. The first test waits for the scan stage, checks the found total, presses clean and
 * expects every file gone. The second puts a file under the Android/data folder of a package that
 * is not installed and expects that folder among the scan's records.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import app.fragment.CleanerFragment;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;

import com.gamefun.apk2v.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Tools tab's cleaner: the screen scans the storage for junk, and its clean button deletes what was found. */
@RunWith(RobolectricTestRunner.class)
public class CleanerActivityTest {

    /**
     * Null if a test fails before building the activity, hence the check in tearDown.
     */
    private ActivityController<CleanerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Creates missing parent folders, then writes size zero bytes to the path under external
     * storage, replacing any file already there.
     */
    private static File junk(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Each round moves the main looper's clock by 100 ms, running delayed posts, then sleeps 10 ms
     * so background threads advance; the final assertTrue fails the test if time runs out first.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theScreenScansAndCleansTheJunk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        // 200 + 40 + 30 = 270 KiB of junk across the three files.
        File cache = junk("com.example.game/cache/tiles.bin", 200 * 1024);
        File log = junk("com.example.game/logs/run.log", 40 * 1024);
        // a leftover APK in the downloads folder
        File apk = junk("Download/old-game.apk", 30 * 1024);

        controller = Robolectric.buildActivity(CleanerActivity.class).setup();
        CleanerFragment cleaner = (CleanerFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_host);
        // scan finished (stage 2)
        await(() -> cleaner.stage == 2);
        // At least 270 * 1024 = 276480 bytes; >= lets the scan also count other files in storage.
        assertTrue(cleaner.scanResult.total >= 270 * 1024);

        controller.get().findViewById(R.id.button_clean_second).performClick();
        // cleaned (stage 4)
        await(() -> cleaner.stage == 4);

        assertFalse(cache.exists());
        assertFalse(log.exists());
        assertFalse(apk.exists());
    }

    @Test
    public void theScanListsTheDataLeftByAnUninstalledApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        // the folder of a package that is no longer installed
        File leftover = junk("Android/data/com.gone.app/files/leftover.dat", 50 * 1024).getParentFile().getParentFile();

        controller = Robolectric.buildActivity(CleanerActivity.class).setup();
        CleanerFragment cleaner = (CleanerFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_host);
        // >= 2 accepts any stage from the finished scan on.
        await(() -> cleaner.stage >= 2);
        // listed whole (type 6, uninstalled cache)
        assertEquals(leftover.getAbsolutePath(), cleaner.scanResult.records.get(6).get(0).record.path);
    }
}
