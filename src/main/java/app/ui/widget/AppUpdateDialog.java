/*
 * Presents the app's own update offer: a header animation plays first, and when it ends the
 * content with the update title, version and changelog fades in. The update button is gated by a
 * static precondition listener, set through setUpdateListener and shared by every instance. That
 * listener is asked to proceed only once storage permission is held, and the permission is
 * requested through the owner FragmentActivity when missing. Cancel records an event and then
 * either dismisses or ends the process when DefaultUpdateChecker reports a forced update.
 * Detaching from the window clears the static listener, so it must be set again before each
 * showing.
 */
package app.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.stat2.StatisticsManager;
import app.update.ThemeManager;
import app.core2.StatsTemplate;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;
import app.util2.SystemUtils;

import com.ixnobex.feature.update.DefaultUpdateChecker;
import app.update.api.UpdateHandler;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.UpdateHeaderView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AppUpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * The current app details.
     */
    public AppDetails appDetails;

    public UpdateHeaderView headerView;
    public RelativeLayout contentLayout;
    /**
     * Static, so setting it affects every instance. The permission callback reads it through
     * getUpdateListener.
     */
    public static UpdateHandler.Precondition updateListener;

    public AppUpdateDialog(Context context) {
        super(context);
    }

    /**
     * Back still dismisses through super and is recorded with A set to 1, while cancel records 0.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatisticsManager.getInstance().trackEvent("10001",
                StatsTemplate.template.replace("{A}", "1"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update: {

                // With no details or no listener there is nothing to confirm, so the dialog just
                // dismisses.
                if (null == appDetails) {
                    dismiss();
                } else if (null != updateListener) {
                    // With permission already held, the listener is asked right away and the
                    // dialog stays open. Otherwise the request needs a FragmentActivity owner; a
                    // missing owner or any other activity type dismisses instead.
                    if (!PermissionHelper.checkPermissions(getContext(),
                        PermissionHelper.storagePermissions)) {

                        Activity activity = getOwnerActivity();
                        if (!(activity instanceof FragmentActivity)) {
                            dismiss();
                            return;
                        }

                        PermissionHelper.requestPermissions((FragmentActivity) activity,
                            PermissionHelper.storagePermissions, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // Re-read here because the dialog may have been detached
                                    // before the user answered, which clears the static field.
                                    if (null != getUpdateListener())
                                        getUpdateListener().isAllowed(getContext());
                                }
                                @Override
                                public void onDenied(List<String> permissions) {
                                    // A denial requests the same permissions again with this same
                                    // callback, so each denial leads to another request.
                                    PermissionHelper.requestPermissionsList((FragmentActivity) activity
                                            , Arrays.asList(PermissionHelper.storagePermissions), this);
                                }
                            });
                    } else {
                        updateListener.isAllowed(getContext());
                    }
                } else {
                    dismiss();
                }
                break;
            }

            case R.id.btn_cancel: {
                StatisticsManager.getInstance().trackEvent("10001",
                        StatsTemplate.template.replace("{A}", "0"));
                DefaultUpdateChecker detector = new DefaultUpdateChecker();
                // For a forced update, the process exits with status 0 instead of dismissing.
                if (detector.isForceUpdate()) {
                    System.exit(0);
                } else {
                    dismiss();
                }
                break;
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        headerView = findViewById(R.id.update_header);
        contentLayout = findViewById(R.id.content);

        TextView titleView = findViewById(R.id.update_title);

        // The title keeps the layout's text unless the details carry a non-empty update title.
        if (appDetails != null) {
            if (!TextUtils.isEmpty(appDetails.getUpdateTitle())) {
                titleView.setText(appDetails.getUpdateTitle());
            }
        }

        TextView versionView = findViewById(R.id.version_text);
        if (appDetails != null) {
            versionView.setText(String.format(getContext().getResources()
                    .getString(R.string.daily_update_dialog_version_text), appDetails.getVersionName()));
        }

        TextView changeLogDetail = findViewById(R.id.changelog_detail);
        Button cancelButton = findViewById(R.id.btn_cancel);
        Button updateButton = findViewById(R.id.btn_update);

        // Null details and an empty changelog both show an empty string.
        String changeLog = appDetails == null ? null : appDetails.getChangelog();
        changeLogDetail.setText(TextUtils.isEmpty(changeLog) ? "" : changeLog);

        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        int color = ThemeManager.from(getContext()).getAttrColor(R.attr.colorPrimary);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = 0.75F;
        // The update button takes the theme's primary color and the cancel button the GR3 color,
        // both as rounded rectangles with a 15 dp radius.
        float radius = DisplayUtil.dp2px(getContext(), 15);
        updateButton.setBackground(DrawableFactory.createRoundRect(color, radius));
        cancelButton.setBackground(DrawableFactory.createRoundRect(
            getContext().getResources().getColor(R.color.GR3), radius));

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Screen width minus the absolute margin on each side, with height wrapping the content.
        getWindow().setLayout(DisplayUtil.getScreenWidth(getContext())
            - getContext().getResources().getDimensionPixelSize(R.dimen.dialog_absolute_margin) * 2,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        // The content appears only after the header animation finishes: it is made visible and
        // then faded from alpha 0 to 1 over 240 ms.
        headerView.setAnimationEndListener(new UpdateHeaderView.AnimationEndListener() {
            @Override
            public void onHeaderAnimationEnd() {
                getContentLayout(AppUpdateDialog.this).setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(
                    getContentLayout(AppUpdateDialog.this), "alpha", 0, 1);
                animator.setDuration(240);
                animator.start();
            }
        });
        headerView.startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the static listener keeps it from outliving this dialog; a permission grant
        // that arrives later finds null and does nothing.
        updateListener = null;
    }

    public void setAppDetails(AppDetails appDetails) {
        this.appDetails = appDetails;
    }

    /**
     * Starts the self update download.
     */
    public void startUpdateDownload() {
        // Starts the download with tag 11_0_0_1_0 and event 20003, dismisses, and then records
        // event 20003 against this app's own package with the download address as an extra.
        AppDownloadHelper.startDownload(appDetails, "11_0_0_1_0", "20003");

        dismiss();

        HashMap<String, String> extra = new HashMap<>();
        String downloadUrl = appDetails.getDownloadAddress();
        extra.put("upgradeDownloadUrl", downloadUrl);
        StatisticsManager.getInstance().trackAppEvent("20003",
           null, NineAppsApplication.getInstance().getPackageName(), "11_0_0_1_0", extra);

    }

    public static void setUpdateListener(UpdateHandler.Precondition updateListener) {
        AppUpdateDialog.updateListener = updateListener;
    }

    @Override
    public void show() {
        // Not shown when the context's activity is reported as not alive.
        if(!SystemUtils.isActivityAlive(getContext())){
            return;
        }
        super.show();
    }

    /**
     * Lets the header listener reach contentLayout of the given dialog.
     */
    public static RelativeLayout getContentLayout(AppUpdateDialog appupdateDlg) {
        return appupdateDlg.contentLayout;
    }

    public static UpdateHandler.Precondition getUpdateListener() {
        return updateListener;
    }
}
