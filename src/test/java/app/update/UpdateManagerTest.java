package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.mobile.indiapp.bean.AppUpdateBean;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** The update check: installed apps the store has a newer version of are listed as updates. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PackageInfo install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void anOlderInstalledAppIsListedWithTheStoresVersion() throws Exception {
        UpdateManager manager = UpdateManager.getInstance();
        manager.onPackageFound(install("com.example.quicknotes", 241));
        manager.onPackageFound(install("com.example.weathernow", 400));
        NetTestSupport.await(() -> manager.getUpdateApps().containsKey("com.example.weathernow"));

        AppUpdateBean update = manager.getUpdateApps().get("com.example.weathernow");
        assertEquals("502", update.getVersionCode());
        assertFalse(manager.getUpdateApps().containsKey("com.example.quicknotes"));
    }
}
