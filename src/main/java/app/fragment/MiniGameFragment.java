/*
 * Shows a web page, typically a mini game, inside a WebView and connects that page to the app.
 * onActivityCreated reads the fragment arguments into url, headers and statFrom, sets up the
 * toolbar and game bar, builds the WebView and then loads the page. onNewIntent repeats the same
 * steps for a later link. Navigation, downloads, progress and file-chooser requests from the page
 * pass through the nested client classes into this fragment. Image pick and crop results come back
 * through onActivityResult, and login and logout results go back to the page as javascript: URL
 * calls. webView is first assigned in initWebView, and most methods use it without a null check,
 * so they rely on onActivityCreated having run.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.util2.ToastUtils;
import app.core2.AppPrefKeys;
import app.album.callback.ProfileCallback;
import app.album.local.UserProfileStore;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.net.BaseRequest;
import app.net.host.HostConfig;
import app.scan.DownloadScanner;
import app.scan.StatReporter;
import app.sp.hook.EventTracker;
import app.stat2.StatisticsManager;
import app.task.TaskError;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import app.update.ChannelManager;
import app.update.WirelessGuard;
import app.util2.AppChannelUtils;
import app.util2.ChannelUtils;
import app.util2.DisplayUtil;
import app.util2.Hashes;
import app.util2.FileUtils2;
import app.util2.ImagePicker;
import app.util2.LinkUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.ProgressDialogs;
import app.util2.SystemUtils;
import app.util2.UriPathResolver;
import app.util2.UrlBuilder;
import app.sdk.setup.ActivationHelper;
import app.storage.prefs.SystemInfo;
import app.download.DownloadPaths;
import link.router.LinkIntents;
import link.router.UrlRouter;
import album.detail.LoginDialog;
import app.ugc.album.request.LogoutRequest;

import com.gamefun.apk2v.R;
import com.ixnobex.feature.network.NetworkManager;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.FeedbackManager;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.utils.WebViewTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the toolbar's action listener (reload), the profile callback for the login dialog, and
 * the click listener for the close and game-box buttons; onItemClick has an empty body.
 */
