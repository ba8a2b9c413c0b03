/*
 * Hosts SearchFragment and supplies the view that the add-task animation targets. start opens an
 * empty search, while startSearch passes a query word and a flag under the extras
 * "key_home_hot_word" and "key_search_immediately". onCreate forwards the launching intent to the
 * fragment through replaceFragment.
 */
package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.fragment.SearchFragment;

import com.prinerel.activity.AddTaskAnimActivity;
import com.gamefun.apk2v.R;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends AddTaskAnimActivity {
    public SearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_folder);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        enableBackToMain();
        searchFragment = SearchFragment.newInstance();
        replaceFragment(R.id.fragment_content, searchFragment, getIntent());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public static void start(Context ctx){
        ctx.startActivity(new Intent(ctx, SearchActivity.class));
    }

    public static void startSearch(Context ctx, String queryword, boolean starToSearch){
        Intent intent = new Intent(ctx, SearchActivity.class);
        intent.putExtra("key_home_hot_word", queryword);
        intent.putExtra("key_search_immediately", starToSearch);
        ctx.startActivity(intent);
    }

    @Override
    public View getTargetView() {
        if (searchFragment == null)
            return null;
        View rootView = searchFragment.getView();
        if (rootView == null)
            return null;
        return rootView.findViewById(R.id.download_view);
    }
}
