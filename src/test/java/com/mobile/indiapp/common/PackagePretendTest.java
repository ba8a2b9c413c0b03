package com.mobile.indiapp.common;

import static org.junit.Assert.assertEquals;

import org.chromium.base.BuildInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application tells WebView's BuildInfo a browser's package name, and that name's lookups find the app itself. */
@RunWith(RobolectricTestRunner.class)
public class PackagePretendTest {

    @Test
    public void buildInfoIsToldTheBrowserPackageAndFindsTheAppsInfo() throws Exception {
        NineAppsApplication app = NineAppsApplication.getInstance();
        assertEquals(RuntimeEnvironment.getApplication(), app);
        assertEquals("com.gamefun.apk2v", app.getPackageName());

        assertEquals("com.android.chrome", BuildInfo.packageName(app));
        assertEquals("com.gamefun.apk2v", BuildInfo.packageInfo(app).packageName);
    }
}
