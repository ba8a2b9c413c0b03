/*
 * Opens a screen that hosts MenuFragment: start() launches the activity, and onCreate places a new
 * MenuFragment in the shared container layout with a plain commit.
 */
package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.fragment.MenuFragment;

import androidx.fragment.app.FragmentTransaction;

import com.gamefun.apk2v.R;

/**
 * 小部件专题页面
 */
public class WidgetActivity extends BaseActivity {

    public MenuFragment widgetFragment;

    /**
     * No extras are passed, so the fragment is created without arguments.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WidgetActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contain_container);
        widgetFragment = MenuFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_contain_container, widgetFragment);
        fragmentTransaction.commit();
    }

}
