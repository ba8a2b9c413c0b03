/*
 * Follows one update through ignore and restore. The test installs an old version of a package in
 * the shadow package manager, reports it through PackageManagerHelper and waits until
 * UpdateManager lists an update for it. It then opens the update screen, shows that update's row
 * menu and clicks the ignore entry, and checks IgnoredAppManager. Next it opens the ignored-apps
 * screen, waits for its single row, binds that row by hand and clicks its button to un-ignore the
 * app. Each activity built goes into built, so tearDown can destroy it before the server stops.
 */
package com.mobile.indiapp.biz.appupdate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.list.BaseListFragment;
import app.message.helper.ProcessState;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;
import app.update.data.IgnoredAppManager;
import app.update.ui.UpdatePopupWindow;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppUpdateActivity;
import com.mobile.indiapp.bean.AppUpdateBean;

import java.util.ArrayList;
import java.util.List;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StoreServer;

/** An update ignored from its row's menu leaves the update list for the ignored list; its button there takes it back. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateIgnoredAppsActivityTest {

    private StoreServer server;
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void anIgnoredUpdateIsListedApartAndTakenBack() throws Exception {
        // The installed copy the update check is made against, at versionCode 1 and versionName
        // "1.0".
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.cricketscore";
        old.versionCode = 1;
        old.versionName = "1.0";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        // Creates the UpdateManager instance before the package-added report, so the manager
        // already exists when that report arrives.
        UpdateManager.getInstance();
        PackageManagerHelper.getInstance().onPackageAdded(RuntimeEnvironment.getApplication(), old.packageName);
        // The update check is asynchronous; the test polls until this package is a key of
        // getUpdateApps and then takes its bean.
        NetTestSupport.await(() -> UpdateManager.getInstance().getUpdateApps().containsKey(old.packageName));
        AppUpdateBean update = UpdateManager.getInstance().getUpdateApps().get(old.packageName);

        // the row's menu on the update list: "ignore this version"
        ActivityController<AppUpdateActivity> updates = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        built.add(updates);
        // The update-all button serves here only as the view the popup is anchored to.
        View anchor = updates.get().findViewById(R.id.update_all_button);
        // show returns a holder whose popupWindow field gives access to the menu's content view.
        // The other arguments are passed as they stand.
        PopupWindow menu = UpdatePopupWindow.show(updates.get(), update, 3, anchor).popupWindow;
        // The entry with id layout_auto_upgrade is the one that ignores this version, as the
        // assertion right after it shows.
        menu.getContentView().findViewById(R.id.layout_auto_upgrade).performClick();
        assertTrue(IgnoredAppManager.getInstance().isIgnored(update));

        ActivityController<AppUpdateIgnoredAppsActivity> ignored = Robolectric.buildActivity(AppUpdateIgnoredAppsActivity.class).setup();
        built.add(ignored);
        BaseListFragment<?, ?> list = (BaseListFragment<?, ?>) ignored.get().currentFragment;
        // The ignored list loads asynchronously, so the test waits until the adapter holds exactly
        // one item.
        NetTestSupport.await(() -> list.adapter.getItemCount() == 1);
        assertEquals(old.packageName, ((AppUpdateBean) list.adapter.items.get(0)).getPackageName());

        // the row's button takes the app back to the update list
        RecyclerView.ViewHolder row = list.adapter.createViewHolder(list.recyclerView, list.adapter.getItemViewType(0));
        list.adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.update_btn).performClick();
        // The same bean object checked as ignored above must now report false.
        assertFalse(IgnoredAppManager.getInstance().isIgnored(update));
    }
}
