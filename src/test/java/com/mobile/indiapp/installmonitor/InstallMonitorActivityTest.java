/*
 * Builds the install monitor activity with an APK file Uri and checks the install request it
 * starts. The install helper feeds that request a result and returns the next activity the monitor
 * starts, which the first test reads for the result code it forwards. The second test fills the
 * must-have manager singleton by hand and checks that its dialog opens over the monitor.
 */
package com.mobile.indiapp.installmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mobile.indiapp.biz.musthave.bean.MustHaveBean;
import com.mobile.indiapp.biz.musthave.bean.MustHaveColumnBean;
import com.mobile.indiapp.biz.musthave.dialog.MustHaveDialog;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import app.update.MustHaveManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The install step hands the file to the system installer and shows its outcome on the install-complete page. */
@RunWith(RobolectricTestRunner.class)
public class InstallMonitorActivityTest {

    /**
     * Each call builds a new monitor for a task with id 1003. The first request must be
     * ACTION_INSTALL_PACKAGE carrying the same file Uri. The given result then goes back to the
     * monitor, and the activity it starts next is returned.
     */
    private static Intent install(Intent result, int resultCode) {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.setUniqueId("1003");
        task.setPackageName("com.example.weathernow");
        task.setShowName("Weather Now");
        Uri file = Uri.parse("file:///sdcard/9appsPro/weathernow.apk");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InstallMonitorActivity.class)
                .setData(file).putExtra("download_info_key", task);
        InstallMonitorActivity monitor = Robolectric.buildActivity(InstallMonitorActivity.class, start).setup().get();

        ShadowActivity.IntentForResult asked = shadowOf(monitor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, asked.intent.getAction());
        assertEquals(file, asked.intent.getData());
        // The request's own intent is passed so the result answers the request the monitor made.
        shadowOf(monitor).receiveResult(asked.intent, resultCode, result);
        return shadowOf(monitor).getNextStartedActivity();
    }

    @Test
    public void theInstallersOutcomeReachesTheCompletePage() {
        // RESULT_OK with INSTALL_RESULT 1 must arrive on the complete page as result_code_key 1.
        Intent done = install(new Intent().putExtra("android.intent.extra.INSTALL_RESULT", 1), Activity.RESULT_OK);
        assertEquals(InstallationCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(1, done.getIntExtra("result_code_key", 0));

        // A failing outcome passes through unchanged: -4 in gives -4 out. The read default of 0
        // makes a dropped extra fail.
        Intent noRoom = install(new Intent().putExtra("android.intent.extra.INSTALL_RESULT", -4), Activity.RESULT_FIRST_USER);
        assertEquals(-4, noRoom.getIntExtra("result_code_key", 0));
    }

    @Test
    public void theMustHaveListOpensOverTheInstallStep() {
        // a download done at start-up (the interstitial's ad) puts the install step in front when the list arrives
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InstallMonitorActivity.class)
                .setData(Uri.parse("file:///sdcard/9appsPro/quicknotes.apk"));
        // Started without a task extra, only the file Uri.
        InstallMonitorActivity monitor = Robolectric.buildActivity(InstallMonitorActivity.class, start).setup().get();
        MustHaveBean bean = new MustHaveBean();
        // One empty column is enough for the bean to be shown.
        bean.columns = Collections.singletonList(new MustHaveColumnBean());
        MustHaveManager.getInstance().mMustHaveBean = bean;

        MustHaveManager.getInstance().showMustHave(true);

        // Takes the installer request off first, so the next started activity read is the dialog.
        shadowOf(monitor).getNextStartedActivityForResult();
        assertEquals(MustHaveDialog.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
        // Clears the singleton's bean so later tests do not see it.
        MustHaveManager.getInstance().mMustHaveBean = null;
    }
}
