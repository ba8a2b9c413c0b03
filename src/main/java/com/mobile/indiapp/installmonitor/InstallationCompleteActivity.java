/*
 * Shows the result screen after an install attempt, opened through start() with a result code and
 * a parcelled DownloadTaskInfo. onCreate reads both extras and finishes at once if the task info
 * is missing. It then sets up the views for success (result code 1) or for failure (any other
 * code). On success it may load recommendations, schedules a toast when APK auto-delete is on, and
 * sends an install report; on failure it shows a message from getErrorMessage. Clicks lead to
 * closeWithTrack, to showDataPackDialog (which ends in openOrUninstall), or to a direct finish,
 * and recommendShown from onCreate feeds the "showRecommends" value in the tracked events.
 */
package com.mobile.indiapp.installmonitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import app.net.request.InstallAppRequest;
import app.album.local.UserProfileStore;
import app.download.manager.DownloadManager2;
import app.util2.AppUtils;
import app.util2.DisplayUtil;
import app.util2.PrefsStore;
import app.install.InstalledAppsFilter;
import app.install.PendingValueStore;
import app.detail.helper.GeometryUtil;
import app.download.DownloadPaths;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.track.ExposeTracker;
import app.sdk.setup.ActivationHelper;
import app.dialog2.ConfirmDialog;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppUninstallActivity;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class InstallationCompleteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Overwritten in onCreate from the "free_share_switch" app preference, with true as the
     * default; the free-share view stays visible only if this and recommendShown are both true.
     */
    public boolean freeShareEnabled = true;
    /**
     * Filled from the intent extra in onCreate. 1 takes the success path, -4 gets the
     * insufficient-space message and an uninstall button, and every other value is a plain
     * failure.
     */
    public int resultCode = 0;
    public DownloadTaskInfo taskInfo;
    /**
     * Set to true only in onCreate, and only on success when the package is not filtered and
     * recommendations are requested.
     */
    public boolean recommendShown = false;
    /**
     * Copied from taskInfo in onCreate and null before then; every statistics call and the install
     * report use it.
     */
    public String pkgName;

    /**
     * Parameters sent with the success-side events. "showRecommends" is "1" or "0" and "pkgName"
     * is the package name, which may be null if this runs before onCreate sets it.
     */
    public final HashMap buildTrackParams() {
        HashMap params = new HashMap();
        params.put("showRecommends", this.recommendShown ? "1" : "0");
        params.put("pkgName", this.pkgName);
        return params;
    }

    /**
     * Logs a close event only for code 1 (id "194_1_1_0_0" after replacement) or -4
     * ("194_2_3_1_0"), and finishes for every code.
     */
    public final void closeWithTrack() {
        if (this.resultCode == 1) {
            StatisticsManager.getInstance().trackWithParams("10001", "194_1_{type}_0_0".replace("{type}", "1"), this.pkgName, buildTrackParams());
        } else if (this.resultCode == -4) {
            StatisticsManager.getInstance().track("10001", "194_2_3_{type}_0".replace("{type}", "1"), this.pkgName);
        }
        finish();
    }

    /**
     * Returns the failure text and logs a matching "10010" event. Codes 0, -1 and unknown values
     * all take the default branch. Code -2 has no break when the SDK check passes, so it falls
     * into case -3. For example, a device SDK of 21 with a minimum of 19 logs "194_2_2_0_0" and
     * returns the address-error text.
     */
    public final String getErrorMessage(int resultCode) {
        switch (resultCode) {
            case 0:
            case -1:
            default:
                StatisticsManager.getInstance().track("10010", "194_2_4_0_0", this.pkgName);
                return getString(R.string.install_error_other);
            case -2:
                // Needs taskInfo to be non-null; onCreate returns early before reaching here if it
                // is missing.
                if (SystemInfo.getSdkVersion() < this.taskInfo.getMinSdkVersion()) {
                    StatisticsManager.getInstance().track("10010", "194_2_1_0_0", this.pkgName);
                    return getString(R.string.install_fail_result_system_version_lower);
                }
            case -3:
                StatisticsManager.getInstance().track("10010", "194_2_2_0_0", this.pkgName);
                return getString(R.string.install_address_error);
            case -4:
                StatisticsManager.getInstance().track("10010", "194_2_3_0_0", this.pkgName);
                // The space shown is twice the APK size: a 50,000,000-byte file is reported as
                // needing the formatted size of 100,000,000 bytes.
                return getString(R.string.install_fail_result_insufficient, Formatter.formatFileSize(this, this.taskInfo.getFileSize() * 2L));
        }
    }

    /**
     * Action for the open button. On -4 it opens the uninstall screen, on 1 it launches the
     * installed app, and with any other code it just finishes. The activity finishes afterwards in
     * all cases.
     */
    public final void openOrUninstall() {
        if (this.resultCode == -4) {
            StatisticsManager.getInstance().track("10001", "194_2_3_{type}_0".replace("{type}", "2"), this.pkgName);
            AppUninstallActivity.start(this);
        } else if (this.resultCode == 1) {
            HashMap params = new HashMap();
            String showRecommends = this.recommendShown ? "1" : "0";
            params.put("showRecommends", showRecommends);
            params.put("pkgName", this.pkgName);
            StatisticsManager.getInstance().trackWithParams("10001", "194_1_{type}_0_0".replace("{type}", "2"), this.pkgName, buildTrackParams());
            AppUtils.openApp(this, this.taskInfo.getPackageName());
        }
        finish();
    }

    /**
     * Sends the install report. If a profile with a non-empty session id exists, that id is sent;
     * otherwise a null session and the activation client id are sent. The upgrade flag comes from
     * taskInfo in both cases.
     */
    public final void reportInstall() {
        UserProfile profile = UserProfileStore.getInstance().getProfile(this);
        if ((profile == null) || (TextUtils.isEmpty(profile.getSessionId()))) {
            InstallAppRequest.create(null, ActivationHelper.getActivationService().getClientId(), this.taskInfo.isAppUpgradeTask(), this.pkgName).send();
            return;
        }
        InstallAppRequest.create(profile.getSessionId(), null, this.taskInfo.isAppUpgradeTask(), this.pkgName).send();
    }

    /**
     * Puts the two extras under the keys that onCreate reads back. A NullPointerException, such as
     * one from a null context, is printed and swallowed, so no screen opens and the caller is not
     * told.
     */
    public static void start(Context context, int resultCode, DownloadTaskInfo taskInfo) {
        try {
            Intent intent = new Intent(context, InstallationCompleteActivity.class);
            intent.putExtra("result_code_key", resultCode);
            intent.putExtra("downloadTaskInfo", taskInfo);
            context.startActivity(intent);
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The superclass call handles closing. Back is tracked only on success, with type 4
     * ("194_1_4_0_0").
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (this.resultCode == 1) {
            StatisticsManager.getInstance().trackWithParams("10001", "194_1_{type}_0_0".replace("{type}", "4"), this.pkgName, buildTrackParams());
        }
    }

    /**
     * local_view closes, local_text_view2 is the open/uninstall button (with the data-pack check
     * first), and local_text_view3 logs two events and finishes. Clicks on any other id are
     * ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.local_view:
                closeWithTrack();
                return;
            case R.id.local_text_view2:
                showDataPackDialog();
                return;
            case R.id.local_text_view3:
                StatisticsManager.getInstance().trackWithParams("10001", "194_1_{type}_0_0".replace("{type}", "3"), this.pkgName, buildTrackParams());
                StatisticsManager.getInstance().track("10001", "202_0_0_0_{A}".replace("{A}", "2"), this.pkgName);
                finish();
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_activity_install_complete);
        // A missing extra gives 0, which takes the failure branch and shows the generic error
        // text.
        this.resultCode = getIntent().getIntExtra("result_code_key", 0);
        this.taskInfo = ((DownloadTaskInfo) getIntent().getParcelableExtra("downloadTaskInfo"));
        // Nothing below can run without task info; the return stops it from dereferencing null.
        if (this.taskInfo == null) {
            finish();
            return;
        }
        ImageView iconView = findViewById(R.id.local_image_view);
        Glide.with(this).load(this.taskInfo.getIconUrl()).into(iconView);
        ((TextView) findViewById(R.id.text_name)).setText(this.taskInfo.getShowName());
        TextView resultView = findViewById(R.id.local_text_view1);
        TextView openView = findViewById(R.id.local_text_view2);
        TextView freeShareView = findViewById(R.id.local_text_view3);
        // Must be set before the branches below, because the tracking, the filter check and the
        // install report all read it.
        this.pkgName = this.taskInfo.getPackageName();
        View closeView = findViewById(R.id.local_view);
        if (this.resultCode == 1) {
            // For filtered packages no recommendations load. The close view is hidden and the icon
            // is moved down 35dp instead.
            if (!InstalledAppsFilter.isFiltered(this.pkgName)) {
                ((PersonRecommendLayout) findViewById(R.id.recommend_layout)).loadRecommendations(this.pkgName, new TrackInfo(InstallationCompleteActivity.class.getName()));
                this.recommendShown = true;
            } else {
                closeView.setVisibility(View.GONE);
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                iconParams.topMargin = DisplayUtil.dp2px(this, 35.0F);
            }
            StatisticsManager.getInstance().trackWithParams("10010", "194_1_0_0_0", this.pkgName, buildTrackParams());
            resultView.setText(R.string.install_success);
            findViewById(R.id.text_error).setVisibility(View.GONE);
            openView.setText(R.string.install_open);
            // The toast is posted 500 ms later on the main handler. It reads taskInfo's size when
            // it runs and uses the application context for the text and toast.
            if (DownloadPaths.isAutoDeleteApk(this)) {
                BaseApplication.postToMainHandlerDelayed(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(InstallationCompleteActivity.this.getApplicationContext(), InstallationCompleteActivity.this.getString(R.string.install_delete_apk_tips, new Object[]{Formatter.formatFileSize(InstallationCompleteActivity.this.getApplicationContext(), InstallationCompleteActivity.this.taskInfo.getFileSize())}), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, GeometryUtil.dpToPx(InstallationCompleteActivity.this.getApplicationContext(), 60.0F, TypedValue.COMPLEX_UNIT_DIP));
                        toast.show();
                    }
                }, 500L);
            }
            // The value stored for this package is taken and passed on as the install-type string.
            DownloadStatReporter.noopThreeStrings("Install", "installType", String.valueOf(PendingValueStore.take(this.pkgName)));
            reportInstall();
        } else {
            resultView.setText(R.string.install_failed);
            resultView.setTextColor(getResources().getColor(R.color.text_error_red));
            resultView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_install_failed, 0, 0, 0);
            ((TextView) findViewById(R.id.text_error)).setText(getErrorMessage(this.resultCode));
            // Only -4 keeps the action button, relabelled to uninstall apps; other failures hide
            // both action views.
            if (this.resultCode == -4) {
                openView.setText(R.string.install_uninstall_apps);
            } else {
                openView.setVisibility(View.GONE);
                freeShareView.setVisibility(View.GONE);
            }
        }
        // Runs after both branches. On failure recommendShown is false, so the free-share view is
        // hidden whatever the preference says.
        this.freeShareEnabled = PrefsStore.getBooleanFromAppPrefs(this, "free_share_switch", true);
        if ((!this.recommendShown) || (!this.freeShareEnabled)) {
            freeShareView.setVisibility(View.GONE);
        }
        // Listeners are attached even to hidden views; hidden views get no clicks, so this does
        // nothing for them.
        freeShareView.setOnClickListener(this);
        openView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public void onPause() {
        super.onPause();
        ExposeTracker.getInstance().notifyPage(InstallationCompleteActivity.class.getName());
    }

    public void onResume() {
        super.onResume();
        NineAppsApplication.setCurrentActivityName(InstallationCompleteActivity.class.getName());
    }

    /**
     * Before opening, scans every download task for one with the same package, resource type 8 and
     * its data package not yet unzipped. If one is found, a dialog asks first. If none is found,
     * or the task map is null, it goes straight to openOrUninstall.
     */
    public final void showDataPackDialog() {
        ConcurrentHashMap<String, DownloadTaskInfo> tasks = DownloadManager2.getInstance().getDownloadTasks();
        if (tasks != null) {
            Iterator<String> iterator = tasks.keySet().iterator();
            while (iterator.hasNext()) {
                DownloadTaskInfo task = tasks.get(iterator.next());
                if ((TextUtils.equals(task.getPackageName(), this.pkgName)) && (task.getResType() == 8) && (!task.isUnzipDataPackage())) {
                    // The app's data pack is not unpacked yet: ask before opening
                    final ConfirmDialog cd = ConfirmDialog.create(this);
                    cd.setTitle(getString(R.string.datapack_preparing));
                    // The positive button means "later" and only dismisses, so the activity stays
                    // open. The negative button means "open" and continues the normal path.
                    cd.setPositiveText(getString(R.string.check_update_dialog_later));
                    cd.setNegativeText(getString(R.string.install_open));

                    cd.showWithListener(new ConfirmDialog.ButtonClickListener() {
                        public void onNegativeClick(View view) {
                            cd.dismiss();
                            InstallationCompleteActivity.this.openOrUninstall();
                        }

                        public void onPositiveClick(View view) {
                            cd.dismiss();
                        }
                    });
                    // Returning here leaves openOrUninstall to the dialog, so it cannot run twice.
                    return;
                }
            }
        }
        openOrUninstall();
    }
}
