/*
 * Shows an interstitial described by intent extras: the theme, the orientation and the ad's unique
 * id. initData resolves the id to the ad and its plugin object through ApiInterstitialObserver,
 * and the activity finishes when that fails. Otherwise updateFragment inserts an HTML, landscape
 * or portrait fragment to match the orientation. The resolved state is exposed through the
 * InterstitialActivityInterface getters, and back presses go to the fragment first.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixnobex.feature.adshark.utils.AbilitySupport;
import app.ads.AdLog2;
import app.ads.AdSdkManager;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Locale;

public final class InterstitialActivity extends FragmentActivity
        implements InterstitialActivityInterface {
    public static final int ORIENT_LANDSCAPE = 0;
    public static final int ORIENT_PORTRAIT = 1;
    public static final int ORIENT_HTML = 2;

    public static final String EXTRA_THEME = "EXTRA_THEME";
    public static final String EXTRA_ORIENT = "EXTRA_ORIENT";

    public ApiInterstitialAd ad;
    public AdPluginObject adPluginObject;
    public int themeColor;
    public int orient;
    public Fragment fragment;
    @NonNull
    public String impId = "";

    /**
     * Missing extras default to THEME_WHITE and ORIENT_LANDSCAPE. The fields change only when both
     * lookups succeed, so a failed intent returns false and leaves the current ad in place.
     */
    private boolean initData(Intent intent) {
        int theme = intent.getIntExtra(EXTRA_THEME, ApiInterstitialConfig.THEME_WHITE);
        int orient = intent.getIntExtra(EXTRA_ORIENT, ORIENT_LANDSCAPE);
        String impId = intent.getStringExtra(InterstitialViewController.EXTRA_AD_IMP_ID);

        if (impId != null) {
            ApiInterstitialAd ad = ApiInterstitialObserver.getApiInterstitialAd(impId);
            AdPluginObject pluginObject = ApiInterstitialObserver.getAdPluginObject(impId);

            if (ad != null && pluginObject != null) {
                this.impId = impId;
                adPluginObject = pluginObject;
                themeColor = theme;
                this.ad = ad;
                this.orient = orient;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.activity_interstitial);

        AdSdkManager.AppInfoProvider config = AbilitySupport.getInstance().getConfig();
        if (config != null) {
            Window window = getWindow();
            if (window != null) {
                // mirror the layout when the configured locale is right-to-left
                String language = config.getLanguage();
                // A locale direction of 1 means right-to-left; any other value gives
                // left-to-right.
                int localeDirection = TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(language));
                int layoutDirection;
                if (localeDirection == 1) {
                    layoutDirection = 1;
                } else {
                    layoutDirection = 0;
                }

                ViewCompat.setLayoutDirection(window.getDecorView(), layoutDirection);
            }
        }

        Intent intent = getIntent();
        if (intent == null || !initData(intent)) {
            finish();
        } else {
            // After recreation the fragment manager restores the previous fragment into
            // contentLayout; holding it here lets updateFragment remove it instead of stacking a
            // second one.
            fragment = getSupportFragmentManager().findFragmentById(R.id.contentLayout);
            updateFragment();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log("onNewIntent");
        if (intent == null) {
            return;
        }

        // A new intent that fails to resolve keeps the current fragment and ad.
        if (initData(intent)) {
            updateFragment();
        }
    }

    /**
     * A fragment implementing InterstitialPageInterface decides first, and the activity closes
     * only when its onBackPressed returns true. Without such a fragment, the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = this.fragment;
        if (!(fragment instanceof InterstitialPageInterface)) {
            fragment = null;
        }

        InterstitialPageInterface care = (InterstitialPageInterface) fragment;
        if (care != null) {
            if (care.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void updateFragment() {
        log("updateFragment");
        Fragment newFragment;
        // Any orientation other than HTML or landscape, including unknown values, gets the
        // portrait fragment.
        if (orient == ORIENT_HTML) {
            log("create InterstitialLandscapeFragment");

            newFragment = new InterstitialHtmlFragment();
        } else if (orient == ORIENT_LANDSCAPE) {
            log("create InterstitialLandscapeFragment");

            newFragment = new InterstitialLandscapeFragment();
        } else {
            log("create InterstitialPortraitFragment");
            newFragment = new InterstitialPortraitFragment();
        }
        // Remove and add go in one transaction, so the container never holds two pages. Any throw,
        // such as committing after the state was saved, finishes the activity.
        try {
            Fragment oldFragment = fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (oldFragment != null) {
                log("remove old fragment");
                transaction.remove(oldFragment);
            }
            transaction.add(R.id.contentLayout, newFragment);
            transaction.commit();
            fragment = newFragment;
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    private void log(String msg) {
        AdLog2.d("interstitial-ad", msg);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public static final InterstitialActivity.Companion Companion = new InterstitialActivity.Companion(null);

    /**
     * These getters serve InterstitialActivityInterface with the state set by initData.
     */
    @Override
    public ApiInterstitialAd getApiInterstitialAd() { return this.ad; } 

    @Override
    public int getColorTheme() { return this.themeColor; } 

    @Override
    public String getImpId() { return this.impId; } 

    @Override
    public AdPluginObject getAdPluginObject() { return this.adPluginObject; } 
}
