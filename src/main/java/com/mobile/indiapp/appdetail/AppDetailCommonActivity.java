/*
 * Launches and hosts one detail sub page. Callers pass a Bundle of extras to start, or also a
 * bitmap map to startWithBitmaps. onCreate then picks a fragment by the type extra and puts it
 * into the layout's content container together with the launching intent. A missing or unknown
 * type closes the activity at once.
 */
package com.mobile.indiapp.appdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.HashMap;

import app.appdetail.AppDetailOverlayFragment;
import app.appdetail.ScreenshotViewerFragment;
import app.appdetail.VideoDetailFragment;
import app.detail.tab.BraroRiaFragment;
import app.detail.tab.GameInformationFragment;
import app.fragment.BaseFragment;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;

/**
 * Hosts the detail page's sub pages, chosen by the "key_type" extra: 1 screenshot viewer,
 * 2 description overlay, 3 promo video, 4 game news list, 5 game videos list. The extras are the
 * fragment's arguments.
 */
public class AppDetailCommonActivity extends BaseActivity {
    public static final int TYPE_SCREENSHOTS = 1;
    public static final int TYPE_DESCRIPTION = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_GAME_NEWS = 4;
    public static final int TYPE_GAME_VIDEOS = 5;

    /**
     * Screenshots already loaded by the detail page, handed to the viewer (bitmaps do not fit in an
     * intent).
     */
    public static HashMap<String, Bitmap> pendingBitmaps;

    /**
     * Copies every extra of the bundle into the intent. FLAG_ACTIVITY_NEW_TASK is added when the
     * context is not an Activity, because starting an activity from an application or service
     * context requires a new task.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, AppDetailCommonActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The map travels through a static field rather than the intent, so it has to be set before
     * onCreate runs. Each call overwrites it, and only the screenshots case reads it.
     */
    public static void startWithBitmaps(Context context, Bundle bundle, HashMap<String, Bitmap> bitmaps) {
        pendingBitmaps = bitmaps;
        start(context, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_folder);
        BaseFragment fragment;
        // A missing "key_type" reads as 0, which matches no case and falls through to finish().
        switch (getIntent().getIntExtra("key_type", 0)) {
            case TYPE_SCREENSHOTS:
                fragment = ScreenshotViewerFragment.newInstance(pendingBitmaps);
                // Cleared once handed over, so the static field stops holding the bitmaps. A later
                // screenshots launch made without new bitmaps passes null.
                pendingBitmaps = null;
                break;
            case TYPE_DESCRIPTION:
                fragment = AppDetailOverlayFragment.newInstance();
                break;
            case TYPE_VIDEO:
                fragment = VideoDetailFragment.newInstance();
                break;
            case TYPE_GAME_NEWS:
                fragment = GameInformationFragment.newInstance();
                break;
            case TYPE_GAME_VIDEOS:
                fragment = BraroRiaFragment.newInstance();
                break;
            default:
                finish();
                return;
        }
        replaceFragment(R.id.fragment_content, fragment, getIntent());
    }
}
