/*
 * Shows an app-update dialog for the AppDetails passed to setAppDetails, which must be called
 * before the view is created for the texts to be filled. onCreateView fills the changelog, title
 * and version name and styles the two rounded buttons from the theme colour, and onResume sizes
 * the window. The cancel button dismisses; the update button dismisses when no details are set and
 * otherwise calls apkInstaller. startUpdate checks storage permissions, then starts the download,
 * dismisses and logs the package's download details.
 */
package app.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.DialogFragment;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.update.ThemeManager;
import app.update.api.UpdateHandler;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    public AppDetails appDetails;
    public UpdateHandler.Precondition apkInstaller;

    public void setAppDetails(AppDetails appDetails) {
        this.appDetails = appDetails;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn:
                // Without details there is nothing to update, so the dialog just closes.
                if (appDetails == null) {
                    dismiss();
                } else {
                    apkInstaller.isAllowed(getContext());
                }
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is built, to drop the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        StatisticsManager.getInstance().logEvent("10001", "11_1_1_0_0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_dialog, container);
        TextView versionDetailTextView = view.findViewById(R.id.version_details);
        TextView updateTitleTextView = view.findViewById(R.id.update_title);
        TextView versionNameTextView = view.findViewById(R.id.version_name);
        Button cancelButton = view.findViewById(R.id.cancel_btn);
        Button updateButton = view.findViewById(R.id.update_btn);

        // A missing details object or an empty changelog shows an empty string.
        versionDetailTextView.setText(this.appDetails == null || TextUtils.isEmpty(this.appDetails.getChangelog()) ? "" : this.appDetails.getChangelog());
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        if (appDetails != null) {
            // An empty update title keeps the layout's own title text.
            if (!TextUtils.isEmpty(appDetails.getUpdateTitle())) {
                updateTitleTextView.setText(appDetails.getUpdateTitle());
            }
            versionNameTextView.setText(appDetails.getVersionName());
        }

        int c = ThemeManager.get(getContext()).getColor(R.attr.theme_color);
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        // Fixing saturation at 0.75 derives the second state colour from the theme colour while
        // keeping its hue and brightness.
        hsv[1] = 0.75f;
        int c2 = Color.HSVToColor(hsv);
        // The same 15 dp radius is used for both buttons and for both of their states.
        float r = DisplayUtil.dp2px(getContext(), 15);
        Drawable updateBtnBg = DrawableFactory.createStateDrawable(
                DrawableFactory.createRoundRect(c, r),
                DrawableFactory.createRoundRect(c2, r));
        updateButton.setBackground(updateBtnBg);

        Drawable cancelBtnBg = DrawableFactory.createStateDrawable(
                DrawableFactory.createRoundRect(getContext().getResources().getColor(R.color.black_1a), r),
                DrawableFactory.createRoundRect(getContext().getResources().getColor(R.color.black_3d), r));
        cancelButton.setBackground(cancelBtnBg);

        // A transparent window background lets the layout's own shapes show without the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the width to the screen width minus twice the 26 dp column padding, and applies it
        // on every resume.
        getDialog().getWindow().setLayout(DisplayUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelSize(R.dimen.padding_column_26dp) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void startUpdate() {
        // Without storage permission the method requests it and returns without downloading.
        if (!PermissionHelper.checkPermissions(getContext(), PermissionHelper.storagePermissions)) {
            PermissionHelper.requestPermissions((FragmentActivity) getContext(), PermissionHelper.storagePermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(List<String> deniedList) {
                    if (getContext() instanceof FragmentActivity) {
                        // Each denial issues another request with this same callback, as long as
                        // the context is a FragmentActivity.
                        PermissionHelper.requestPermissionsList((FragmentActivity) getContext(), Arrays.asList(PermissionHelper.storagePermissions), this);
                    }
                }
            });
            return;
        }

        AppDownloadHelper.startDownload(appDetails, "11_1_1_1_0", "10003");
        dismiss();
        String newVersionApkUrl = appDetails.getDownloadAddress();
        HashMap<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("upgradeDownloadUrl", newVersionApkUrl);
        // isGzip and saveSize are added only when gz info is present.
        if (appDetails.getGzInfo() != null) {
            extraMap.put("isGzip", "1");
            extraMap.put("saveSize", String.valueOf(appDetails.getSaveSize()));
        }

        extraMap.put("fileSize", String.valueOf(appDetails.getFileSize()));
        // Track extras are merged last, so any key they share with the entries above replaces that
        // entry.
        extraMap.putAll(TrackInfoFactory.createFromDetails(appDetails).getExtra());
        StatisticsManager.getInstance().logEvent("10003", null, NineAppsApplication.getInstance().getPackageName(), "11_1_1_1_0", extraMap);
    }


}
