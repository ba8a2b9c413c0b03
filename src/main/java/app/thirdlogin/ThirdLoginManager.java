/*
 * Turns Google and Facebook login results and phone login results into AccountNet calls, and keeps
 * the login result listeners. A single instance, created when InstanceHolder is first used, holds
 * a lazily created listener list and a lazily created AccountNet reporter that every report method
 * obtains through ensureReporter first.
 */
package app.thirdlogin;

import android.content.Context;
import android.text.TextUtils;

import app.login2.LoginInfo;
import app.login2.LoginResultListener;
import app.login2.StringRes;
import app.report.AccountNet;

import app.base.core.service.locator.ServiceLocator;

import com.belsanex.login.model.ThirdInfo;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginManager {
    public static class InstanceHolder {
        public static ThirdLoginManager instance = new ThirdLoginManager();

        public static ThirdLoginManager get() {
            return instance;
        }
    }

    public static ThirdLoginManager getInstance() {
        return InstanceHolder.get();
    }

    public List<LoginResultListener> listeners;
    public AccountNet loginReporter;

    /**
     * Returns the live list itself, which is null until the first addListener.
     */
    public List<LoginResultListener> getListeners() {
        return this.listeners;
    }

    synchronized
    public void removeListener(LoginResultListener listener) {
        if (listener == null) {
            return;
        }
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    public void refreshAccount() {
        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        if (loginInfo != null) {
            loginInfo.clearSession();
        }
    }

    synchronized
    public void addListener(LoginResultListener listener) {
        if (listener == null) {
            return;
        }
        // The list is created on first add and duplicates are skipped, so a listener is stored at
        // most once.
        if (this.listeners == null) {
            this.listeners = new ArrayList<LoginResultListener>();
        }
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void ensureReporter() {
        if (this.loginReporter == null) {
            this.loginReporter = new AccountNet();
        }
    }

    public void resetReporter() {
        ensureReporter();
        this.loginReporter.logout();
    }

    public void reportLogin(ThirdInfo info) {
        ensureReporter();
        // A ThirdInfo with a null or empty id is a failure: a cancelled Facebook login arrives
        // with type facebook and no id and becomes onThirdLoginFail(-1, ..., "facebook"); a null
        // info reports an empty type.
        if ((info != null) && !TextUtils.isEmpty(info.getId())) {
            this.loginReporter.loginWithThirdParty(info.getLoginType(), info.getId(), info.getInfo_json());
        } else {
            String loginType = info != null ? info.getLoginType() : "";
            this.loginReporter.onThirdLoginFail(-1, "Third Info error or cancel.", loginType);
        }
    }

    public void reportResult(String phone, String unique_id, String token, boolean isBind, String method) {
        ensureReporter();
        // Binding passes the method argument on; a plain phone login does not use it.
        if (isBind) {
            this.loginReporter.bindPhone(phone, unique_id, token, method);
        } else {
            this.loginReporter.loginWithPhone(phone, unique_id, token);
        }
    }

    /**
     * Codes 0, 1 and 4001 to 4008 except 4004 return msg unchanged; any other code returns the
     * network_err string, or an empty string when context is null, so code 500 with no context
     * gives "".
     */
    public static String resolveErrorMessage(Context context, int code, String msg) {
        String err = "";
        // for these codes the given message is shown, otherwise a generic network error
        switch (code) {
            case 0:
            case 1:
            case 4001:
            case 4002:
            case 4003:
            case 4005:
            case 4006:
            case 4007:
            case 4008:
                err = msg;
                break;
            default:
                if (context != null) {
                    err = context.getString(StringRes.network_err);
                }
                break;
        }
        return err;
    }

}
