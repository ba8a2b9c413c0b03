/*
 * Hosts the detail screen for one special collection. The static starters pack either a data
 * source or a numeric special id, plus category and logF, into Intent extras. onCreate then hands
 * the launching Intent to a SpecialDetailFragment placed in the layout container. The activity is
 * also its own status bar alpha callback, so a white status bar tint can be faded between
 * transparent and opaque. Registration with the default EventBus in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.mobile.indiapp.biz.specials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prinerel.activity.AddTaskAnimActivity;
import com.mobile.indiapp.R;
import app.specials.ui.SpecialDetailFragment;
import app.fragment.BaseFragment;
import com.mobile.indiapp.tint.StatusBarTint;

import org.greenrobot.eventbus.EventBus;

public class SpecialDetailsActivity extends AddTaskAnimActivity implements StatusBarTint.AlphaCallback{


    public StatusBarTint statusBarTint;
    public BaseFragment contentFragment;

    @Override
    public StatusBarTint.AlphaCallback getThemeConfig() {
        return this;
    }

    @Override
    public void resetAlpha() {
        // statusBarTint is created only when StatusBarTint.isSupported() held in onCreate, so both
        // alpha methods do nothing otherwise.
        if(statusBarTint != null) {
            statusBarTint.setTintAlpha(1.0f);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if(statusBarTint != null) {
            statusBarTint.setTintAlpha(alpha);
        }
    }

    public static void start(Context context, String dataSource, String category) {
        // Same as startWithLogF with a null logF, which is still put into the extras as a null
        // value.
        startWithLogF(context, dataSource, category, null);
    }

    public static void startWithLogF(Context context, String dataSource, String category, String logF) {
        Intent it = new Intent(context, SpecialDetailsActivity.class);
        Bundle args = new Bundle();
        args.putString("data_source", dataSource);
        args.putString("logF", logF);
        args.putString("category", category);
        it.putExtras(args);
        // FLAG_ACTIVITY_NEW_TASK lets these starters be called with a non-Activity context, such
        // as an application context.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    public static void startBySpecialId(Context context, int specialId, String category, String logF) {
        Intent it = new Intent(context, SpecialDetailsActivity.class);
        Bundle args = new Bundle();
        // The int id is stored as a string under "specialId" and no "data_source" extra is put.
        // The detail screen therefore receives one of the two keys, depending on which starter
        // ran.
        args.putString("specialId", String.valueOf(specialId));
        args.putString("logF", logF);
        args.putString("category", category);
        it.putExtras(args);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_details);
        // Registered here and unregistered in onDestroy before super, so the EventBus does not
        // keep holding the activity after it is destroyed.
        EventBus.getDefault().register(this);
        enableBackToMain();
        contentFragment = SpecialDetailFragment.newInstance();
        // The fragment receives the whole launching Intent, so the extras set by the starters
        // reach it.
        replaceFragment(R.id.activity_special_details_container, contentFragment, getIntent());

        // Tint the status bar where supported.
        if(StatusBarTint.isSupported()) {
            statusBarTint = new StatusBarTint(this);
            statusBarTint.setTranslucentStatus(this, true);
            statusBarTint.setTintEnabled(true, this);
            statusBarTint.setTintColor(getResources().getColor(R.color.white));
            // Starts at alpha 0, a fully transparent tint, until setAlpha raises it; resetAlpha
            // sets it to 1.
            statusBarTint.setTintAlpha(0.0f);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View getTargetView() {
        if (contentFragment != null) {
            View view = contentFragment.getView();
            if (view != null) {
                View targetView = view.findViewById(R.id.fragment_details_specials_publish_fab);
                return targetView;
            }
        }
        return null;
    }
}
