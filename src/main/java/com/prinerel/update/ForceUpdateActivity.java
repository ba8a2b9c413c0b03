/*
 * Full-screen update prompt that the back key cannot dismiss. It reads an AppDetails from the
 * launch intent or from saved state and fills in the title, version line and changelog. It plays a
 * header animation that fades in the text block when done, and binds a download button to the app.
 * Views are found through a lazy id-to-View cache. When the screen is destroyed, ActivityTracker
 * is asked to finish all activities.
 */
package com.prinerel.update;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.ActivityTracker;
import app.stat2.StatisticsManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.DownloadButton;
import com.mobile.indiapp.widget.UpdateHeaderView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.HashMap;

public final class ForceUpdateActivity extends BaseActivity {
    /**
     * Holds the start helper used to launch this screen with an AppDetails.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Lazily made map from view id to View, used only by _$_findCachedViewById.
     */
    public HashMap viewCache;
    /**
     * Update data shown on screen. It can be null when neither the intent nor saved state carries
     * "info".
     */
    public AppDetails details;

    /**
     * Left empty so the back key does not close this screen.
     */
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same page code that updateViews passes to DownloadButton.bindApp.
        StatisticsManager.getInstance().logAction("10001", "1019_0_0_0_0");
        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setWindowAnimations(R.style.ForceUpdateAnimation);
        setContentView(R.layout.activity_force_update);
        // Saved state is read first, then an "info" extra on the intent replaces it. So after a
        // restore, the launch intent still takes precedence.
        details = savedInstanceState != null ? (AppDetails) savedInstanceState.getParcelable("info") : null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("info")) {
            intent = getIntent();
            details = intent != null ? (AppDetails) intent.getParcelableExtra("info") : null;
        }
        // Runs after setContentView, because every view lookup in updateViews needs the inflated
        // layout.
        updateViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including a configuration change on API 26, where portrait is not
        // forced.
        ActivityTracker.getInstance().finishAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // A null details is not saved, so the restore in onCreate gets null from the bundle.
        if (details != null) {
            outState.putParcelable("info", details);
        }

        super.onSaveInstanceState(outState);
    }

    public final void updateViews() {
        String upgradeMsg = "";
        String versionText = null;

        AppDetails appDetails = details;
        if (appDetails != null) {
            CharSequence updateTitle = appDetails.getUpdateTitle();
            // The title view is set only for a non-empty title. Otherwise the layout's own text
            // stays.
            if (updateTitle != null && updateTitle.length() > 0) {
                TextView titleView = (TextView) _$_findCachedViewById(com.mobile.indiapp.R.id.tittleTv);
                Intrinsics.checkNotNullExpressionValue(titleView, "tittleTv");
                appDetails = details;
                titleView.setText(appDetails != null ? appDetails.getUpdateTitle() : null);
            }
        }

        TextView versionView = (TextView) _$_findCachedViewById(com.mobile.indiapp.R.id.updateTextTv);
        Intrinsics.checkNotNullExpressionValue(versionView, "updateTextTv");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = getString(R.string.daily_update_dialog_version_text);
        Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.daily…date_dialog_version_text)");
        Object[] formatArgs = new Object[1];
        AppDetails appDetails2 = details;
        String versionName;
        // A missing AppDetails or version name becomes "". With a format holding one %s and
        // version "2.1", the view shows the format with "2.1" in place of %s.
        if (appDetails2 == null || (versionName = appDetails2.getVersionName()) == null) {
            versionName = "";
        }
        formatArgs[0] = versionName;

        versionText = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkNotNullExpressionValue(versionText, "java.lang.String.format(format, *args)");
        versionView.setText(versionText);
        TextView upgradeMsgView = (TextView) _$_findCachedViewById(com.mobile.indiapp.R.id.upgradeMsgTv);
        Intrinsics.checkNotNullExpressionValue(upgradeMsgView, "upgradeMsgTv");
        appDetails2 = details;
        String changelog;
        // The changelog defaults to "" when details or its changelog is null.
        if (!(appDetails2 == null || (changelog = appDetails2.getChangelog()) == null)) {
            upgradeMsg = changelog;
        }

        upgradeMsgView.setText(upgradeMsg);
        ((UpdateHeaderView) _$_findCachedViewById(com.mobile.indiapp.R.id.updateHeaderView)).setAnimationEndListener(new UpdateHeaderView.AnimationEndListener() {
            @Override
            public final void onHeaderAnimationEnd() {
                RelativeLayout textLayout = (RelativeLayout) _$_findCachedViewById(com.mobile.indiapp.R.id.textRL);
                Intrinsics.checkNotNullExpressionValue(textLayout, "textRL");
                textLayout.setVisibility(View.VISIBLE);
                ObjectAnimator lineAnim = ObjectAnimator.ofFloat((RelativeLayout) ForceUpdateActivity.this._$_findCachedViewById(com.mobile.indiapp.R.id.textRL), "alpha", new float[]{0.0F, 1.0F});
                Intrinsics.checkNotNullExpressionValue(lineAnim, "lineAnim");
                lineAnim.setDuration(240L);
                lineAnim.start();
            }
        });
        ((UpdateHeaderView) _$_findCachedViewById(com.mobile.indiapp.R.id.updateHeaderView)).startAnimation();
        ((DownloadButton) _$_findCachedViewById(com.mobile.indiapp.R.id.upgradeBtn)).bindApp(details, "1019_0_0_0_0", null);
    }

    /**
     * Looks up the view id in the cache first and calls findViewById only on a miss. A null result
     * is stored but tried again on the next call, because a null get is treated as a miss.
     */
    public View _$_findCachedViewById(int key) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(key);
        if (view == null) {
            view = findViewById(key);
            viewCache.put(key, view);
        }

        return view;
    }

    public static final class Companion {
        public Companion() {

        }

        /**
         * Puts appDetails under the "info" key, which onCreate reads back. A null context makes
         * checkNotNullParameter throw.
         */
        public final void start(Context context, AppDetails appDetails) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, ForceUpdateActivity.class);
            intent.putExtra("info", appDetails);
            context.startActivity(intent);
        }

        /**
         * Kotlin-style synthetic constructor. It takes an unused marker argument and delegates to
         * the no-arg constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
