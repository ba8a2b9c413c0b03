/*
 * Shows an HTML interstitial ad in a WebView and routes the user's taps in it to the Play Store, a
 * market app or an in-app web view. The host activity, reached through pageInterface from
 * onAttach, supplies the impression id, ad object and ApiInterstitialAd. onViewCreated reads
 * those, initViewController hands the close button and countdown to
 * InterstitialHtmlViewController, and loadHtml builds the WebView. A touch listener and the
 * WebViewClient share isClickByUser and htmlClickTime, so a navigation only proceeds when a recent
 * touch came first and enough time has passed since the last accepted click.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ads.AdSdkManager;

import ad.feedback.AdFeedbackHelper;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;
import com.ixnobex.feature.adshark.utils.AndroidUtil;
import com.ixnobex.feature.adshark.utils.NativeUtils;

import java.util.Iterator;

public final class InterstitialHtmlFragment extends Fragment implements InterstitialPageInterface {

    /**
     * Time in epoch millis of the last accepted ad click; it starts at 0, so the first click
     * always passes isValidClick.
     */
    public long htmlClickTime;

    /**
     * Set by a WebView touch and cleared by mRunnable or by the next navigation; it gates
     * shouldOverrideUrlLoading.
     */
    public boolean isClickByUser;

    /**
     * Null unless the host activity implements InterstitialActivityInterface; every later lookup
     * checks for null.
     */
    public InterstitialActivityInterface pageInterface;

    public final InterstitialHtmlViewController viewController = new InterstitialHtmlViewController();

    // Clears the user-click flag once the touch window has passed.
    public final Runnable mRunnable = new Runnable() {
        @Override
        public final void run() {
            InterstitialHtmlFragment.this.setClickByUser(false);
        }
    };

    /**
     * Uses the main looper, so the delayed reset in mRunnable runs on the same UI thread as the
     * touch listener and the WebViewClient.
     */
    public final Handler mClickHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens the URL through the SDK config's web view, which onAttach does not need; it is the
     * fallback for any link that is neither a Play Store link nor a market scheme.
     */
    private final void gotoWebView(Context context, String url) {
        AdSdkManager adSdkManagerInstance = AdSdkManager.getInstance();
        adSdkManagerInstance.getConfig().openWebView(context, url, "ad", false, "", null, false);
    }

    /**
     * Fills the Views holder, starts the countdown through bindViewData and then loads the ad
     * HTML. It throws NullPointerException if the activity is gone or the host has no
     * ApiInterstitialAd, because both are needed to bind views and report clicks.
     */
    private final void initViewController(boolean isDefaultTheme, AdPluginObject adPluginObject, String impId) {
        String placement_id = adPluginObject.getPlacement_id();
        if (placement_id == null) {
            placement_id = "";
        }
        InterstitialHtmlViewController.Views views = new InterstitialHtmlViewController.Views();
        views.flClose = getView().findViewById(R.id.flClose);
        views.ivClose = getView().findViewById(R.id.ivClose);
        views.tvSecond = getView().findViewById(R.id.tvSecond);
        // Only the non-white theme shows the blur and cover layers and passes blurBgImage; with
        // the white theme that field stays null in the holder.
        if (!isDefaultTheme) {
            FrameLayout blurBgLayout = getView().findViewById(R.id.blurBgLayout);
            blurBgLayout.setVisibility(View.VISIBLE);
            FrameLayout coverBgLayout = getView().findViewById(R.id.coverBgLayout);
            coverBgLayout.setVisibility(View.VISIBLE);
            views.blurBgImage = getView().findViewById(R.id.blurBgImage);
        }
        ApiInterstitialConfig.getAdTaskAct(placement_id);
        int htmlAdCountDown = ApiInterstitialConfig.getHtmlAdCountDown(placement_id);
        InterstitialHtmlViewController interstitialHtmlViewController = this.viewController;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            interstitialHtmlViewController.bindViewData(views, activity, impId, htmlAdCountDown, adPluginObject);
            FrameLayout htmlContainer = getView().findViewById(R.id.html_container);
            FragmentActivity containerActivity = getActivity();
            if (containerActivity != null) {
                String html = adPluginObject.getHtml();
                InterstitialActivityInterface interstitialActivityInterface = this.pageInterface;
                ApiInterstitialAd apiInterstitialAd = interstitialActivityInterface != null ? interstitialActivityInterface.getApiInterstitialAd() : null;
                if (apiInterstitialAd != null) {
                    loadHtml(htmlContainer, containerActivity, html, apiInterstitialAd, adPluginObject);
                    return;
                }
                throw new NullPointerException();
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    private final boolean isGpLink(String url) {
        if ((url.contains("http://play.google.com") || url.contains("https://play.google.com")) && url.contains("id=")) {
            return true;
        }
        return false;
    }

    /**
     * Throttles clicks: with a threshold of 1000 ms, a click 600 ms after the last accepted one
     * returns false and is dropped.
     */
    private final boolean isValidClick() {
        return System.currentTimeMillis() - this.htmlClickTime > NativeUtils.getInvalidClickMillis();
    }

    /**
     * Returns true only when AndroidUtil.isExistIntent accepts the intent and the start does not
     * throw; an empty uri returns false at once.
     */
    private final boolean launchApp(Context context, String packageName, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK, and the
        // market branch passes the application context, so the flag is set there.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With a package name the intent can only resolve inside that app; the market branch
        // passes null, so any handler may take it.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        intent.setData(Uri.parse(uri));
        try {
            if (AndroidUtil.isExistIntent(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The flags keep the launched store page out of this task's history and recents and skip the
     * transition animation.
     */
    private final void launchGooglePlay(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Prefer the Play Store app when it can handle the link.
        Iterator<ResolveInfo> it = context.getPackageManager().queryIntentActivities(intent, 0).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo next = it.next();
            // If no Play Store activity resolves, the intent stays implicit and the system picks
            // any handler; a failed start is only logged.
            if ("com.android.vending".equals(next.activityInfo.packageName)) {
                intent.setClassName(next.activityInfo.packageName, next.activityInfo.name);
                break;
            }
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The html argument must be non-null because startsWith is called on it. Nothing here removes
     * the WebView; it lives as long as frameLayout does.
     */
    private final void loadHtml(final FrameLayout frameLayout, final Context context, String html, final ApiInterstitialAd apiInterstitialAd, final AdPluginObject adPluginObject) {
        WebView webView = new WebView(context);
        webView.setBackgroundColor(getResources().getColor(android.R.color.black));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.resumeTimers();
        frameLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            // Returning true keeps the WebView from loading the URL itself, so every accepted link
            // leaves the ad page through one of the three launch paths.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation not triggered by a user touch is blocked.
                if (!InterstitialHtmlFragment.this.isClickByUser()) {
                    return true;
                }
                // Clearing the flag here means one touch allows at most one navigation, even if
                // the page fires several redirects.
                InterstitialHtmlFragment.this.setClickByUser(false);
                // An empty URL returns false and is left to the WebView.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                // A click that comes too soon after the last accepted one is still swallowed by
                // returning true, but it is not reported and opens nothing.
                if (InterstitialHtmlFragment.this.isValidClick()) {
                    apiInterstitialAd.getInterstitialListener().onAdClick(apiInterstitialAd);
                    NativeUtils.reportClickedImpressions(context, adPluginObject);
                    // The click time is stored before the link is routed, so a second tap during
                    // the throttle window is rejected whichever branch ran.
                    InterstitialHtmlFragment.this.setHtmlClickTime(System.currentTimeMillis());
                    if (InterstitialHtmlFragment.this.isGpLink(url)) {
                        Context parentContext = frameLayout.getContext();
                        Context applicationContext = parentContext.getApplicationContext();
                        InterstitialHtmlFragment.this.launchGooglePlay(url, applicationContext);
                        return true;
                    }
                    if (url.startsWith("market")) {
                        Context parentContext = frameLayout.getContext();
                        Context applicationContext = parentContext.getApplicationContext();
                        InterstitialHtmlFragment.this.launchApp(applicationContext, null, url);
                        return true;
                    }
                    Context parentContext = frameLayout.getContext();
                    InterstitialHtmlFragment.this.gotoWebView(parentContext, url);
                }
                return true;
            }
        });
        // A touch marks the next navigation as user-initiated for 500 ms.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Removing the pending reset first means each new touch restarts the full 500 ms
                // window instead of being cut short by an older one.
                InterstitialHtmlFragment.this.mClickHandler.removeCallbacks(InterstitialHtmlFragment.this.mRunnable);
                InterstitialHtmlFragment.this.setClickByUser(true);
                InterstitialHtmlFragment.this.mClickHandler.postDelayed(InterstitialHtmlFragment.this.mRunnable, 500L);
                // Returning false leaves the event unconsumed, so the WebView still handles the
                // touch and can fire the link.
                return false;
            }
        });
        // Fragments are wrapped and full documents are passed as is: "<div>x</div>" becomes
        // "<html><body><div>x</div></body></html>". The check is case-sensitive, so "<HTML>" is
        // wrapped too.
        StringBuilder sb = new StringBuilder();
        if (html.startsWith("<html>")) {
            sb.append(html);
        } else {
            sb.append("<html><body>");
            sb.append(html);
            sb.append("</body></html>");
        }
        // A null base URL loads the markup without an origin of its own, and relative links have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
    }

    public final long getHtmlClickTime() {
        return this.htmlClickTime;
    }

    public final boolean isClickByUser() {
        return this.isClickByUser;
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof InterstitialActivityInterface) {
            this.pageInterface = (InterstitialActivityInterface) context;
        }
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        return this.viewController.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_nemo_interstitial_html, viewGroup, false);
    }

    /**
     * Besides stopping the countdown and unregistering the observer, it clears every pending
     * handler message, so mRunnable cannot fire after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.viewController.onDestroy();
        Handler handler = this.mClickHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns without building anything when there is no host interface, the impression id is null
     * or empty, or no ad object is available.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        InterstitialActivityInterface interstitialActivityInterface = this.pageInterface;
        if (interstitialActivityInterface != null) {
            String impId = interstitialActivityInterface.getImpId();
            if (impId != null) {
                if (impId.length() == 0) {
                    return;
                }
                InterstitialActivityInterface adInterface = this.pageInterface;
                if (adInterface != null) {
                    AdPluginObject adPluginObject = adInterface.getAdPluginObject();
                    if (adPluginObject != null) {
                        AdRequestInfo adRequestInfo = null;
                        InterstitialActivityInterface themeInterface = this.pageInterface;
                        boolean isDefaultTheme = true;
                        // isDefaultTheme is true only when the host reports THEME_WHITE; a missing
                        // host also counts as the non-default theme.
                        if (themeInterface == null || themeInterface.getColorTheme() != ApiInterstitialConfig.THEME_WHITE) {
                            isDefaultTheme = false;
                        }
                        initViewController(isDefaultTheme, adPluginObject, impId);
                        // The cast requires the inflated layout root to be a FrameLayout; any
                        // other root throws ClassCastException before the feedback icon is added.
                        FrameLayout frameLayout = (FrameLayout) view;
                        InterstitialActivityInterface requestInterface = this.pageInterface;
                        ApiInterstitialAd apiInterstitialAd = requestInterface != null ? requestInterface.getApiInterstitialAd() : null;
                        if (apiInterstitialAd != null) {
                            adRequestInfo = apiInterstitialAd.getAdRequestInfo();
                        }
                        InterstitialActivityInterface objectInterface = this.pageInterface;
                        AdPluginObject feedbackObject = null;
                        if (objectInterface != null) {
                            ApiInterstitialAd feedbackAd = objectInterface.getApiInterstitialAd();
                            feedbackObject = feedbackAd != null ? feedbackAd.getAdPluginObject() : null;
                        }
                        AdFeedbackHelper.addFeedbackIcon(frameLayout, adRequestInfo, feedbackObject);
                    }
                }
            }
        }
    }

    public final void setClickByUser(boolean isClickByUser) {
        this.isClickByUser = isClickByUser;
    }

    public final void setHtmlClickTime(long htmlClickTime) {
        this.htmlClickTime = htmlClickTime;
    }
}
