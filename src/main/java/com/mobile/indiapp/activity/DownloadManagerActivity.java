/*
 * Shows the download manager fragment in the shared fragment container and, on creation, asks for
 * storage permissions if they are not all held. A denial triggers another request that reuses the
 * same callback, and a grant calls the fragment's cancelDownloads.
 */
package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.fragment.DownloadFragment;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import com.mobile.indiapp.R;

import java.util.Arrays;
import java.util.List;

public class DownloadManagerActivity extends BaseActivity {

    public DownloadFragment downloadFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        downloadFragment = DownloadFragment.newInstance();
        replaceFragment(R.id.fragment_container_view, downloadFragment);
        // Request storage permission
        requestStoragePermission();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void requestStoragePermission() {
        // Nothing is requested when the storage permissions are already held.
        if (!PermissionHelper.checkPermissions(this, PermissionHelper.storagePermissions)) {
            PermissionHelper.requestPermissions(this, PermissionHelper.storagePermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    downloadFragment.cancelDownloads();
                }

                @Override
                public void onDenied(List<String> deniedList) {
                    // Asks again for the same permission list, passing this callback so later
                    // results come back here.
                    PermissionHelper.requestPermissionsList(DownloadManagerActivity.this, Arrays.asList(PermissionHelper.storagePermissions), this);
                }
            });
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        // NEW_TASK is always set, so callers may pass a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
