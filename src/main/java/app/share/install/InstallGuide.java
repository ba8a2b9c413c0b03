package app.share.install;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dialog2.ConfirmDialog;

import com.gamefun.apk2v.R;

/**
 * Shown when the app a share needs is not installed: the title names the share, and Install opens
 * the app's market page.
 */
public class InstallGuide {

    public static void showInstallGuide(final Activity activity, final String packageName, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(title);
        dialog.setButtonsVisible(true, false);
        dialog.setPositiveText(activity.getString(R.string.install));
        dialog.showWithListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no market app on this device
                }
            }

            @Override
            public void onNegativeClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
