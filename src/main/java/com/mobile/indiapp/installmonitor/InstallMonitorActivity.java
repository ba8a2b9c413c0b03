package com.mobile.indiapp.installmonitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * Hands the package file in its data uri to the system installer and, when the install was started
 * for a download task, opens the install-complete page with the installer's result.
 */
public class InstallMonitorActivity extends FragmentActivity {

    private static final int REQUEST_INSTALL = 1;

    private DownloadTaskInfo taskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri packageUri = getIntent().getData();
        taskInfo = getIntent().getParcelableExtra("download_info_key");
        if (packageUri == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        install.setDataAndType(packageUri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        try {
            startActivityForResult(install, REQUEST_INSTALL);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INSTALL) {
            // the page reads the installer's code (1 installed, -4 no room, ...), not the activity result
            int installResult = resultCode == RESULT_OK ? 1 : 0;
            if (data != null) {
                installResult = data.getIntExtra(Intent.EXTRA_INSTALL_RESULT, installResult);
            }
            if (taskInfo != null) {
                InstallationCompleteActivity.start(this, installResult, taskInfo);
            }
            finish();
        }
    }
}
