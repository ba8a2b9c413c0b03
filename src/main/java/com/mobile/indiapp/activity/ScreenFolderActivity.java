/*
 * Shows ScreenFolderFragment and hands it the launching intent's contents as arguments. It logs
 * one statistics event when opened and another when the user presses back.
 */
package com.mobile.indiapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import app.fragment.ScreenFolderFragment;
import app.stat2.StatisticsManager;
import app.util2.SystemUtils;

import androidx.fragment.app.FragmentTransaction;

import com.gamefun.apk2v.R;

public class ScreenFolderActivity extends BaseActivity {

    public ScreenFolderFragment folderFragment;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatisticsManager.getInstance().logEvent("10010", "160_2_0_0_2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_screen_folder);
        folderFragment = ScreenFolderFragment.newInstance();
        // The fragment reads its arguments from the launching intent, which SystemUtils converts
        // to a Bundle.
        folderFragment.setArguments(SystemUtils.toBundle(this.getIntent()));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, folderFragment);
        transaction.commit();
        StatisticsManager.getInstance().logEvent("10001", "160_1_1_0_0");

    }
}
