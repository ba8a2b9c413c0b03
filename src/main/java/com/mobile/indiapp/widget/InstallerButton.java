/*
 * Turns one label into an install-or-open button for an APK. bindAppDetails stores the app and the
 * file path and shows install text. PackageManagerHelper callbacks, registered only while the
 * button is attached, switch it to open when the package appears and back to install when it goes.
 * buttonState picks the click action: 4 installs from apkPath and 3 opens the app. It starts at 0,
 * so a click does nothing until a state is set. setInstallerInfo with type 9 or 10 overrides this
 * flow with a find-more label, and clicks then go to MainActivity with a statistics event.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.PackageCallback;
import app.stat2.StatisticsManager;
import app.update.PackageManagerHelper;
import app.update.ThemeManager;
import app.util2.AppInstallHelper;
import app.util2.AppUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.ApkInfo;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.InstallerCheckResult;

import java.io.File;
import java.util.HashMap;

public class InstallerButton extends FrameLayout implements View.OnClickListener, PackageCallback {
    public TextView statusText;
    public AppDetails appDetails;
    public InstallerCheckResult checkResult;
    /**
     * 4 means install and 3 means open. Any other value leaves the label as it is and makes clicks
     * do nothing.
     */
    public int buttonState;
    /**
     * 9 and 10 put the button in find-more mode. Any other value keeps the install and open flow.
     */
    public int installerType;
    public ApkInfo apkInfo;
    public String apkPath;
    public Context context;
    public View buttonView;

    public InstallerButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public InstallerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public InstallerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflating with attachToRoot true returns the root, so buttonView is this button itself
        // and status_text is found among its children.
        buttonView = LayoutInflater.from(getContext()).inflate(R.layout.view_installer_button, this, true);
        statusText = buttonView.findViewById(R.id.status_text);
        // Background and text color come from theme attributes resolved through ThemeManager.
        statusText.setBackground(ThemeManager.getInstance(getContext()).getDrawable(R.attr.download_button_bg));
        statusText.setTextColor(ThemeManager.getInstance(getContext()).getColor(R.attr.download_button_text_color));
        setOnClickListener(this);
    }

    public void setInstallerInfo(final int installerType, ApkInfo apkInfo, InstallerCheckResult checkResult) {
        this.installerType = installerType;
        this.apkInfo = apkInfo;
        this.checkResult = checkResult;
        // For types 9 and 10 the label is set here. If bindAppDetails runs afterwards, its reset
        // replaces the label with install text, although clicks still go to the main screen.
        if (installerType == 10 || installerType == 9) {
            showFindMoreText();
        }

    }

    public void bindAppDetails(AppDetails appDetails, String apkPath) {
        if (appDetails == null) {
            // A null app is ignored, which keeps any earlier binding and label.
            return;
        }
        this.appDetails = appDetails;
        this.apkPath = apkPath;
        resetButtonUI();
    }

    public void resetButtonUI() {
        // Always goes back to install state, even for a package that is already installed. Only a
        // later onPackageFound moves the button to open.
        setButtonUI(4);
    }

    public void installApk() {
        // A null or empty path does nothing, and no event is reported.
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        File file = new File(apkPath);
        AppInstallHelper.installApkFile(context, file);
        // The event reads appDetails, which bindAppDetails sets together with apkPath, and it is
        // sent after the file is handed to the installer helper.
        StatisticsManager.getInstance().reportEvent("10010", "83_0_5_0_0", appDetails.getPackageName());
    }

    public void openAppDetails() {
        if (context == null) {
            return;
        }
        AppUtils.openApp(context, appDetails.getPackageName());
    }

    public void showFindMoreText() {
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.find_more_in_own);
    }

    public void showInstallText() {
        statusText.setVisibility(VISIBLE);
        statusText.setText(context.getResources().getString(R.string.button_install));
    }

    public void showOpenText() {
        statusText.setVisibility(VISIBLE);
        statusText.setText(context.getResources().getString(R.string.button_open));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        PackageManagerHelper.getInstance().registerCallback(this);
    }

    @Override
    public void onClick(View v) {
        System.currentTimeMillis();
        // types 10 and 9 lead to the main screen instead of installing or opening
        if (installerType == 10 || installerType == 9) {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            // The type-10 event adds the installer version and the inclusion flag, and it is sent
            // only when both apkInfo and checkResult are present. The placeholder becomes 1 here
            // and 2 for type 9, giving 83_0_4_0_1 or 83_0_4_0_2.
            if (installerType == 10 && apkInfo != null && checkResult != null) {
                HashMap<String, String> appsFlyerMap = new HashMap<>();
                appsFlyerMap.put("installer_ver", apkInfo.versionName);
                appsFlyerMap.put("installer_includ", String.valueOf(checkResult.isIncluded));
                StatisticsManager.getInstance().reportEventWithParams("10001", "83_0_4_0_{action}".replace("{action}", "1"), apkInfo.packageName, appsFlyerMap);
            } else if (installerType == 9) {
                StatisticsManager.getInstance().reportEvent("10001", "83_0_4_0_{action}".replace("{action}", "2"), apkInfo.packageName);
            }
        } else {
            // In any other state, including the initial 0, a click does nothing.
            switch (buttonState) {
                case 4:
                    installApk();
                    break;
                case 3:
                    openAppDetails();
                    break;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so package callbacks arrive only
        // while the button is attached.
        PackageManagerHelper.getInstance().unregisterCallback(this);
    }

    public void setButtonUI(int pkgstate) {
        buttonState = pkgstate;
        switch (buttonState) {
            case 3:
                showOpenText();
                break;
            case 4:
                showInstallText();
                break;
        }
    }

    @Override
    public void onPackageMissing(String packageName) {
        // Removal of the bound package resets to install state and arrival sets open state; other
        // packages are ignored.
        if (appDetails != null && appDetails.getPackageName().equals(packageName)) {
            resetButtonUI();
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onPackageFound(PackageInfo packageInfo) {
        if (appDetails != null && appDetails.getPackageName().equals(packageInfo.packageName)) {
            setButtonUI(3);
        }
    }
}
