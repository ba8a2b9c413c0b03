/*
 * Hosts a web page in a WebView sized to a 16:9 band of the screen width, with an optional app
 * card laid over it from a content card passed in the arguments. onCreate captures the context and
 * a Glide request manager; onActivityCreated then reads the arguments, resolves the URL,
 * configures the WebView, starts the load with a loading dialog and shows the card. The inner
 * WebPageClient closes the dialog when loading ends or fails and sends each navigation through
 * shouldOverrideUrl, which turns certain links into in-app actions, router calls or an external
 * browser. onNewIntent reloads with a URL taken from the intent data, and back presses walk the
 * WebView history before leaving the screen.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.contentcard.ContentCardHelper;
import app.net.host.HostConfig;
import app.scan.DownloadScanner;
import app.scan.StatReporter;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.util2.DisplayUtil;
import app.util2.LinkUtils;
import app.util2.ProgressDialogs;
import app.util2.UrlBuilder;
import link.router.LinkIntents;
import link.router.UrlRouter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.bean.FeedbackManager;
import com.mobile.indiapp.utils.WebViewTools;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;
import java.util.Map;

public class WebDetailFragment extends BaseStateFragment implements View.OnClickListener {
    public WebView webView;
    /**
     * Comes from the arguments or a new intent and may be swapped for the feedback URL by
     * resolveUrl; loadPage loads nothing while it is empty.
     */
    public String url;
    /**
     * Taken from the "f" argument, so it is null when that key is missing; loadPage overwrites it
     * for special pages, and reportInfo receives it.
     */
    public String sourceTag = "";
    public String viewUrl;
    /**
     * Value of the isBackHome query parameter; only "1" makes a final back press open the main
     * activity.
     */
    public String backHome = "";
    public Context context;
    public RequestManager imageLoader;
    /**
     * Raw map from WebViewTools, sent as extra request headers with every loadUrl.
     */
    public Map headers;

    public ProgressDialog loadingDialog;

    public ContentCard contentCard;
    /**
     * Defaults to 1 both here and as the getInt fallback, and fills the track template in
     * showAppCard and onClick.
     */
    public int cardType = 1;
    public ImageView appIcon;
    public TextView appTitle;
    public DownloadButton downloadButton;

    /**
     * An inner class, so its callbacks can reach the fragment's dismissLoading and
     * shouldOverrideUrl.
     */
    public class WebPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Network images stay blocked during loading and are unblocked only once the page has
            // finished.
            view.getSettings().setBlockNetworkImage(false);
            dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors also close the dialog, so it does not remain on screen after a failed
            // load.
            dismissLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // WebViewClient's default handling cancels the load on an SSL error; the dialog is
            // closed either way.
            dismissLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself.
            return shouldOverrideUrl(view, url);
        }
    }

    /**
     * Steps back one page when there is history, otherwise finishes the activity; it does nothing
     * unless the captured context is an Activity.
     */
    public void goBackOrFinish() {
        if (context != null && context instanceof Activity) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                ((Activity) context).finish();
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_web_detail, null);
        return content;
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments url stays null, so loadPage loads nothing.
        Bundle b = getArguments();
        if (null != b) {
            url = b.getString("url");
            sourceTag = b.getString("f");
            b.getString("refreshF");
            viewUrl = b.getString("vurl");
            // Read before resolveUrl, so it comes from the URL passed in, not from the feedback
            // URL.
            backHome = UrlBuilder.getParam(url, "isBackHome", null);
            headers = WebViewTools.getWebViewHeader();
            resolveUrl();
            contentCard = b.getParcelable("CONTENT_CARD");
            cardType = b.getInt("CONTENT_CARD_TYPE", 1);
        }
        // setupWebView must run before loadPage, which uses the webView field it assigns.
        prepareData();
        setupWebView();
        loadPage();
        showLoadingDialog();

        if (contentCard != null && contentCard.getApp() != null) {
            showAppCard();
        }

        contentView.findViewById(R.id.back_button).setOnClickListener(this);
    }

    /**
     * Called only when the card and its app are non-null. The card's own icon URL wins, and the
     * app's icon is used only when that is empty.
     */
    public final void showAppCard() {
        View view = contentView.findViewById(R.id.ll_content_card_container);
        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.parseColor("#CC000000"));
        view.findViewById(R.id.line_1).setVisibility(View.GONE);
        view.setOnClickListener(this);
        appIcon = view.findViewById(R.id.app_icon);
        appTitle = view.findViewById(R.id.app_name);
        downloadButton = view.findViewById(R.id.download_button);
        if (TextUtils.isEmpty(contentCard.getAppIconUrl())) {
            imageLoader.asDrawable()
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_default))
                    .load(contentCard.getApp().getIcon())
                    .into(appIcon);
        } else {
            imageLoader.asDrawable()
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_default))
                    .load(contentCard.getAppIconUrl())
                    .into(appIcon);
        }
        appTitle.setText(contentCard.getApp().getTitle());
        appTitle.setTextColor(Color.WHITE);
        TextView size = view.findViewById(R.id.app_size);
        size.setTextColor(Color.WHITE);
        size.setText(contentCard.getApp().getSize());
        size.setVisibility(View.VISIBLE);
        TextView rate = view.findViewById(R.id.app_rate);
        // The score is halved for display; a score of 9 shows as "4.5".
        rate.setText(Float.toString(contentCard.getApp().getRateScore() / 2.0F));
        rate.setVisibility(View.VISIBLE);
        ((View) rate.getParent()).setVisibility(View.VISIBLE);
        // batchId, userBucket as text, and card_page when present are handed to the download
        // button with the track string.
        HashMap<String, String> map = new HashMap<>();
        map.put("batchId", contentCard.getApp().getBatchId());
        map.put("userBucket", "" + contentCard.getApp().getDataBucket());

        String cardPage = ContentCardHelper.getCardPage(contentCard);
        if (!TextUtils.isEmpty(cardPage)) {
            map.put("card_page", cardPage);
        }
        // The same template and card type are used in onClick, so download and detail clicks share
        // one track string.
        String trackContent = ContentCardHelper.fillTrackPlaceholders("175_{type}_1_5_{id}", contentCard, cardType);
        downloadButton.bindApp(contentCard.getApp(), trackContent, map);

        // The tip is looked up in the whole content view, not in the card container, and is shown
        // only when the card has text for it.
        TextView tip = contentView.findViewById(R.id.play_tip);
        if (!TextUtils.isEmpty(contentCard.playToolTips)) {
            tip.setText(contentCard.playToolTips);
            tip.setVisibility(View.VISIBLE);
        }
    }

    public final void prepareData() {}

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        webView = contentView.findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Height is width / 16 * 9, truncated; a 1080 px wide screen gives 607 px.
        webView.getLayoutParams().height = (int) (DisplayUtil.getScreenWidth(context) / 16f * 9f);
        WebSettings set = webView.getSettings();
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        set.setLoadWithOverviewMode(true);
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(false);
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setUseWideViewPort(true);
        // Images wait until onPageFinished unblocks them.
        set.setBlockNetworkImage(true);
        set.setSavePassword(false);
        set.setAllowFileAccess(false);
        // Drops these interface names so page scripts cannot call objects registered under them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.setWebViewClient(new WebPageClient());
        // Exposes WebViewTools to page scripts as "Android" for the first page whatever its host;
        // onNewIntent later adds or removes it by host.
        webView.addJavascriptInterface(new WebViewTools(getActivity()), "Android");
    }

    /**
     * Does nothing for an empty URL. With a specialId the source tag is rebuilt from a template,
     * so specialId 42 gives "7_3_42_2_0", and an event is tracked before loading.
     */
    public final void loadPage() {
        if (!TextUtils.isEmpty(url)) {
            // special detail
            String specialId = UrlBuilder.getParam(url, "specialId", null);
            if (!TextUtils.isEmpty(specialId)) {
                sourceTag = "7_3_ID_2_0";
                sourceTag = sourceTag.replace("ID", specialId);
                StatisticsManager.getInstance().trackEvent("10005", sourceTag, "");
            }
            // 先不加载图片；当页面加载完毕时，再将其设置为false，WebViewClient中onPageFinished中设置
            webView.getSettings().setBlockNetworkImage(true);
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; goBackOrFinish, the WebView setup and link routing all rely on it.
        context = getContext();
        imageLoader = Glide.with(this);
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped, paused and destroyed before the base class tears the fragment
        // down.
        webView.stopLoading();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the WebView from its parent before the views go away, so onDestroy later
        // destroys a detached view.
        ViewParent parent = webView.getParent();
        if (parent != null && parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(webView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the
        // process, and onResume resumes them.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        webView.resumeTimers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void showLoadingDialog() {
        loadingDialog = ProgressDialogs.showStyledProgress(getActivity());
    }

    public final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the press while there is history to go back to; otherwise it may open the main
        // activity, then defers to the base class and returns false.
        if (webView.canGoBackOrForward(-1)) {
            webView.goBackOrForward(-1);
            return true;
        } else {
            if (!TextUtils.isEmpty(backHome) && backHome.equals("1")) {
                MainActivity.start(getActivity());
            }
            super.onBackPressed();
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                goBackOrFinish();
                break;
            case R.id.ll_content_card_container:
                if (contentCard != null) {
                    String trackContent = ContentCardHelper.fillTrackPlaceholders("175_{type}_1_5_{id}", contentCard, cardType);
                    String cardPage = ContentCardHelper.getCardPage(contentCard);
                    HashMap map = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(cardPage)) {
                        map.put("card_page", cardPage);
                    }
                    // The card container and its icon are passed for the shared-element transition
                    // into the detail screen.
                    AppDetailActivity.startDetailWithTransitionAndMap(context, contentCard.getApp(), (ViewGroup) view, appIcon, trackContent, map);
                    StatisticsManager.getInstance().trackEventWithExtra("10001", trackContent, contentCard.getApp().getPackageName(), cardPage);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // A link without data leaves the current page and fields untouched.
        Uri uri = data.getData();
        if (!LinkIntents.isEmptyUri(uri)) {
            // The same steps as in onActivityCreated, but the content card and its overlay are not
            // refreshed.
            url = uri.getQueryParameter("url");
            viewUrl = uri.getQueryParameter("vurl");
            backHome = UrlBuilder.getParam(url, "isBackHome", null);
            headers = WebViewTools.getWebViewHeader();
            resolveUrl();
            // a link's page gets the app's bridge only on the app's own hosts
            if (HostConfig.isAppHost(url)) {
                webView.addJavascriptInterface(new WebViewTools(getActivity()), "Android");
            } else {
                webView.removeJavascriptInterface("Android");
            }
            loadPage();
        }
    }

    /**
     * Only a vurl of "feedback", in any case, replaces url; the returned value is ignored by both
     * callers.
     */
    public final String resolveUrl() {
        if (!TextUtils.isEmpty(viewUrl) && viewUrl.equalsIgnoreCase("feedback")) {
            url = FeedbackManager.getFeedbackUrl();
        }
        return url;
    }

    public final boolean shouldOverrideUrl(WebView view, String url) {
        if (URLUtil.isHttpUrl(url) && url.contains("renderType")) {
            String renderType = UrlBuilder.getParam(url, "renderType", null);
            if (TextUtils.isEmpty(renderType)) {
                return false;
            }
            if (renderType.equalsIgnoreCase("appdetail")) {
                String packageName = UrlBuilder.getParam(url, "packageName", null);
                openAppDetail(packageName);
                return true;
            } else if (renderType.equalsIgnoreCase("appdownload")) {
                String packageId = UrlBuilder.getParam(url, "packageId", null);
                reportInfo(packageId, sourceTag);
                return true;
            }
        } else if (LinkIntents.isNineAppsLink(url)) {
            // Silent download links only fetch details when a publicId is present; either way the
            // navigation is consumed.
            if (LinkIntents.isSilentDownloadLink(url)) {
                Uri uri = Uri.parse(url);
                String publicId = uri.getQueryParameter("publicId");
                if (!TextUtils.isEmpty(publicId)) {
                    DownloadScanner.getInstance().fetchDetail(publicId);
                }
            } else {
                UrlRouter.openUrl(context, url);
            }
            return true;
        } else if (url.contains("isBrowser=1")) {
            LinkUtils.openInExternalBrowser(context, url);
            return true;
        }
        return false;
    }

    public final void openAppDetail(String package_name) {

    }

    public static void reportInfo(String packageId, String sourceTag) {
        // An empty package id reports nothing.
        if (TextUtils.isEmpty(packageId)) {
            return;
        }
        StatReporter.getInstance().report(packageId, sourceTag);
    }
}
