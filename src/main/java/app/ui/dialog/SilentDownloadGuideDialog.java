/*
 * Shows a one-button notice the first time showOnce runs, using a flag in PrefsStore so every
 * later call returns at once.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.gamefun.apk2v.R;

import app.dialog2.ConfirmDialog;
import app.util2.PrefsStore;

/**
 * Tells the user, once, that apps marked as pre-downloaded are already on the device and install
 * without using data.
 */
public class SilentDownloadGuideDialog {
    public static final String KEY_SHOWN = "key_silent_download_guide_shown";

    public static void showOnce(Activity activity) {
        if (PrefsStore.getBoolean(activity, KEY_SHOWN, false)) {
            return;
        }
        // The flag is stored before the dialog shows, so a dialog closed by back or never seen
        // still counts as shown.
        PrefsStore.putBoolean(activity, KEY_SHOWN, true);
        final ConfirmDialog dialog = ConfirmDialog.create(activity);
        dialog.setTitle(activity.getString(R.string.silent_download_guide_text));
        // Only the negative button shows, labelled with the system OK text; both click handlers
        // just dismiss.
        dialog.setButtonsVisible(false, true);
        dialog.setNegativeText(activity.getString(android.R.string.ok));
        dialog.showWithListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
