/*
 * Hosts the update list. start and startWithAd both launch it in a new task, and the second also
 * adds a show_ad extra. onCreate hands the intent's extras to UpdateListFragment as its arguments,
 * and the fragment is kept so getTargetView can return its download-manager icon. The activity
 * stays subscribed to EventBus from onCreate until onDestroy.
 */
package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ad.popup.AdLoader;
import app.update.ui2.UpdateListFragment;

import com.prinerel.activity.AddTaskAnimActivity;
import com.mobile.indiapp.R;

import org.greenrobot.eventbus.EventBus;

public class AppUpdateActivity extends AddTaskAnimActivity {

    public UpdateListFragment updateFragment;

    public static void start(Context context){
        Intent i = new Intent(context, AppUpdateActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void startWithAd(Context context, boolean showAd){
        Intent i = new Intent(context, AppUpdateActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_ad", showAd);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks AdLoader for the update_popup_ad slot before the page is built.
        AdLoader.ensureLoaded("update_popup_ad");
        setContentView(R.layout.frame_host);
        EventBus.getDefault().register(this);

        updateFragment = UpdateListFragment.newInstance();
        replaceFragment(R.id.frame_host, updateFragment, getIntent());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean shouldShowPopupAd() {
        return false;
    }

    /**
     * Null until the fragment has created its view.
     */
    @Override
    public View getTargetView() {
        if ( null != updateFragment ) {
            View headView = updateFragment.getView();
            if ( null != headView) {
                return headView.findViewById(R.id.iv_download_manager);
            }
        }
        return null;
    }
}
