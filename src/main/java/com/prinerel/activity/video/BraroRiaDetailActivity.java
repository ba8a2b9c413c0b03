package com.prinerel.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.prinerel.model.video.GamePostItem;

import app.feed.gamepost.GamePostDetailFragment;

/**
 * The page of one game post: its video, author, description and the game's detail. The post travels as the "data"
 * extra and reaches the fragment through onNewIntent.
 */
public class BraroRiaDetailActivity extends BaseActivity {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public void start(Context context, GamePostItem post) {
            Intent intent = new Intent(context, BraroRiaDetailActivity.class);
            intent.putExtra("data", post);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        replaceFragmentAllowingStateLoss(R.id.frame_host, GamePostDetailFragment.Companion.createFragment());
    }
}
