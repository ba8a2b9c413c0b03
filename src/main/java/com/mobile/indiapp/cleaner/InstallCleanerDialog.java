/*
 * Shows one alert dialog asking whether to delete a downloaded package file. show puts the task's
 * local path in an extra and the package uri as data, but onCreate reads back only the path.
 * onCreate finishes at once when the path is empty or the file no longer exists. Otherwise it puts
 * the file's size in the message. Every way of closing the dialog ends the activity through the
 * dismiss listener.
 */
package com.mobile.indiapp.cleaner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import app.util2.FileSizeFormatter;

import java.io.File;

/**
 * Shown once a downloaded package went to the installer: offers to delete the package file, which the installed
 * app no longer needs.
 */
public class InstallCleanerDialog extends BaseActivity {

    public static final String EXTRA_LOCAL_PATH = "local_path";

    public static void show(Context context, Uri packageUri, DownloadTaskInfo info) {
        Intent intent = new Intent(context, InstallCleanerDialog.class);
        intent.setData(packageUri);
        intent.putExtra(EXTRA_LOCAL_PATH, info.getLocalPath());
        // NEW_TASK lets show start the activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String localPath = getIntent().getStringExtra(EXTRA_LOCAL_PATH);
        final File apk = TextUtils.isEmpty(localPath) ? null : new File(localPath);
        if (apk == null || !apk.exists()) {
            finish();
            return;
        }
        // The first two strings returned become the two format arguments of the message text.
        String[] size = FileSizeFormatter.formatFileSize(this, apk.length());
        new AlertDialog.Builder(this)
                .setTitle(R.string.install_cleaner_title)
                .setMessage(getString(R.string.install_cleaner_message, size[0], size[1]))
                .setPositiveButton(R.string.install_cleaner_clean, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apk.delete();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismiss covers the clean button, cancel, back and an
                        // outside tap alike, so the activity closes together with its dialog.
                        finish();
                    }
                })
                .show();
    }
}
