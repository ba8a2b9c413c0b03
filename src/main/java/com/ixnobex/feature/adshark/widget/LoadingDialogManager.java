/*
 * Keeps one shared instance that shows at most one progress dialog at a time. Each start closes
 * the previous dialog first, and close clears the reference so a second close does nothing.
 */
package com.ixnobex.feature.adshark.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog shown while an ad click resolves its market link.
 */
public class LoadingDialogManager {
    private static LoadingDialogManager sInstance;
    public ProgressDialog dialog;

    public static synchronized LoadingDialogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoadingDialogManager();
        }
        return sInstance;
    }

    public void startLoading(Context context) {
        // Runs before the context check, so a start with an unusable context still removes the old
        // dialog.
        closeDialog();
        // A dialog needs a live activity window, so an application context or a finishing activity
        // gets none.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void closeDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss throws, so later calls never touch the old dialog.
            dialog = null;
        }
    }
}
