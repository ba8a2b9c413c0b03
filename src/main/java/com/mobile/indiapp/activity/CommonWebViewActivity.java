/*
 * Shows a web page or H5 game in a MiniGameFragment. The start methods put the url, title, and
 * either a game id or download task info into extras. onCreate first runs initOrientation, which
 * reads the url and game id from the data URI or the extras and decides fullScreen and hasGameId.
 * Only then does it build the fragment, which is configured from those two flags. Back presses,
 * new intents and activity results are offered to the fragment, and pauseWebFragment and
 * resumeWebFragment post calls to it on the main handler.
 */
package com.mobile.indiapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import app.sp.hook.ActivityUtils;
import app.core2.ActivityTracker;
import app.fragment.MiniGameFragment;
import app.util2.DisplayUtil;
import app.util2.SystemUtils;

import com.mobile.indiapp.R;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

public class CommonWebViewActivity extends BaseActivity {
    public MiniGameFragment webFragment;
    public String gameId;
    /**
     * Final value is whether parseGameId found a non-empty game id.
     */
    public boolean hasGameId = false;
    /**
     * True for a url with fullScreen=1, a url whose path starts with /usercenter, or any game id.
     */
    public boolean fullScreen;

    public static void startUrl(Context context, String url, String title) {
        startUrlWithSource(context, url, null, title);
    }

    public static void startUrlWithSource(Context context, String url, String source, String title) {
        startGameWebView(context, url, source, title, 0);
    }

    /**
     * A gameId of 0 is still stored, but parseGameId treats 0 as no id.
     */
    public static void startGameWebView(Context context, String url, String source, String title, long gameId) {
        Intent intent = new Intent();
        intent.setClass(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("gameId", gameId);
        // The f extra is written only for a non-empty source.
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("f", source);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startDownloadWebView(Context context, String url, String title, DownloadTaskInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra(DownloadTaskInfo.class.getSimpleName(), info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOrientation();
        setContentView(R.layout.frame_host);
        webFragment = new MiniGameFragment();
        // These flags hold their real values only because initOrientation ran first.
        webFragment.setStopped(fullScreen);
        webFragment.setPlaying(hasGameId);
        webFragment.setArguments(SystemUtils.getIntentArguments(getIntent()));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_host, webFragment);
        transaction.commit();

        // On devices whose manufacturer name matches the checked string, a game page gets 2 dp of
        // top padding on the container.
        if (hasGameId && Build.MANUFACTURER.toLowerCase().contains("meizu")) {
            findViewById(R.id.frame_host).setPadding(0, DisplayUtil.dp2px(this, 2.0F), 0, 0);
        }
    }

    /**
     * A null intent leaves both flags false. A non-empty url with fullScreen=1 or a /usercenter
     * path unlocks the orientation and sets fullScreen. hasGameId is then reassigned from the
     * parsed id alone, and a present id also forces fullScreen. E.g. path /usercenter/home with no
     * id gives fullScreen true and hasGameId false. Id 42 with a plain url gives both true, but
     * the orientation is left as declared.
     */
    public final void initOrientation() {
        Intent intent = getIntent();
        if (intent == null) return;
        String url = getUrlFromIntent(intent);
        parseGameId(intent);
        if (!TextUtils.isEmpty(url)) {
            this.hasGameId = isUserCenterUrl(url);
            if (isFullScreenUrl(url) || hasGameId) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                fullScreen = true;
            }
        }
        hasGameId = !TextUtils.isEmpty(gameId);
        fullScreen |= hasGameId;
        if (fullScreen) {
            ActivityUtils.enterFullscreen(this);
        }
    }

    /**
     * The data URI's gameId query wins. Otherwise the long extra is used unless it is 0, which
     * leaves gameId empty or null.
     */
    public final void parseGameId(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            gameId = data.getQueryParameter("gameId");
        }
        if (TextUtils.isEmpty(gameId)) {
            long gameIdLong = intent.getLongExtra("gameId", 0);
            if (gameIdLong != 0) {
                gameId = String.valueOf(gameIdLong);
            }
        }
    }

    /**
     * The data URI's url query parameter takes priority over the url extra.
     */
    public static String getUrlFromIntent(Intent intent) {
        Uri data = intent.getData();
        String url = data != null ? data.getQueryParameter("url") : null;
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
        }
        return url;
    }

    /**
     * True only when the parsed path starts with /usercenter; isFullScreenUrl repeats the same
     * path test.
     */
    public static boolean isUserCenterUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path) && path.startsWith("/usercenter")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The query value must be exactly "1"; any other value falls through to the path test.
     */
    public static boolean isFullScreenUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String fullScreen = uri.getQueryParameter("fullScreen");
            if (!TextUtils.isEmpty(fullScreen) && TextUtils.equals(fullScreen, "1")) {
                return true;
            }
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path) && path.startsWith("/usercenter")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fragment may consume back. Otherwise the default back runs and, if this was the last
     * tracked activity, MainActivity opens. An IllegalStateException from either step is ignored.
     */
    @Override
    public void onBackPressed() {
        boolean result = false;
        if (webFragment != null) {
            result = webFragment.onBackPressed();
        }
        if (!result) {
            try {
                super.onBackPressed();
                if (ActivityTracker.getInstance().isLastActivity()) {
                    MainActivity.start(this);
                }
            } catch (IllegalStateException e) {
                // ignore
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // webFragment is never recorded as currentFragment, so it receives intents, including the
        // launch intent from onPostCreate, only through this override.
        super.handleIntent(intent);
        if (webFragment != null) {
            webFragment.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment gets the result only while SystemUtils.isFragmentAlive reports it alive,
        // and before the default handling.
        if (SystemUtils.isFragmentAlive(webFragment)) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts to the main handler and checks the fragment again when the runnable runs, since it may
     * be gone by then; this one calls sendLoginStatus.
     */
    public void pauseWebFragment() {
        BaseApplication.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                if (SystemUtils.isFragmentAlive(webFragment)) {
                    webFragment.sendLoginStatus();
                }
            }
        });
    }

    /**
     * Same posting and liveness check as pauseWebFragment, but calls logoutUser.
     */
    public void resumeWebFragment() {
        BaseApplication.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                if (SystemUtils.isFragmentAlive(webFragment)) {
                    webFragment.logoutUser();
                }
            }
        });
    }

}
