/*
 * Registers the package change receiver, installs a package in the shadow package manager and
 * sends a PACKAGE_ADDED broadcast for it. The package must be missing from the helper's installed
 * list before the broadcast and present after the main looper has run.
 */
package com.mobile.indiapp.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import app.update.PackageManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app installed after the start's installed-app scan joins the app's list of installed apps when its broadcast comes. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    @Test
    public void anInstalledAppJoinsTheInstalledList() {
        Application app = RuntimeEnvironment.getApplication();
        PackageChangeReceiver.register();
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.example.weathernow";
        // The application info carries the same package name as the package info.
        weather.applicationInfo = new ApplicationInfo();
        weather.applicationInfo.packageName = weather.packageName;
        // Confirms the package is absent first, so the final check shows the broadcast added it.
        assertFalse(listed(weather.packageName));

        shadowOf(app.getPackageManager()).installPackage(weather);
        // The broadcast names the package as a package: Uri.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + weather.packageName)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(listed(weather.packageName));
    }

    /**
     * Scans the helper's list linearly for a matching package name.
     */
    private static boolean listed(String packageName) {
        for (PackageInfo info : PackageManagerHelper.getInstance().getPackageList()) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
