/*
 * Opens the detail page for one app, or sends H5 mini-games elsewhere. Every static start method
 * ends in startDetailAnimated or startDetailReturnHome. These drop repeated taps through
 * isFastClick and hand H5 entries to startH5GameDetail. Otherwise they pack the app, the
 * immediate-download flag, logF and an optional map into an intent. When a source view is given,
 * its screen rect and a bitmap of it are parked in the static iconPageInfoRef, and onDestroy
 * clears that reference. onCreate hosts AppDetailFragment with the intent's extras, and
 * getTargetView exposes the fragment's icon view.
 */
package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.sp.hook.EventTracker;
import app.appdetail.AppDetailFragment;
import app.appdetail.ViewVisibilitySubscriber;
import app.detail.helper.StatusBarUtil;
import app.detail.helper.ViewRectUtils;
import app.fragment.BaseFragment;
import app.stat2.StatisticsManager;

import com.prinerel.activity.AddTaskAnimActivity;
import com.prinerel.model.h5game.MiniGame;
import com.prinerel.viewmodel.h5game.MyGameViewModel;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.IconPageInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AppDetailActivity extends AddTaskAnimActivity {

    /**
     * Bundle keys under which the start methods store the app parcelable and the
     * immediate-download flag.
     */
    public static final String INTENT_APP = "intent_app";
    public static final String INTENT_IMMEDIATE_DOWN_LOAD = "intent_immediate_download";

    public BaseFragment detailFragment;
    /**
     * Held weakly, so once no strong reference remains the IconPageInfo and its bitmap may be
     * collected and get() returns null.
     */
    public static WeakReference<IconPageInfo> iconPageInfoRef;

    public static long lastClickTime;
    /**
     * Debounces taps across all start methods. It returns true when the last accepted call was
     * under one second ago and not in the future, and it does not move lastClickTime, so a burst
     * is measured from its first tap. E.g. a call accepted at 5000 ms makes a call at 5400 be
     * dropped, while one at 6100 is accepted and becomes the new reference.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ((time - lastClickTime) < 1000 && (time - lastClickTime) > 0) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public static void startDetail(Context context, AppDetails app, boolean isImmediateDownload, String logF) {
        startDetailAnimated(context,app,null,null,isImmediateDownload,logF, null);
    }

    public static void startDetailBySource(Context context, AppDetails app, String logF) {
        startDetailAnimated(context,app,null,null,false,logF, null);
    }

    public static void startWithMap(Context context, AppDetails app, String logF, HashMap<String, String> map) {
        startDetailAnimated(context,app,null,null,false,logF, map);
    }

    public static void startDetailWithTransition(Context context, AppDetails app, ViewGroup sourceParentView, View sourceView, String logF) {
        startDetailAnimated(context,app,sourceParentView,sourceView,false,logF, null);
    }

    public static void startDetailWithTransitionAndMap(Context context, AppDetails app,
            ViewGroup sourceParentView, View sourceView, String logF, HashMap<String, String> h5GameMap) {
        startDetailAnimated(context,app,sourceParentView,sourceView,false,logF, h5GameMap);
    }

    public static void startDetailWithExtras(Context context, AppDetails app, boolean isImmediateDownload, String logF, HashMap<String, String> h5GameMap) {
        startDetailAnimated(context,app,null,null,isImmediateDownload,logF, h5GameMap);
    }

    /**
     * Central launcher. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the page, and any
     * exception while building or starting the intent is swallowed, so a failed launch is silent.
     */
    public static void startDetailAnimated(Context context, AppDetails app,
            ViewGroup sourceParentView, View sourceView, boolean isImmediateDownload, String logF, HashMap<String, String> h5GameMap) {

        if (isFastClick()) return;
        // H5 entries never reach this activity; they open in a browser or the game web view
        // instead.
        if (app.getIsH5()) {
            startH5GameDetail(context, app, logF, h5GameMap);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(context, AppDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(INTENT_APP, app);
            bundle.putBoolean(INTENT_IMMEDIATE_DOWN_LOAD, isImmediateDownload);
            bundle.putString("logF", logF);
            bundle.putSerializable("keymap", h5GameMap);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Transition data is captured only when both views are passed; otherwise
            // iconPageInfoRef keeps whatever it held before.
            if ( sourceParentView != null && sourceView != null ) {
                Rect targetRect = ViewRectUtils.getViewRect(context, sourceView);
                if (null != app) {
                    // Subscribes an object tying the source view to the app's package name on the
                    // default EventBus.
                    ViewVisibilitySubscriber visibilityChange = new ViewVisibilitySubscriber(sourceView, app.getPackageName());
                    EventBus.getDefault().register(visibilityChange);
                }
                // The drawing cache is enabled only long enough to read it, and the result is
                // passed through Bitmap.createBitmap before the cache is disabled. A null cache
                // leaves a null bitmap in IconPageInfo.
                sourceView.setDrawingCacheEnabled(true);
                Bitmap originalBitmap = sourceView.getDrawingCache();
                Bitmap clonedBitmap = (null != originalBitmap ? Bitmap.createBitmap(originalBitmap): originalBitmap);
                sourceView.setDrawingCacheEnabled(false);

                IconPageInfo info = new IconPageInfo(targetRect, clonedBitmap);
                AppDetailActivity.iconPageInfoRef = new WeakReference<>(info);
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Records the game in the shared gameViewModel, then opens its jump URL either with an
     * ACTION_VIEW intent or in CommonWebViewActivity with the game id. Finally it reports
     * statistic 10003 with zone_h5 and a minigame_click event carrying the category from the map.
     * A missing H5 body returns before anything is recorded. A failed browser start is swallowed,
     * but the statistics are still sent.
     */
    public static void startH5GameDetail(Context context, AppDetails app, String logF, HashMap<String, String>h5GameMap) {
        if (app.getIsH5()) {
            MiniGame miniGame = app.getH5Body();
            if (miniGame == null) {
                return;
            }
            gameViewModel.addGame(miniGame);
            String category = h5GameMap != null? h5GameMap.get("key_h5_game_category") : null;
            if (miniGame.isStartBrowser()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(miniGame.getJumpUrl()));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                CommonWebViewActivity.startGameWebView(context, miniGame.getJumpUrl(), logF, miniGame.getTitle(), miniGame.getId());
            }
            Map<String, String> stats = new HashMap<>();
            stats.put("zone_type", "zone_h5");
            StatisticsManager.getInstance().report("10003", null,
                    String.valueOf(miniGame.getId()), logF, stats);
            EventTracker.trackEvent("minigame_click", "game_id", "" + miniGame.getId(), "f", logF, "category", category);
        }
    }

    /**
     * Same launch path without transition data, adding a return_home flag. It has no try/catch, so
     * an exception from startActivity reaches the caller.
     */
    public static void startDetailReturnHome(Context context, AppDetails app, boolean isImmediateDownload, String logF, boolean returnHome) {
        if (isFastClick()) return;
        if (app.getIsH5()) {
            startH5GameDetail(context, app, logF, null);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, AppDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_APP, app);
        bundle.putBoolean(INTENT_IMMEDIATE_DOWN_LOAD, isImmediateDownload);
        bundle.putString("logF", logF);
        bundle.putBoolean("return_home", returnHome);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait on every API level except 26 (O), where the declared orientation is left
        // as it is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Paired with the unregister in onDestroy, so the subscription lasts as long as the
        // activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.frame_host);
        // With this set, backing out of the last tracked activity opens MainActivity (see
        // BaseActivity.onBackPressed).
        enableBackToMain();
        detailFragment = AppDetailFragment.newInstance();
        // The fragment is kept in detailFragment so getTargetView can reach its icon. Committing
        // with state loss allowed keeps the replace from throwing if state was already saved.
        replaceFragmentAllowingStateLoss(R.id.frame_host, detailFragment, getIntent());
        StatusBarUtil.setTranslucentStatus(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cleared after super.onDestroy, so a later launch without source views finds no leftover
        // transition data.
        AppDetailActivity.iconPageInfoRef = null;
    }

    @Override
    public boolean shouldShowPopupAd() {
        return false;
    }

    /**
     * Returns the fragment's iv_appicon view, or null while the fragment or its view does not
     * exist.
     */
    @Override
    public View getTargetView() {
        if ( null != detailFragment ) {
            View headView = detailFragment.getView();
            if ( null != headView ) {
                return headView.findViewById(R.id.iv_appicon);
            }
        }
        return null;
    }

    /**
     * One static view model, created at class load and shared by every call to startH5GameDetail.
     */
    public static MyGameViewModel gameViewModel = new MyGameViewModel();

}
