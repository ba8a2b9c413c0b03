/*
 * Lazily created singleton holding a token string that starts as DEFAULT_TOKEN; construction logs
 * and calls requestToken with the application context.
 */
package app.update;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ObserverList;
import app.util2.LogUtils;

import com.mobile.indiapp.common.NineAppsApplication;

public class WirelessGuard extends ObserverList<Object> {

    /** 缺省的无线保镖token */
    private static final String DEFAULT_TOKEN = "000000000000000000000000";

    public interface TokenCallback {
    }

    // Static
    public static WirelessGuard instance;

    public static WirelessGuard getInstance() {
        if (instance == null) {
            synchronized (WirelessGuard.class) {
                if (instance == null)
                    instance = new WirelessGuard();
            }
        }
        return instance;
    }

    public String guardToken = DEFAULT_TOKEN;

    public WirelessGuard() {
        init();
    }

    /** Returns the source only when it is empty, otherwise null */
    public String emptyOrNull(String src) {
        return TextUtils.isEmpty(src) ? src : null;
    }

    /**
     * Behaves like emptyOrNull: TextUtils.isEmpty treats null and "" as empty, so "" returns "",
     * null returns null and "abc" returns null.
     */
    public String blankOrNull(String source) {
        return TextUtils.isEmpty(source) ? source : null;
    }

    public void init() {
        LogUtils.logDebug("无线保镖初始化成功");

        final Context context = NineAppsApplication.getContext();

        requestToken(context, null);
    }

    public void requestToken(Context context, TokenCallback callback) {
    }

    /**
     * Returns the current token, first calling requestToken again when isInit is true and the
     * token still equals DEFAULT_TOKEN.
     */
    public String getToken(Context context, boolean isInit) {

        if (DEFAULT_TOKEN.equals(guardToken) && isInit) {
            requestToken(context, null);
        }

        return guardToken;
    }
}
