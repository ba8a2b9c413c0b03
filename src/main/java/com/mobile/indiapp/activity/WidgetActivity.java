package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.fragment.MenuFragment;

import b.m.a.l_2;

import com.gamefun.apk2v.R;

/**
 * 小部件专题页面
 */
public class WidgetActivity extends BaseActivity {

    public MenuFragment widgetFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, WidgetActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contain_container);
        widgetFragment = MenuFragment.newInstance();
        l_2 fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.layout_contain_container, widgetFragment);
        fragmentTransaction.a();
    }

}
