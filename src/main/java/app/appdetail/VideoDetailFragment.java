/*
 * Shows an app's video page in a WebView over a dimmed background, with a floating app header and
 * a close button. Arguments are read in onCreate, views are built in createContentView, and
 * onActivityCreated binds the header and loads the video URL, so that order must hold. When icon
 * position info is passed, an icon flies from its earlier screen rect into the WebView area on
 * entry and back again on exit, and the activity finishes when the exit ends.
 * FullscreenChromeClient swaps in the page's fullscreen video view and forces landscape until that
 * view is hidden.
 */
package app.appdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import app.detail.helper.ViewRectUtils;
import app.util2.BitmapUtils;
import app.util2.ToastUtils;
import app.ui.widget.BaseCardView;
import app.fragment.BaseStateFragment;

import com.mobile.indiapp.R;
import com.mobile.indiapp.appdetail.component.AppDetailFloatHeaderView;
import com.mobile.indiapp.appdetail.widget.WaistcoatImageView;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.IconPageInfo;

import java.util.HashMap;

public class VideoDetailFragment extends BaseStateFragment {

    /**
     * Holds the page's fullscreen video view while it is shown; onHideCustomView empties and hides
     * it again.
     */
    public ViewGroup customViewContainer;
    public WebView webView;
    public View loadingView;
    public AppDetailFloatHeaderView headerView;
    public WaistcoatImageView iconView;
    public View closeView;
    public View rootView;
    public FullscreenChromeClient chromeClient;

    /**
     * Non-null only while a fullscreen video view is shown; onBackPressed checks it to leave
     * fullscreen instead of closing.
     */
    public View customView;

    /**
     * When null, entry and exit skip the icon animation: entry shows the content at once and exit
     * finishes the activity directly.
     */
    public IconPageInfo iconPageInfo;
    public AppDetails appDetails;
    public String logTag;
    public HashMap<String, String> extraParams;

    public VideoDetailFragment() {
    }

