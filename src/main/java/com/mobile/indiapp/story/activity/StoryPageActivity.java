package com.mobile.indiapp.story.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;

import story.page.StoryPageFragment;

/**
 * The story pages (StoryPageFragment). The opening link's "from" says where the story was opened
 * (1 the home entrance, 2 the about page) for the page stats.
 */
public class StoryPageActivity extends BaseActivity {

    public static void start(Context context, int from) {
        start(context, "nineapps://story?from=" + from);
    }

    public static void start(Context context, String link) {
        Intent intent = new Intent(context, StoryPageActivity.class);
        intent.setData(Uri.parse(link));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contain_container);
        replaceFragment(R.id.layout_contain_container, new StoryPageFragment(), getIntent());
    }
}
