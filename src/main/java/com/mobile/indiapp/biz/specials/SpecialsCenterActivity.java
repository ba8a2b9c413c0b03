/*
 * Opens a center page listing special collections. start launches the activity, and onCreate puts
 * a SpecialsTabFragment into the same layout and container the detail screen uses. The activity
 * also implements the status bar alpha callback, forwarding alpha values to statusBarTint when one
 * is set.
 */
package com.mobile.indiapp.biz.specials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;
import app.specials.ui.SpecialsTabFragment;
import com.mobile.indiapp.tint.StatusBarTint;

/**
 * Special collection center page.
 */
public class SpecialsCenterActivity extends BaseActivity implements StatusBarTint.AlphaCallback{

    public static void start(Context context) {
        // Unlike the detail screen's starters, this adds no FLAG_ACTIVITY_NEW_TASK, so the given
        // context has to be one that can start an activity directly, such as an Activity.
        Intent it = new Intent(context, SpecialsCenterActivity.class);
        context.startActivity(it);
    }

    public StatusBarTint statusBarTint;
    @Override
    public StatusBarTint.AlphaCallback getThemeConfig() {
        return this;
    }

    @Override
    public void resetAlpha() {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the detail screen's layout, and the container id comes from that layout.
        setContentView(R.layout.activity_special_details);
        replaceFragment(R.id.activity_special_details_container, SpecialsTabFragment.newInstance());
    }
}
