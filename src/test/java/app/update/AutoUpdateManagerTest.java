package app.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;

import app.core2.AppPrefKeys;
import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.util2.PrefsStore;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.Calendar;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StoreServer;

/** The night auto update: on wifi, in the configured hours, with the switches on and power enough, updates download silently. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateManagerTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        DownloadManager2.getInstance().downloadTasks.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anUpdateDownloadsSilentlyInTheNightWindowOnly() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.quicknotes";
        old.versionCode = 100;
        old.versionName = "1.0.0";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        UpdateManager.getInstance().onPackageFound(old);
        NetTestSupport.await(() -> UpdateManager.getInstance().getUpdateApps().containsKey(old.packageName));

        // the store's config turns it on, the user's setting allows it, the phone is on wifi
        PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), AppPrefKeys.wifiUpdateConfig, true);
        PrefsStore.putInt(RuntimeEnvironment.getApplication(), AppPrefKeys.wifiUpdateSwitchOpen, 1);
        PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "key_setting_2", true);
        ChannelManager.getInstance().setChannel("wifi");
        // the app reads the hour off the wall clock and the time off Robolectric's clock: both at now
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AutoUpdateManager auto = AutoUpdateManager.getInstance();

        // a window that has passed today
        PrefsStore.putInt(RuntimeEnvironment.getApplication(), AppPrefKeys.wifiUpdateStartTime, hour - 3);
        PrefsStore.putInt(RuntimeEnvironment.getApplication(), AppPrefKeys.wifiUpdateEndTime, hour - 1);
        assertFalse(auto.checkAutoUpdateConditions());

        // the window now: the app goes to the background, and the battery report starts the downloads
        PrefsStore.putInt(RuntimeEnvironment.getApplication(), AppPrefKeys.wifiUpdateStartTime, hour - 1);
        PrefsStore.putInt(RuntimeEnvironment.getApplication(), AppPrefKeys.wifiUpdateEndTime, hour + 1);
        assertTrue(auto.checkAutoUpdateConditions());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        auto.handler.sendEmptyMessage(1);

        // the first check may find no auto task yet and pause the one it starts (once its worker has stopped); the next
        // check takes it up again
        NetTestSupport.await(() -> DownloadTaskHelper.findTaskByPackage(old.packageName) != null
                && (DownloadTaskHelper.findTaskByPackage(old.packageName).isStoped()
                        || DownloadTaskHelper.findTaskByPackage(old.packageName).isCompleted()));
        auto.handler.sendEmptyMessage(1);
        NetTestSupport.await(() -> DownloadTaskHelper.findTaskByPackage(old.packageName).isCompleted());
        assertTrue(DownloadTaskHelper.findTaskByPackage(old.packageName).isSilenceDownload());
    }
}