public class MiniGameFragment extends BaseStateFragment implements
        AdapterView.OnItemClickListener, BaseCardView.ViewCallback, ToolbarView.ActionListener, ProfileCallback,
        View.OnClickListener {

    private Context context;

    /**
     * Assigned only in initWebView; onDestroy, onBackPressed, loadJs and callJs use it without
     * checking for null.
     */
    private WebView webView;
    public ToolbarView titleBar;
    /**
     * Taken from the "vurl" argument or query parameter; the value "feedback" makes resolveUrl
     * replace url with the feedback page address.
     */
    private String pageType;

    /**
     * Starts true and nothing here sets it false; when false, updateProgress keeps the bar hidden
     * while the fake progress still runs.
     */
    private boolean showProgress = true;

    /**
     * Created on the first progress report below 100 and dropped at 100, so each page load gets
     * its own ticker; onDestroyView also clears its pending ticks.
     */
    private ProgressHandler progressHandler;
    /**
     * isOverlay returns the negation of this flag, so the fragment counts as an overlay until
     * setStopped(true) is called.
     */
    private boolean stopped;
    private ProgressBar progressBar;
    /**
     * Source tag attached to every event; it may become null when the "f" argument is missing, and
     * loadJs overwrites it when the URL carries specialId.
     */
    private String statFrom = "";
    /**
     * Sent with every page load and reload; shouldOverrideUrl may add an X-CLIENT-PARAMS entry,
     * which then stays on all later loads.
     */
    private Map<String, String> headers;
    private ValueCallback<Uri> fileCallback;
    /**
     * Holds the page's pending file-chooser answer from onShowFileChooser until
     * handleActivityResult delivers it once and clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ProgressDialog mLoadingDialog;
    /**
     * Built with String.valueOf(getLong), so a missing argument gives "0", not an empty string,
     * and onNewIntent then keeps that "0".
     */
    private String gameId;
    private View gameBar;
    private ImageView closeButton;
    private ImageView gameBoxButton;

    /**
     * Name of a page function read from preferences in loadCropConfig; notifyImageResult calls it
     * with no arguments once an image is ready.
     */
    private String jsCallback;
    /**
     * Target crop size computed from the stored photo width and height; passed to
     * ImagePicker.cropImage.
     */
    private Point cropSize;

    /**
     * When it equals "1", pressing back on the first history entry also opens MainActivity.
     */
    private String isBackHome = "";

    private String title;

    private String url;

    /**
     * Taken with elapsedRealtime, so the play time in onDestroy is measured in milliseconds and
     * does not jump when the wall clock changes.
     */
    private long startTime;

    /**
     * Set through setPlaying; it must be set before onActivityCreated for the game bar and the
     * play event to appear on first display.
     */
    private boolean playing;

    @Override
    public boolean isOverlay() {
        return !stopped;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    /**
     * Stops and destroys the WebView before reporting play time. For example, startTime 10000 and
     * destroy at 70000 sends "60000". This assumes initWebView ran, because webView is used
     * without a null check.
     */
    @Override
    public void onDestroy() {
        webView.stopLoading();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        webView.destroy();
        if (playing) {
            EventTracker.trackEvent("minigame_end", "game_playtime",
                    String.valueOf(SystemClock.elapsedRealtime() - startTime), "game_id", gameId, "f", statFrom);
        }
        super.onDestroy();
    }

    /**
     * Removes pending progress ticks so the handler stops touching the bar once the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The layout must contain web_view, progress_load, view_bar, iv_close and iv_game_box, because
     * onActivityCreated and initWebView look these up through contentView.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_minigame_content, null);

        return view;
    }

    /**
     * Steps back one page when the WebView has history; otherwise it finishes the host activity.
     * It also finishes the activity when webView is still null, and does nothing when context is
     * not an Activity.
     */
    @Override
    public void onViewReady(View view) {
        if (context != null && context instanceof Activity) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((Activity) context).finish();
                }
            } else {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Builds the toolbar from the context saved in onCreate, not from the parameter;
     * onActivityCreated sets its title and listener later.
     */
    @Override
    public BaseCardView createPresenter(Context context) {
        titleBar = new ToolbarView(this.context);
        titleBar.viewCallback = this;
        return titleBar;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The order matters. Arguments come first so url and headers exist, initWebView must run
     * before loadJs because loadJs loads into webView, and the loading dialog shown last is
     * dismissed by the WebView client when the page finishes or fails.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        startTime = SystemClock.elapsedRealtime();
        if (bundle != null) {
            url = bundle.getString("url");
            statFrom = bundle.getString("f");
            // A missing "gameId" argument yields "0".
            gameId = String.valueOf(bundle.getLong("gameId"));
            String refreshF = bundle.getString("refreshF");
            pageType = bundle.getString("vurl");
            // The title becomes an empty string rather than null, so setTitle below always gets a
            // value.
            title = TextUtils.isEmpty(bundle.getString("title"))? "" : bundle.getString("title");
            // Read from the URL as passed in, before resolveUrl can replace it with the feedback
            // address.
            isBackHome = UrlBuilder.getQueryParam(url, "isBackHome", null);
            headers = WebViewTools.getWebViewHeader();
            // Only changes url when pageType is "feedback"; otherwise it returns the same value.
            url = resolveUrl();
        }



        if (titleBar != null) {
            titleBar.setTitle(title);
            titleBar.setSecondIconVisible(true);
            titleBar.setIconTintRes(R.drawable.mini_game_icon_tint);
            titleBar.setActionListener(this);
            titleBar.hideDownloadNotice();
            titleBar.setSecondIconVisible(true);
            titleBar.setIconTintRes(R.drawable.mini_game_icon_tint);
            titleBar.setActionListener(this);
        }


        // contentView is the view inflated in createContentView, so these lookups need that
        // layout.
        progressBar = contentView.findViewById(R.id.progress_load);
        gameBar = contentView.findViewById(R.id.view_bar);
        closeButton = contentView.findViewById(R.id.iv_close);
        gameBoxButton = contentView.findViewById(R.id.iv_game_box);
        closeButton.setOnClickListener(this);
        gameBoxButton.setOnClickListener(this);
        if (!showProgress) {
            progressBar.setVisibility(View.GONE);
        }
        // Depends on setPlaying having been called before this point; otherwise the bar stays
        // hidden and no play event is sent.
        if (playing) {
            gameBar.setVisibility(View.VISIBLE);
            // The play event is sent here only when a source tag is known.
            if (!TextUtils.isEmpty(statFrom)) {
                EventTracker.trackEvent("minigame_play", "f", statFrom, "game_id", gameId);
            }
        } else {
            gameBar.setVisibility(View.GONE);
        }

        initWebView();

        loadJs();

        initLoadingDialog();
    }

    /**
     * A cancelled result is forwarded only for the web chooser (10000), so the page's pending
     * callback is answered with null instead of being left waiting. Cancelled pick, camera or crop
     * results are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_CANCELED) {
            if (10000 == requestCode) {
                handleActivityResult(requestCode, resultCode, intent);
            }
            return;
        }
        // 0: picked image, 1: chosen from album, 2: camera capture, 3: cropped image, 10000: web file chooser
        switch (requestCode) {
            // A picked image is copied straight to the crop path and reported, with no crop step
            // in between.
            case 0: {
                loadCropConfig();
                if (intent != null) {
                    String path = UriPathResolver.getPath(context, intent.getData());
                    if (FileUtils2.fileExists(path)) {
                        if (FileUtils2.copyFile(path, ImagePicker.getCropImagePath())) {
                            notifyImageResult();
                        }
                    }
                }
                break;
            }
            // A camera photo goes on to the cropper, whose result returns here as request 3.
            case 2: {
                loadCropConfig();
                String path = ImagePicker.getCaptureImagePath();
                if (FileUtils2.fileExists(path)) {
                    //拍照上报
                    StatisticsManager.getInstance().report("10010", "119_4_3_1_0");
                    ImagePicker.cropImage(this.getActivity(), Uri.fromFile(new File(path)), cropSize, 3);
                }
                break;
            }
            case 3: {
                loadCropConfig();
                if (intent != null) {
                    // Uses the path of the returned data URI when it has one, otherwise the
                    // default crop output path.
                    String path = (intent.getData() != null && intent.getData().getPath() != null) ? intent.getData().getPath() : ImagePicker.getCropImagePath();
                    if (FileUtils2.fileExists(path)) {
                        notifyImageResult();
                    }
                }
                break;
            }
            // An album pick goes to the cropper; when the picked URI cannot be resolved to an
            // existing file, the raw URI is handed to the cropper instead.
            case 1:
                loadCropConfig();
                if (intent != null) {
                    //相册选取上报
                    StatisticsManager.getInstance().report("10010", "119_4_3_2_0");
                    String cameraPath = UriPathResolver.getPath(context, intent.getData());
                    if (FileUtils2.fileExists(cameraPath)) {
                        ImagePicker.cropImage(this.getActivity(), Uri.fromFile(new File(cameraPath)), cropSize, 3);
                    } else {
                        ImagePicker.cropImage(this.getActivity(), intent.getData(), cropSize, 3);
                    }
                }
                break;
            default: {
                if (10000 == requestCode) {
                    handleActivityResult(requestCode, resultCode, intent);
                }
                break;
            }
        }
    }

    /**
     * Returns true when the WebView stepped back one entry. Otherwise it may open MainActivity for
     * isBackHome "1", passes the back press to the base class, and returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBackOrForward(-1)) {
            webView.goBackOrForward(-1);
            return true;
        } else {
            if (!TextUtils.isEmpty(isBackHome) && isBackHome.equals("1")) {
                MainActivity.start(getActivity());
            }
            super.onBackPressed();
        }
        return false;
    }

    /**
     * Reuses this fragment for a new link. url and pageType are replaced each time and may become
     * null, in which case loadJs loads nothing. statFrom and gameId are filled only when still
     * empty.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();

        if (LinkIntents.isEmptyUri(uri)) {
            return;
        }
        url = uri.getQueryParameter("url");
        pageType = uri.getQueryParameter("vurl");
        if (TextUtils.isEmpty(statFrom)) {
            statFrom = uri.getQueryParameter("statF");
        }

        if (TextUtils.isEmpty(gameId)) {
            gameId = uri.getQueryParameter("gameId");
        }


        isBackHome = UrlBuilder.getQueryParam(url, "isBackHome", null);

        headers = WebViewTools.getWebViewHeader();
        // Unlike the first display, the play event here is sent even when statFrom is empty.
        if (playing) {
            gameBar.setVisibility(View.VISIBLE);
            EventTracker.trackEvent("minigame_play", "f", statFrom, "game_id", gameId);
        } else {
            gameBar.setVisibility(View.GONE);
        }
        url = resolveUrl();
        // a link's page gets the app's bridge only on the app's own hosts
        if (HostConfig.isAppHost(url)) {
            webView.addJavascriptInterface(new WebViewTools(getActivity()), "Android");
        } else {
            webView.removeJavascriptInterface("Android");
        }
        loadJs();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishes the host activity first, then records the close event with the current game
            // id and source.
            case R.id.iv_close: {
                activity.finish();
                EventTracker.trackEvent("minigame_close_click", "game_id", gameId, "f", statFrom);
                break;
            }

            case R.id.iv_game_box: {
                // Opens the app's mini-game list route, then closes this screen.
                String gameUrl = "nineapps://Main/FUN?fragment=miniGame&logF=";
                UrlRouter.openUrl(activity, gameUrl);
                activity.finish();
                EventTracker.trackEvent("minigame_box_click", "game_id", gameId, "f", statFrom);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Writes the resolved value back into url as well as returning it; a pageType other than
     * "feedback" (compared ignoring case) leaves url unchanged.
     */
    private String resolveUrl() {
        if (!TextUtils.isEmpty(pageType)) {
            if (pageType.equalsIgnoreCase("feedback")) {
                FeedbackManager feedbackManager = new FeedbackManager();
                url = feedbackManager.getFeedbackUrl();
            }

        }
        return url;
    }


    /**
     * Loads the current url into the WebView, and does nothing when url is empty. For example,
     * specialId=42 turns statFrom into "7_3_42_2_0" and reports a page view. Network images stay
     * blocked until onPageFinished, and the filled-in URL is kept in url for later use.
     */
    private void loadJs() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String specialId = UrlBuilder.getQueryParam(url, "specialId", null);
        if (!TextUtils.isEmpty(specialId)) {
            statFrom = "7_3_ID_2_0";
            statFrom = statFrom.replace("ID", specialId);
            reportPageView();
        }
        webView.getSettings().setBlockNetworkImage(true);
        url = appendParams(url);
        webView.loadUrl(url, headers);
    }

    private void reportPageView () {
        StatisticsManager.getInstance()
                .report("10005", statFrom, "");
    }

    /**
     * Turns on JavaScript and DOM storage, allows pinch zoom without on-screen controls, and turns
     * off password saving and file access. It removes three built-in bridge names, then adds the
     * app's own bridge under "Android" and sets the clients and the download listener.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = contentView.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBlockNetworkImage(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebChromeClient(new MiniGameChromeClient());
        webView.setWebViewClient(new MiniGameWebViewClient());
        webView.addJavascriptInterface(new WebViewTools(getActivity()), "Android");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
                try {
                    startDownload(url, contentDisposition, mimetype);
                } catch (Exception e) {
                    LogUtils.logDebug(BaseFragment.TAG, e);
                }
            }
        });
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("device", "Android");
        extraHeaders.put("version", "1.0");

    }
    
    /**
     * Without storage permission, it asks first and calls itself again once permission is granted.
     * A denial asks again with the same callback. With permission, it queues the URL in the system
     * DownloadManager, whose notification stays visible during and after the download.
     */
    private void startDownload(final String url, final String contentDisposition, final String mimetype){
        if (!PermissionHelper.checkPermissions(NineAppsApplication.getAppContext(), PermissionHelper.storagePermissions)) {
            PermissionHelper.requestPermissionsForFragment(MiniGameFragment.this, PermissionHelper.storagePermissions,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            startDownload(url, contentDisposition, mimetype);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            PermissionHelper.requestPermissionsList(getActivity(), Arrays.asList(PermissionHelper.storagePermissions), this);
                        }
                    });
            return;
        }
        final DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        dm.enqueue(request);
        ToastUtils.show(NineAppsApplication.getAppContext(), getString(R.string.start_download));
    }

    private void openAppDetail(final String pname) {

    }

    private boolean shouldOverrideUrl(WebView view, String url) {
        if (URLUtil.isHttpUrl(url) && url.contains("renderType")) {
            String renderType = UrlBuilder.getQueryParam(url, "renderType", null);
            if (!TextUtils.isEmpty(renderType)) {
                if (renderType.equalsIgnoreCase("appdetail")) {
                    String pname = UrlBuilder.getQueryParam(url, "packageName", null);
                    openAppDetail(pname);
                    return true;
                } else if (renderType.equalsIgnoreCase("appdownload")) {
                    String packageId = UrlBuilder.getQueryParam(url, "packageId", null);
                    MiniGameFragment.reportEvent(packageId, statFrom);
                    return true;
                }
            }
        } else if (LinkIntents.isNineAppsLink(url)) {
            // A silent-download link only fetches details for its publicId and opens nothing; any
            // other app link goes through the router.
            if (LinkIntents.isSilentDownloadLink(url)) {
                String publicId = Uri.parse(url).getQueryParameter("publicId");
                if (!TextUtils.isEmpty(publicId)) {
                    DownloadScanner.getInstance().fetchDetail(publicId);
                }
            } else {
                UrlRouter.openUrl(context, url);
            }
            return true;
        } else if(url.contains("isBrowser=1")){
            LinkUtils.openInExternalBrowser(context, url);
            return true;
        }else if (url.startsWith("https://www.mini-games.example/eo7k4h/")) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            Map<String, String> extraMap = NetworkManager.getHeaders();
            JSONObject jsonObject = new JSONObject(extraMap);
            String xClientParams = jsonObject.toString();
            headers.put("X-CLIENT-PARAMS", xClientParams);
            webView.loadUrl(url, headers);
            return true;
        }

        Uri uri = Uri.parse(url);
        return handleUri(uri);
    }

    /**
     * Returns false to let the WebView load the URI itself. This covers a missing scheme, in-page
     * schemes such as about, data or javascript, and any http or https URL not on play.google.com.
     * Other schemes are handed to the system as an intent.
     */
    private boolean handleUri(Uri uri) {
        final String scheme = uri.getScheme();

        if (scheme == null) {
            return false;
        }

        final String lowerScheme = scheme.toLowerCase();
        if (lowerScheme.equals("about") || lowerScheme.equals("file") || lowerScheme.equals("blob")
                || lowerScheme.equals("data") || lowerScheme.equals("javascript")
                || lowerScheme.equals("chrome")) {
            return false;
        }

        if (!lowerScheme.equals("http") && !lowerScheme.equals("https")) {
            try {
                // Parses intent: URIs and plain custom schemes alike; the component and selector
                // are then cleared, so the intent resolves only through browsable activities.
                final Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // re-point scheme to wake up third party apps
                if (lowerScheme.equals("market")) {
                    intent.setPackage("com.android.vending");
                }
                // If parsing or launching throws, for example when no activity can handle the
                // intent, the code falls through to the Play Store host check.
                launchIntent(intent);
                return true;
            } catch (Exception e) {
                // Ignore the exception and fall through to the Play Store check
            }
        }

        // A play.google.com link opens in the Play Store app; if that launch fails, false lets the
        // WebView show the page.
        if (uri.getHost() != null && "play.google.com".equalsIgnoreCase(uri.getHost())) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                intent.setData(uri);
                launchIntent(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private void launchIntent(Intent intent) {
        startActivity(intent);
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Ignores an empty or null id; otherwise it forwards the id and source tag to StatReporter.
     */
    public static void reportEvent(String eventId, String f) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        StatReporter.getInstance().report(eventId, f);
    }

    /**
     * At 100 the bar is reset, hidden and the ticker dropped, ready for the next load. Below 100
     * the bar only moves forward: a report of 30 while the bar shows 50 keeps 50. The first report
     * of a load starts the ticker after 300 ms.
     */
    private void updateProgress(int newProgress) {
        if (newProgress == 100) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
            return;
        }

        if (!showProgress) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        int progressBarValue = progressBar.getProgress();
        if (newProgress > progressBarValue) {
            progressBar.setProgress(newProgress);
        }

        if (progressHandler == null) {
            progressHandler = new ProgressHandler(getActivity(), progressBar);
            progressHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * Adds 2 to the bar every 20 ms until it passes 95. Starting at 40, it reaches 96 after 28
     * ticks, about 560 ms, and then waits for the real 100. It holds the activity weakly and stops
     * ticking once the activity is gone.
     */
    private static class ProgressHandler extends Handler {
        WeakReference<Activity> activityRef;
        ProgressBar progressBar;

        public ProgressHandler(Activity activity, ProgressBar progressBar) {
            activityRef = new WeakReference<>(activity);
            this.progressBar = progressBar;
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity != null && progressBar != null) {
                int progress = progressBar.getProgress();
                if (progress > 95) {
                    return;
                }

                progressBar.setProgress(progress + 2);
                sendEmptyMessageDelayed(0, 20);
            }

        }
    }

    private class MiniGameWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Lifts the image block set in loadJs, so text renders before images are fetched.
            webView.getSettings().setBlockNetworkImage(false);

            dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Sends every link the page follows through the fragment's rules, so in-app links,
         * external schemes and store links do not load inside the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrl(view, url);
        }

        /**
         * A failed load also closes the loading dialog, so it does not stay up after an error.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            dismissLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base class's default decides what happens to the certificate error; this
            // override only closes the loading dialog as well.
            super.onReceivedSslError(view, handler, error);

            dismissLoading();
        }
    }

    private class MiniGameChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);

            super.onProgressChanged(view, newProgress);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fpc, FileChooserParams fcp) {
            filePathCallback = fpc;
            openImageChooser();
            return true;
        }
    }

    /**
     * Offers openable images only; the result comes back under request code 10000.
     */
    private void openImageChooser() {
        final Intent takeVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        takeVideoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        takeVideoIntent.setType("image/*");

        startActivityForResult(Intent.createChooser(takeVideoIntent, "Image Chooser"),
                10000);
    }

    /**
     * A list of several picked items becomes one Uri per item, but a data string replaces that
     * list with a single Uri. A cancelled result, or one without data, answers null. Each callback
     * is cleared after use, so a repeated result cannot answer it twice.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 10000) {
            return;
        }
        try {
            if (filePathCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            } else if (fileCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        } catch (Exception e) {
            LogUtils.logVerbose(BaseFragment.TAG, e);
        }
    }

    private void initLoadingDialog() {

        // The dialog is shown immediately and stays until dismissLoading runs from the
        // page-finished or error callbacks.
        mLoadingDialog = ProgressDialogs.showStyledProgress(getActivity());
    }

    /**
     * Does nothing when the dialog is already gone, so the low-version toast appears at most once
     * per dialog even if several page events arrive.
     */
    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Toast.makeText(NineAppsApplication.getAppContext(), R.string.tips_h5_low_os_ver, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAction(View v) {
        // Clears both memory and disk cache, then reloads the current page with the same headers.
        webView.clearCache(true);
        webView.loadUrl(webView.getUrl(), headers);
    }

    private void loadCropConfig() {
        // Width and height come back as -1 when the page has stored none; the callback name can be
        // null, and then no JS call is made.
        int width = PrefsStore.getIntOrMinusOne(context, AppPrefKeys.photoWidth);
        int height = PrefsStore.getIntOrMinusOne(context, AppPrefKeys.photoHeight);
        this.jsCallback = PrefsStore.getStringOrNull(context, AppPrefKeys.webCallback);
        this.cropSize = ImagePicker.calcScaledSize(width, height);
    }

    // Reports where the image came from, then calls the page's stored JS callback
    private void notifyImageResult() {
        // Source types 1 and 2 each send their own report; any other value, including the default
        // 0, sends none.
        int photoSource = PrefsStore.getInt(context, AppPrefKeys.photoPickType, 0);
        if (photoSource == 1) {
            StatisticsManager.getInstance().report("10010", "119_4_4_2_0");
        } else if (photoSource == 2) {
            StatisticsManager.getInstance().report("10010", "119_4_4_1_0");
        }
        // After a 500 ms delay on the main thread, it calls the stored page function with no
        // arguments. It skips the call if the WebView or the callback name is missing.
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null && jsCallback != null) {
                    String url = "javascript:" + jsCallback + "()";
                    webView.loadUrl(url, headers);
                }
            }
        }, 500L);
    }

    /**
     * Responses 200 and 40003 both count as a logout: the stored profile is cleared, the page gets
     * "true", and a TaskError event is posted. Any other code, a failed request, or no stored
     * profile gives "false". Each page call is made only while the fragment is alive.
     */
    public void logoutUser() {
        UserProfile user = UserProfileStore.getInstance().getProfile(getContext());

        if (user != null) {
            LogoutRequest request = LogoutRequest.create(user.getSessionId(), new BaseRequest.Callback<Integer>() {
                @Override
                public void onResponseSuccess(Integer s, Object originData, boolean fromCache) {
                    if (s == 200 || s == 40003) {
                        UserProfileStore.getInstance().clearProfile(MiniGameFragment.this.getContext());

                        if (SystemUtils.isFragmentAlive(MiniGameFragment.this))
                            callJs("onUserLogoutResult", "true");

                        org.greenrobot.eventbus.EventBus.getDefault().post(new TaskError());
                    } else {
                        if (SystemUtils.isFragmentAlive(MiniGameFragment.this))
                            callJs("onUserLogoutResult", "false");
                    }
                }

                @Override
                public void onResponseFailure(Exception e, Object originData) {
                    if (SystemUtils.isFragmentAlive(MiniGameFragment.this))
                        callJs("onUserLogoutResult", "false");
                }
            });
            request.send();
        } else {
            if (SystemUtils.isFragmentAlive(MiniGameFragment.this))
                callJs("onUserLogoutResult", "false");
        }
    }

    /**
     * With a stored profile, its JSON is converted to UTF-8 bytes, transformed in place by
     * Hashes.xorCipher, Base64-encoded and sent to onUserLoginResult; any error sends an empty
     * string. With no profile it opens the login dialog, whose outcome arrives in onProfileLoaded
     * or onProfileFailed.
     */
    public void sendLoginStatus() {
        final boolean isEmailEnabled = false;
        boolean hasProfile = UserProfileStore.getInstance().hasProfile(context);
        if (hasProfile) {
            UserProfile profile = UserProfileStore.getInstance().getProfile(context);
            if (profile != null) {
                String jString = profile.toJson();
                try {
                    byte[] bytes = jString.getBytes("UTF-8");
                    Hashes.xorCipher(bytes);
                    String data = Hashes.encodeBase64(bytes);
                    callJs("onUserLoginResult", data);
                } catch (Exception e) {
                    e.printStackTrace();
                    callJs("onUserLoginResult", "");
                }

            } else {
                callJs("onUserLoginResult", "");
            }
        } else {
            LoginDialog.showLoginDialogForCallback(context, this, isEmailEnabled);
        }
    }

    @Override
    public void onProfileFailed() {
        if (SystemUtils.isFragmentAlive(MiniGameFragment.this)) {
            callJs("onUserLoginResult", "");
        }
    }

    /**
     * Encodes the profile the same way sendLoginStatus does; an encoding error is only printed, so
     * in that case the page gets no call.
     */
    @Override
    public void onProfileLoaded(UserProfile profile) {
        try {
            if (SystemUtils.isFragmentAlive(MiniGameFragment.this)) {
                byte[] bytes = profile.toJson().getBytes("UTF-8");
                Hashes.xorCipher(bytes);
                callJs("onUserLoginResult", Hashes.encodeBase64(bytes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is placed between single quotes as is, so it must not contain a quote. The values
     * passed here ("true", "false", Base64 text or an empty string) never do. The call loads
     * without the stored headers.
     */
    private void callJs(String callback, String loginStatus) {
        String url = "javascript:" + callback + "('" + loginStatus + "')";
        webView.loadUrl(url);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Query parameter whose value is a string of two-letter codes; appendParams replaces that
     * value with the matching device and app details as JSON.
     */
    private static final String FLAG_PARAM_STR = "9apps_param_str";

    /**
     * For example, "9apps_param_str=vcpnlc" splits into vc, pn and lc and becomes the URL-encoded
     * form of {"versionCode":…,"packageName":…,"langCode":…}. A missing parameter, an empty value
     * or an odd length leaves the URL unchanged, unknown codes are skipped, and a repeated code
     * writes the same key again. Any exception returns the URL as it was passed in.
     */
    private String appendParams(String inputUrl) {
        try {
            String keys = UrlBuilder.getQueryParam(inputUrl, FLAG_PARAM_STR, "");
            keys = URLDecoder.decode(keys, "UTF-8");
            if (!TextUtils.isEmpty(keys)) {
                // An odd length cannot be split into whole pairs, so the URL is left unchanged.
                if (keys.length() % 2 == 0) {
                    List<String> keysList = new ArrayList<String>();
                    // Splits into pairs from the start; "vcpn" gives "vc" and "pn".
                    for (int i = 0; i < keys.length(); i += 2) {
                        keysList.add(keys.substring(i, i + 2));
                    }
                    JSONObject params = new JSONObject();
                    for (String key : keysList) {
                        if ("vc".equalsIgnoreCase(key)) {
                            params.put("versionCode", SystemInfo.getVersionCode(NineAppsApplication.getAppContext()) + "");
                            continue;
                        }
                        if ("pn".equalsIgnoreCase(key)) {
                            params.put("packageName", SystemInfo.getPackageName(NineAppsApplication.getAppContext()));
                            continue;
                        }
                        if ("ap".equalsIgnoreCase(key)) {
                            params.put("app", ChannelUtils.getBid());
                            continue;
                        }
                        if ("uc".equalsIgnoreCase(key)) {
                            params.put("um_ch", ChannelUtils.getChannelValue());
                            continue;
                        }
                        if ("vn".equalsIgnoreCase(key)) {
                            params.put("versionName", SystemInfo.getVersionName(NineAppsApplication.getAppContext()));
                            continue;
                        }
                        if ("gp".equalsIgnoreCase(key)) {
                            params.put("gp", AppChannelUtils.isGpUser(NineAppsApplication.getAppContext()) ? "1" : "0");
                            continue;
                        }
                        if ("lc".equalsIgnoreCase(key)) {
                            params.put("langCode", Locale.getDefault().getLanguage());
                            continue;
                        }
                        if ("nu".equalsIgnoreCase(key)) {
                            params.put("newUser",SystemInfo.getNewUserFlag());
                            continue;
                        }
                        if ("nt".equalsIgnoreCase(key)) {
                            params.put("netWorkType", ChannelManager.getInstance().getChannel());
                            continue;
                        }
                        if ("ad".equalsIgnoreCase(key)) {
                            params.put("isAdult", PrefsStore.getInt(NineAppsApplication.getAppContext(), "KEY_ADULT", 0) +"");
                            continue;
                        }
                        if ("cc".equalsIgnoreCase(key)) {
                            params.put("ch_code", AppChannelUtils.getAppNature(NineAppsApplication.getAppContext()));
                            continue;
                        }
                        if ("ui".equalsIgnoreCase(key)) {
                            params.put("uid", SystemInfo.getUid(NineAppsApplication.getAppContext()));
                            continue;
                        }
                        if ("ma".equalsIgnoreCase(key)) {
                            params.put("mac","");
                            continue;
                        }
                        if ("ua".equalsIgnoreCase(key)) {
                            params.put("ua", android.os.Build.MODEL);
                            continue;
                        }
                        if ("ov".equalsIgnoreCase(key)) {
                            params.put("osver", android.os.Build.VERSION.RELEASE);
                            continue;
                        }
                        if ("sc".equalsIgnoreCase(key)) {
                            params.put("scr", DisplayUtil.getScreenSize(NineAppsApplication.getAppContext()));
                            continue;
                        }
                        if ("ld".equalsIgnoreCase(key)) {
                            params.put("lowDevice", SystemInfo.isLowRamDevice(NineAppsApplication.getAppContext()) ? "0" : "1");
                            continue;
                        }
                        if ("sl".equalsIgnoreCase(key)) {
                            params.put("sdkLevel", Build.VERSION.SDK_INT + "");
                            continue;
                        }
                        if ("mo".equalsIgnoreCase(key)) {
                            params.put("model", android.os.Build.MODEL);
                            continue;
                        }
                        if ("um".equalsIgnoreCase(key)) {
                            params.put("umid", WirelessGuard.getInstance().getToken(NineAppsApplication.getAppContext(), true));
                            continue;
                        }
                        if ("ut".equalsIgnoreCase(key)) {
                            params.put("utdid", ActivationHelper.getDid());
                            continue;
                        }
                        if ("di".equalsIgnoreCase(key)) {
                            params.put("dimei",WirelessGuard.getInstance().blankOrNull(ActivationHelper.getDid()));
                            continue;
                        }
                        // This is the only code matched with case; "FP" is skipped.
                        if ("fp".equals(key)) {
                            String path = ActivationHelper.getDid() + DownloadPaths.getDownloadRootDir();
                            params.put("filePath",WirelessGuard.getInstance().blankOrNull(path));
                            continue;
                        }
                    }
                    // Replaces every occurrence of the parameter with the encoded JSON, which
                    // becomes the url that loadJs then loads.
                    inputUrl = inputUrl.replaceAll("(9apps_param_str=[^&]*)", "9apps_param_str=" + URLEncoder.encode(params.toString(), "UTF-8"));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return inputUrl;
    }
}
