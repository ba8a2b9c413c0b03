package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.util2.ShortcutHelper;

import com.mobile.indiapp.installmonitor.InstallMonitorActivity;

import java.io.File;
import java.nio.file.Files;

import network.NetTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StoreServer;

/** A desktop shortcut of a downloaded app installs its file, or opens the main screen once the file is gone. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutHandlerActivityTest {

    @Before
    public void setUp() {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
    }

    private static Intent tap(File apk) {
        // the shortcut the download of a recommended app pins, as the launcher starts it
        assertTrue(ShortcutHelper.createShortcut(RuntimeEnvironment.getApplication(), "Video Call",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "com.example.videocall", apk.getPath()));
        Intent shortcut = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts()
                .stream().filter(s -> "Video Call".contentEquals(s.getShortLabel())).findFirst().get().getIntent();
        ShortCutHandlerActivity activity = Robolectric.buildActivity(ShortCutHandlerActivity.class, shortcut).setup().get();
        assertTrue(activity.isFinishing());
        // the screen it opened (the install step also starts the system installer's check, which names none)
        Intent opened = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened = i.getComponent() != null ? i : opened;
        }
        return opened;
    }

    @Test
    public void theDownloadedFileGoesToTheInstallerAndAMissingOneToTheMainScreen() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "videocall.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        Intent install = tap(apk);
        assertEquals(InstallMonitorActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(Uri.fromFile(apk), install.getData());

        apk.delete();
        Intent main = tap(apk);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the main screen says which app's file is gone
        StoreServer server = NetTestSupport.startServer();
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Video Call"));
            screen.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
