package app.player.wrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hosts a player page in a WebView. The app sends commands as javascript: URLs through loadUrl;
 * the page answers by calling {@code window.PlayerBridge.postEvent(action, data)}, which reaches
 * the JsHandler on the main thread. Page errors, navigations and resource requests go to the
 * ClientCallback.
 */
public class WebContainer {

    public static final String BRIDGE = "PlayerBridge";

    public final WebView webView;
    public ClientCallback clientCallback;
    public JsHandler jsHandler;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Throws when the device has no usable WebView; callers catch that and play no web video.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebContainer(Context context) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setBackgroundColor(Color.BLACK);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new Client());
        webView.addJavascriptInterface(new Bridge(), BRIDGE);
    }

    public View getView() {
        return webView;
    }

    public void setWebViewClientCallBack(ClientCallback callback) {
        this.clientCallback = callback;
    }

    public void setJsHandler(JsHandler handler) {
        this.jsHandler = handler;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Leaves the current page, so a later load starts the page anew.
     */
    public void stop() {
        webView.stopLoading();
        webView.loadUrl("about:blank");
    }

    /**
     * Hands a page event to the JsHandler. Pages call it on their own thread, so it is posted to
     * the main thread, where the players keep their state.
     */
    public void dispatchJsEvent(final String action, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JsHandler target = jsHandler;
                if (target != null) {
                    target.handleJsEvent(action, data);
                }
            }
        });
    }

    public final class Bridge {
        @JavascriptInterface
        public void postEvent(String action, String data) {
            dispatchJsEvent(action, data);
        }
    }

    public final class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ClientCallback callback = clientCallback;
            return callback != null ? callback.shouldOverrideUrl(view, url) : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ClientCallback callback = clientCallback;
            if (callback != null) {
                callback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            ClientCallback callback = clientCallback;
            return callback != null ? callback.shouldInterceptRequest(view, url) : null;
        }
    }

    /**
     * What a player wants to know of its page's loading. Each method does nothing by default.
     */
    public abstract static class ClientCallback {
        public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
        }

        public boolean shouldOverrideUrl(View view, String url) {
            return false;
        }

        public WebResourceResponse shouldInterceptRequest(View view, String url) {
            return null;
        }
    }
}
