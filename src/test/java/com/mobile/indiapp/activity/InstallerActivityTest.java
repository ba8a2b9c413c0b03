/*
 * Opens InstallerActivity with a file: URI to a package on mounted external storage and checks the
 * ApkInstallFragment it shows. First it checks the package name parsed from the file. Then, once
 * the result layout turns visible after the store server answers, it checks the result code. One
 * test copies the build's own resource package; the other writes the bytes the server's catalogue
 * holds for one entry. setUp starts the server, grants storage permissions and marks storage as
 * mounted. tearDown winds down the page if one was built and stops the server.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import app.fragment.ApkInstallFragment;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.Catalogue;
import stubs.server.StoreServer;

/** The installer check page reads an APK file, asks the store about it and shows the verdict. */
@RunWith(RobolectricTestRunner.class)
public class InstallerActivityTest {

    private StoreServer server;
    /**
     * Set only by tests that get as far as building the page, so tearDown checks it for null.
     */
    private ActivityController<InstallerActivity> page;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        // The package files are written to external storage, which must read as mounted for the
        // page to open them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        server.stop();
    }

    /** A real package file: the build's compiled package of this app (manifest and resources). */
    private static File packageFile() throws Exception {
        Properties config = new Properties();
        // Robolectric's test_config.properties on the classpath gives the resource package's path
        // under android_resource_apk. That file is copied to external storage as store.apk,
        // replacing a copy left by an earlier run.
        try (InputStream in = InstallerActivityTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(Environment.getExternalStorageDirectory(), "store.apk");
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    @Test
    public void aPackageTheStoreDoesNotHoldIsShownAsNotIncluded() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InstallerActivity.class)
                .setDataAndType(Uri.fromFile(packageFile()), "application/vnd.android.package-archive");
        page = Robolectric.buildActivity(InstallerActivity.class, open).setup();
        // currentFragment is read right after setup, by which point the fragment has already
        // parsed the file named in the intent.
        ApkInstallFragment check = (ApkInstallFragment) page.get().currentFragment;
        // The copied package is this app's own build, so its parsed name equals the running
        // application's package name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), check.mApkInfo.packageName);

        // The verdict is set only after the store replies, so waiting for the result layout keeps
        // the code from being read too early.
        NetTestSupport.await(() -> check.resultLayout.getVisibility() == View.VISIBLE);
        // Code 10 is what this package must yield, and the title must then be non-empty.
        assertEquals(10, check.checkResultCode);
        assertTrue(check.titleText.getText().length() > 0);
    }

    @Test
    public void aPackageTheStoreHoldsIsCheckedAgainstItsEntry() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "quicknotes.apk");
        // Catalogue.fileBytes gives the bytes the server holds for entry 1001, so the file on
        // storage is the one the store lists.
        Files.write(apk.toPath(), Catalogue.fileBytes(server.catalogue.byId(1001)));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InstallerActivity.class)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        page = Robolectric.buildActivity(InstallerActivity.class, open).setup();
        ApkInstallFragment check = (ApkInstallFragment) page.get().currentFragment;
        // The fragment must read the package name from the written bytes themselves.
        assertEquals("com.example.quicknotes", check.mApkInfo.packageName);

        NetTestSupport.await(() -> check.resultLayout.getVisibility() == View.VISIBLE);
        // included, and below the 5 MiB under which the check does not take a file as verified
        assertEquals(5, check.checkResultCode);
    }
}
