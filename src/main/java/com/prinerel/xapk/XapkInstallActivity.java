/*
 * Hosts xapk installation: static launchers build an intent with an action choosing the step plus
 * a file path or a list of apk paths, and onCreate hands that intent to a single
 * XapkInstallFragment in the container. A static launching flag stops a second extract launch
 * while one is open, and onDestroy resets it along with the weakly held pending Xapk, which
 * launchWithXapk passes in memory rather than in the intent.
 */
package com.prinerel.xapk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prinerel.model.xapk.Xapk;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class XapkInstallActivity extends BaseActivity {

    /**
     * Weakly held so this static field does not keep the Xapk alive; readers must handle it being
     * cleared or null.
     */
    public static WeakReference<Xapk> pendingXapk;
    public static boolean launching;

    public static void launch(Context context, File f, DownloadTaskInfo taskInfo) {
        // Delegates with a null url extra.
        XapkInstallActivity.launchDownload(context, f, taskInfo, null);
    }

    public static void launchDownload(Context context, File f, DownloadTaskInfo taskInfo, String url) {
        // Ignores further launches until the install ends or onDestroy clears the flag. launchWithList
        // neither checks nor sets it.
        if (launching) return;
        launching = true;
        Intent intent = new Intent(context, XapkInstallActivity.class);
        intent.setData(Uri.fromFile(f));
        intent.setAction(XapkInstallFragment.Companion.getExtractAction());
        intent.putExtra(XapkInstallFragment.Companion.getExtractPathExtra(), f.getAbsolutePath());
        intent.putExtra(XapkInstallFragment.Companion.getDownloadTaskInfoExtra(), taskInfo);
        intent.putExtra(XapkInstallFragment.Companion.getExtraUrl(), url);
        // Starting an activity from a non-activity context such as a service or the application
        // requires the new task flag.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchWithXapk(Context context, File f, Xapk xapk) {
        if (launching) return;
        launching = true;
        Intent intent = new Intent(context, XapkInstallActivity.class);
        intent.setData(Uri.fromFile(f));
        intent.setAction(XapkInstallFragment.Companion.getExtractAction());
        intent.putExtra(XapkInstallFragment.Companion.getExtractPathExtra(), f.getAbsolutePath());
        pendingXapk = new WeakReference<>(xapk);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the installing action with apk paths instead of a file to extract, so no data URI is
     * set.
     */
    public static void launchWithList(Context context, String gameId, ArrayList<String> list) {
        Intent intent = new Intent(context, XapkInstallActivity.class);
        intent.setAction(XapkInstallFragment.Companion.getInstallingAction());
        intent.putExtra(XapkInstallFragment.Companion.getExtraGameId(), gameId);
        intent.putStringArrayListExtra(XapkInstallFragment.Companion.getApkPathExtra(), list);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override public void onBackPressed() {
        // close only when the current fragment lets the back press through
        if (getCurrentFragment() != null && getCurrentFragment().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mobile.indiapp.R.layout.fragment_file_move);
        replaceFragmentAllowingStateLoss(com.mobile.indiapp.R.id.container, XapkInstallFragment.Companion.newInstance(), getIntent());
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Clearing here lets the next launch through; while this activity stays alive, later
        // extract launches are ignored.
        pendingXapk = null;
        launching = false;
    }
}