    public static VideoDetailFragment newInstance() {
        VideoDetailFragment fragment = new VideoDetailFragment();
        return fragment;
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmt_appdetail_video_w, container, false);
        webView = rootView.findViewById(R.id.video_detail_web);
        loadingView = rootView.findViewById(R.id.loading_view);
        closeView = rootView.findViewById(R.id.video_detail_close);
        customViewContainer = rootView.findViewById(R.id.content_container);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(VideoDetailFragment.this);
            }
        });


        headerView = rootView.findViewById(R.id.floating_layout);
        headerView.setVisibility(View.VISIBLE);

        iconView = rootView.findViewById(R.id.icon_place_holder);
        if (iconPageInfo != null) {
            iconView.setDrawable(BitmapUtils.bitmapToDrawable(getContext(), iconPageInfo
                    .getIcon()));
            // Waits for the first pre-draw so the WebView rect and the header's measured height
            // are known before the animation starts.
            rootView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            Rect bf = ViewRectUtils.getViewRect(getContext(), webView);
                            // The icon animates from its rect on the earlier screen to the
                            // WebView's rect over 400 ms.
                            ValueAnimator animator = iconView.createEnterAnimator(iconPageInfo.getIconRect(), bf, 400);
                            // Starts the header pushed down by its full height so it can slide up
                            // as the animation runs.
                            headerView.setTranslationY(headerView.getMeasuredHeight());
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Once the icon lands it is hidden, and the real content, the
                                    // loading spinner and the close button take its place.
                                    iconView.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.VISIBLE);
                                    ToastUtils.startLoadingAnimation(loadingView);
                                    closeView.setVisibility(View.VISIBLE);
                                    headerView.setVisibility(View.VISIBLE);

                                }
                            });
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float progress = animation.getAnimatedFraction();
                                    // Fades the black backdrop in by putting the scaled alpha in
                                    // the top byte: at progress 0.5, (int)(0xAA * 0.5) is 85,
                                    // giving 0x55000000; at 1 it reaches 0xAA000000.
                                    rootView.setBackgroundColor((((int) (0xAA * progress)) << 24));
                                    // The header offset shrinks from its full height to 0 as
                                    // progress goes from 0 to 1.
                                    headerView.setTranslationY(headerView.getMeasuredHeight() * (1f - progress));
                                }
                            });
                            animator.start();
                            // Removed at once so the animation is set up only once; returning
                            // false cancels this frame's draw, and the next frame draws with the
                            // animation running.
                            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
        } else {
            // Without icon info, the end state of the entry animation is applied at once,
            // including the same backdrop alpha of 0xAA over black.
            iconView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            ToastUtils.startLoadingAnimation(loadingView);
            closeView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            rootView.setBackgroundColor(0xAA_0_00_00_0);
        }
        return rootView;
    }

    /**
     * Must run before loadUrl so the chrome and page clients are attached; JavaScript and DOM
     * storage are enabled for the video page.
     */
    public final void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        chromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new VideoWebViewClient());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bitmap iconBitmap = iconPageInfo != null ? iconPageInfo.getIcon() : null;
        headerView.bindDetails(Glide.with(this), appDetails, iconBitmap, logTag, extraParams);
        // Style type 2 gets white and translucent-white header colours.
        if (appDetails.getStyleType() == 2) {
            headerView.applyTheme(R.color.white, R.color.color_88ffffff, R.color.color_88ffffff);
        }
        // With no video URL the WebView is never configured or loaded, though the header is still
        // bound.
        if (TextUtils.isEmpty(appDetails.getVideoUrl())) {
            return;
        }
        initWebView();
        webView.loadUrl(appDetails.getVideoUrl());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // All four values come from the fragment arguments, which must be set before the fragment
        // is created; the app details are read under their own argument key.
        iconPageInfo = bundle.getParcelable("icon_page_info");
        appDetails = bundle.getParcelable("*2Du#%f^o&*OH*NE)$FD");
        logTag = bundle.getString("logF");
        extraParams = (HashMap<String, String>) bundle.getSerializable("keymap");
        // The map is created when absent so the action entry can always be added; the same map is
        // passed to the header in onActivityCreated.
        if (extraParams == null) {
            extraParams = new HashMap<>(1);
        }
        extraParams.put("action", "videoItem");
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves fullscreen video and consumes the press.
        if (customView != null && chromeClient != null) {
            chromeClient.onHideCustomView();
            return true;
        }
        animateOut();
        // Returns true when the icon exit animation will finish the activity later; without icon
        // info, animateOut has already asked the activity to finish and false is returned.
        return iconPageInfo != null;
    }

    public static void onCloseClicked(VideoDetailFragment fragment) {
        fragment.animateOut();
    }

    @Override
    public void onDestroyView() {
        // The blank page replaces the current page before loading is stopped, the clients are
        // detached and the WebView is destroyed; nulling the field makes a second call skip this
        // block.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    public final void animateOut() {
        if (iconPageInfo == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        Rect rect = iconPageInfo.getIconRect();

        // The WebView is hidden and the icon shown so the icon can shrink back to its rect on the
        // earlier screen.
        webView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);

        ValueAnimator animator = iconView.createExitAnimator(rect, 400);
        animator.setDuration(400);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iconView.setVisibility(View.GONE);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();

                // Reverses the entry: the backdrop alpha falls from 0xAA to 0, the header slides
                // down by its height and the close button fades out.
                rootView.setBackgroundColor((((int) (0xAA * (1.0f - progress))) << 24));
                headerView.setTranslationY(headerView.getMeasuredHeight() * progress);
                closeView.setAlpha(1.0f - progress);
            }
        });
        animator.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and pauseTimers are called only above API 10; pauseTimers pauses timers
        // for every WebView in the process, and onResume undoes both.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Handles progress reports and fullscreen requests from the page, using the fragment's views.
     */
    public class FullscreenChromeClient extends WebChromeClient {

        public WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The spinner is hidden only when the page reports full progress.
            if (newProgress == 100) {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }
            super.onProgressChanged(view, newProgress);
        }

        public FullscreenChromeClient() {
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // The callback is kept so onHideCustomView can tell the WebView that fullscreen ended.
            customViewCallback = callback;
            customView = view;
            customViewContainer.addView(customView);
            customViewContainer.setVisibility(View.VISIBLE);

            webView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
            headerView.setVisibility(View.INVISIBLE);
            // Fullscreen video is forced to landscape; onHideCustomView returns the screen to
            // portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            if (customViewCallback != null) {
                // Tells the WebView that fullscreen ended before the view is removed.
                customViewCallback.onCustomViewHidden();
            }
            // Hide the custom view.
            if (customView != null) {
                customView.setVisibility(View.GONE);
                customView = null;
            }
            if (customViewContainer != null) {
                customViewContainer.removeAllViews();
                customViewContainer.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Keeps navigation inside this WebView and strips named JavaScript interfaces as each page
     * starts.
     */
    public class VideoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // removeJavascriptInterface exists from API 11; the three named interfaces are removed
            // before each page load starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.removeJavascriptInterface("searchBoxJavaBridge_");
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
