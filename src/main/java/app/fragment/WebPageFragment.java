/*
 * Shows the page given by the "url" argument in a WebView, with a progress bar, under a toolbar
 * titled from the "title" argument. onActivityCreated reads both arguments, sets the title and
 * configures the WebView. It installs a client that keeps every navigation in this WebView and a
 * chrome client that feeds progress into updateProgressBar, then loads the URL. updateProgressBar
 * and a Timer share progressTimer and progressBar; the timer is cancelled when loading reaches 100
 * or the fragment is destroyed.
 */
package app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.gamefun.apk2v.R;

import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;

import java.util.Timer;
import java.util.TimerTask;

public class WebPageFragment extends BaseStateFragment {

    public WebView webView;

    public ProgressBar progressBar;

    public String url;

    public String title;

    public Timer progressTimer;

    /**
     * Becomes true after the first redirect case, so the starting URL is reloaded for it only once
     * and later hits load normally.
     */
    public boolean redirectHandled = false;

    public static WebPageFragment newInstance() {
        return new WebPageFragment();
    }

    public void bindViews(View view) {
        progressBar = view.findViewById(R.id.web_progress);
        webView = view.findViewById(R.id.web_page_view);
    }

    /**
     * Below 100 the bar is shown and only moves forward, because a reported value at or under the
     * current one is ignored. At 100 the timer is cancelled, and the bar is reset to 0 and hidden.
     */
    public final void updateProgressBar(int progress) {
        if (progress == 100) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            if (progress > progressBar.getProgress()) {
                progressBar.setProgress(progress);
            }
            // A timer is created only when none is running, and it is set back to null at 100, so
            // the next load gets a fresh one.
            if (progressTimer == null) {
                progressTimer = new Timer();
                // Keeps the bar creeping forward while the page loads, stopping short of full
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        int progress = progressBar.getProgress();
                        // After 200 ms the timer adds 1 every 300 ms. From a reported 90 it
                        // reaches 96 after six ticks, where this check stops it, so only a real
                        // 100 completes the bar.
                        if (progress > 95) {
                            return;
                        }
                        progressBar.setProgress(progress + 1);
                    }
                }, 200, 300);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_page_layout, null);
        bindViews(view);
        return view;
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle intentData = getArguments();
        if (intentData != null) {
            url = intentData.getString("url");
            title = intentData.getString("title");
            if (TextUtils.isEmpty(title)) {
                // An empty or missing title falls back to the sharing_tittle string; with no
                // argument bundle, url stays null and the title is not set.
                getPresenter().getStringRes(R.string.sharing_tittle);
            } else {
                getPresenter().setTitle(title);
            }
        }

        ToolbarView presenter = (ToolbarView) getPresenter();
        presenter.hideDownloadNotice();

        WebSettings settings = webView.getSettings();
        // Zoom works by gesture but the built-in zoom buttons are off; JavaScript and DOM storage
        // are on, while password saving and file access are off.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(false);
        // These three interface names are removed so page script cannot reach them; the check
        // limits this to API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Goes back to the original page once after a redirect to the Twitter mobile home,
            // and whenever the Facebook popup closes
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!redirectHandled && "https://mobile.twitter.com/".equals(url)) {
                    redirectHandled = true;
                    view.loadUrl(WebPageFragment.this.url);
                } else if (url.contains("https://www.facebook.com/plugins/close_popup.php")) {
                    view.loadUrl(WebPageFragment.this.url);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells WebView the host handled the URL; every branch loads
                // something itself, so all navigation stays in this WebView.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress goes to the bar before the default handling runs.
                updateProgressBar(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // Loaded last, after both clients are set, so the first load already reports progress and
        // redirects to them.
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread if the fragment goes away mid-load; a timer already cancelled at
        // 100 is null here.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }
}
