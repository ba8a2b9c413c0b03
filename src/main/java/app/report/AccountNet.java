/*
 * Sends the account requests (third-party login, phone login, logout and phone binding) and
 * reports each outcome to the listeners held by ThirdLoginManager. Each request method first
 * checks its inputs and reports a -1 failure at once if any are empty. On a good response it
 * stores the returned user through UserMgr, which also persists it, and then calls a success
 * handler. That handler reads the user back and maps the identity to a login type code. Every
 * failure path goes through a failure handler that resolves the shown message once and then
 * notifies each listener.
 */
package app.report;

import android.text.TextUtils;

import app.core.ContextHolder;
import app.login2.LoginResultListener;
import app.crypto.util.GaloLog;
import app.thirdlogin.ThirdLoginManager;
import account.api.session.BindPhoneRequest;
import account.api.session.BindPhoneResponse;
import account.api.session.LogoutRequest;
import account.api.session.LogoutResponse;
import account.api.session.PhoneLoginRequest;
import account.api.session.PhoneLoginResponse;
import account.api.session.ThirdPartyLoginRequest;
import account.api.session.ThirdPartyLoginResponse;
import login.session.UserMgr;
import com.belsanex.login.base.RunTime;
import com.belsanex.login.model.GameCenterUser;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * account part's network api type of impl in JAVA .
 */

public class AccountNet {
    private static final String TAG = "AccountNetImpl";
    /**
     * Login type codes handed to listeners; code 1 is used for both SMS login and phone binding,
     * and the loginOrBind flag (true for login, false for bind) tells them apart.
     */
    private static final int LOGIN_TYPE_SMS = 1;
    private static final int LOGIN_TYPE_FB = 2;
    private static final int LOGIN_TYPE_GOOGLE = 3;
    /**
     * Identity strings matched exactly against identity_type; any other value still logs but
     * reaches no listener.
     */
    private static final String FACEBOOK = "facebook";
    private static final String GOOGLE = "google";
    /**
     * Status the bind response carries when the session token is rejected; it clears the stored
     * user before the failure is reported.
     */
    private static final int ERROR_INVALID_TOKEN = 4009;

    /**
     * Set just before the logout request is sent and cleared in either response callback; while it
     * is true, another logout call returns at once without sending or clearing anything.
     */
    public boolean logoutRunning = false;

    public void loginWithThirdParty(String identity_type, String identifier, String info_json) {
        // TextUtils.isEmpty counts both null and "" as empty. If identity_type itself is empty,
        // the failure report below matches neither identity, so only a log line results.
        boolean legal = (!TextUtils.isEmpty(identity_type) && !TextUtils.isEmpty(identifier)
                && !TextUtils.isEmpty(info_json));
        if (!legal) {
            onThirdLoginFail(-1, "Err: identity_type or identifier or info_json is empty in third login mode.", identity_type);
            return;
        }

        ThirdPartyLoginRequest request = ThirdPartyLoginRequest.create(RunTime.debug, identity_type, identifier, info_json,
                new BaseRequestWrapper.ResponseListener<ThirdPartyLoginResponse>() {
                    @Override
                    public void onResponseSuccess(ThirdPartyLoginResponse response, Object tag, boolean originCache) {
                        // The checks run in order: a null response, then a server-side failure
                        // with the server's own status and message, then a missing user; the user
                        // is read only after isSuccess passes.
                        if (response == null) {
                            onThirdLoginFail(-1, "The response is empty.", identity_type);
                            return;
                        }

                        if (!response.isSuccess()) {
                            onThirdLoginFail(response.getStatus(), response.getMessage(), identity_type);
                            return;
                        }

                        GameCenterUser user = response.getUser();
                        if (user == null) {
                            onThirdLoginFail(-1, "Err: response user is null in third login mode.", identity_type);
                            return;
                        }

                        // The user must be stored before the success handler runs, because that
                        // handler reads the user back from UserMgr rather than taking it as an
                        // argument.
                        UserMgr.getInstance().setGameCenterUser(user);
                        onThirdLoginSuc(identity_type);
                    }

                    @Override
                    public void onResponseFailure(Exception error, Object tag) {
                        GaloLog.logThrowable(error);
                        // A transport failure carries no server status, so -1 is reported with the
                        // exception's message.
                        onThirdLoginFail(-1, getErrorMessage(error), identity_type);
                    }
                });
        request.sendRequest();
    }

    public void loginWithPhone(String phone, String nationCode, String smsCode) {
        // All three values are required; extra data is not checked here.
        boolean legal = (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(nationCode) && !TextUtils.isEmpty(smsCode));
        if (!legal) {
            onPhoneLoginFail(-1, "Err: phone or nation_code or sms_code is empty in phone login mode.");
            return;
        }

        // The full number is the nation code joined directly to the phone with no separator, e.g.
        // "44" and "7000" give "447000"; nationCode is also sent separately.
        PhoneLoginRequest request = PhoneLoginRequest.create(RunTime.debug, nationCode + phone, nationCode, smsCode,
                new BaseRequestWrapper.ResponseListener<PhoneLoginResponse>() {
                    @Override
                    public void onResponseSuccess(PhoneLoginResponse response, Object tag, boolean originCache) {
                        if (response == null) {
                            onPhoneLoginFail(-1, "The response is empty.");
                            return;
                        }

                        if (!response.isSuccess()) {
                            onPhoneLoginFail(response.getStatus(), response.getMessage());
                            return;
                        }

                        GameCenterUser user = response.getUser();
                        if (user == null) {
                            onPhoneLoginFail(-1, "Err: user response is null in phone login mode.");
                            return;
                        }

                        // Replaces any previously stored user and its persisted copy.
                        UserMgr.getInstance().setGameCenterUser(user);
                        onPhoneLoginSuc();
                    }

                    @Override
                    public void onResponseFailure(Exception error, Object tag) {
                        GaloLog.logThrowable(error);
                        onPhoneLoginFail(-1, getErrorMessage(error));
                    }
                });
        request.sendRequest();
    }

    public void logout() {
        // Without a stored user there is no token to send, so nothing is sent, cleared or
        // reported.
        GameCenterUser user = UserMgr.getInstance().getGameCenterUser();
        if (user == null) {
            return;
        }

        if (logoutRunning) {
            return;
        }

        logoutRunning = true;
        // The token is read here, before the user is cleared further down, so the request still
        // carries it.
        LogoutRequest request = LogoutRequest.create(RunTime.debug, user.getToken(), new BaseRequestWrapper.ResponseListener<LogoutResponse>() {
            @Override
            public void onResponseSuccess(LogoutResponse response, Object tag, boolean originCache) {
                logoutRunning = false;
            }

            @Override
            public void onResponseFailure(Exception error, Object tag) {
                logoutRunning = false;
                GaloLog.logThrowable(error);
            }
        });
        // The countdown reset and the user clear below run right after sending, without waiting
        // for the response, so the local session ends even if the server call fails.
        request.sendRequest();

        // reset countdown when user logout.
        CountdownTimer.getInstance().reset();
        UserMgr.getInstance().setGameCenterUser(null);
    }

    public void bindPhone(final String phone, final String nationCode, String smsCode, String extraData) {
        boolean legal = (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(nationCode) && !TextUtils.isEmpty(smsCode));
        if (!legal) {
            onPhoneBindFail(-1, "Err: phone or nationCode or smsCode is empty in phone bind mode.");
            return;
        }

        // extraData is passed through as given and may be empty or null.
        BindPhoneRequest request = BindPhoneRequest.create(RunTime.debug, nationCode + phone, nationCode, smsCode, extraData,
                new BaseRequestWrapper.ResponseListener<BindPhoneResponse>() {
                    @Override
                    public void onResponseSuccess(BindPhoneResponse response, Object tag, boolean originCache) {
                        if (response == null) {
                            onPhoneBindFail(-1, "The response is empty.");
                            return;
                        }

                        if (!response.isSuccess()) {
                            if (response.getStatus() == ERROR_INVALID_TOKEN) {//通知用户登录过期
                                // The stored user is cleared first, and the failure is still
                                // reported below with the same 4009 status.
                                onTokenInvalid();
                            }
                            onPhoneBindFail(response.getStatus(), response.getMessage());
                            return;
                        }

                        GameCenterUser user = response.getUser();
                        if (user == null) {
                            onPhoneBindFail(-1, "Err: user response is null in phone bind mode.");
                            return;
                        }

                        // A successful bind returns the updated user, which replaces the stored
                        // one.
                        UserMgr.getInstance().setGameCenterUser(user);
                        onPhoneBindSuc();
                    }

                    @Override
                    public void onResponseFailure(Exception error, Object tag) {
                        GaloLog.logThrowable(error);
                        onPhoneBindFail(-1, getErrorMessage(error));
                    }
                });
        request.sendRequest();
    }

    public final void onPhoneLoginSuc() {
        GaloLog.warn(TAG, "onPhoneLoginSuc -> ");
        // SMS code with loginOrBind true marks a phone login.
        notifyListeners(LOGIN_TYPE_SMS, true, UserMgr.getInstance().getGameCenterUser());
    }

    public final void onPhoneLoginFail(int status, String msg) {
        GaloLog.warn(TAG, "onPhoneLoginFail -> status:" + status + ", msg:" + msg);
        notifyListenersFail(LOGIN_TYPE_SMS, true, status, msg);
    }

    public final void onPhoneBindSuc() {
        GaloLog.warn(TAG, "onPhoneBindSuc -> ");
        // SMS code with loginOrBind false marks a phone binding.
        notifyListeners(LOGIN_TYPE_SMS, false, UserMgr.getInstance().getGameCenterUser());
    }

    public final void onPhoneBindFail(int status, String msg) {
        GaloLog.warn(TAG, "onPhoneBindFail -> status:" + status + ", msg:" + msg);
        notifyListenersFail(LOGIN_TYPE_SMS, false, status, msg);
    }

    public final void onThirdLoginSuc(String IdentityType) {
        GaloLog.warn(TAG, "onThirdLoginSuc -> " + ", identity:" + IdentityType);

        // Only "facebook" and "google" map to a login type; any other identity logs above but
        // notifies nobody.
        if (FACEBOOK.equals(IdentityType)) {
            notifyListeners(LOGIN_TYPE_FB, true, UserMgr.getInstance().getGameCenterUser());
        } else if (GOOGLE.equals(IdentityType)) {
            notifyListeners(LOGIN_TYPE_GOOGLE, true, UserMgr.getInstance().getGameCenterUser());
        }
    }

    public void onThirdLoginFail(int status, String msg, String identityType) {
        GaloLog.warn(TAG, "onThirdLoginFail -> status:" + status + ", msg:" + msg + ", identity:" + identityType);
        // Uses the same identity mapping as the success path, so failures for unknown identities
        // are dropped as well.
        if (FACEBOOK.equals(identityType)) {
            notifyListenersFail(LOGIN_TYPE_FB, true, status, msg);
        } else if (GOOGLE.equals(identityType)) {
            notifyListenersFail(LOGIN_TYPE_GOOGLE, true, status, msg);
        }
    }

    public final void notifyListeners(int loginType, boolean loginOrBind, GameCenterUser user) {
        // The listener list is the one UserMgr.addListener and removeListener change, since both
        // delegate to ThirdLoginManager.
        List<LoginResultListener> listeners = ThirdLoginManager.getInstance().getListeners();
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // A copy is iterated so that a listener adding or removing listeners inside its callback
        // does not alter the loop over the live list.
        List<LoginResultListener> listenersCopy = new ArrayList<>(listeners);
        for (LoginResultListener loginResultListener : listenersCopy) {
            loginResultListener.onGameCenterLogin(loginType, loginOrBind, user);
        }
    }

    public final void notifyListenersFail(int loginType, boolean loginOrBind, int status, String message) {
        List<LoginResultListener> listeners = ThirdLoginManager.getInstance().getListeners();
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // The message is resolved once from the status and raw message, using the app context, so
        // every listener gets the same text.
        String msgFinal = ThirdLoginManager.resolveErrorMessage(ContextHolder.getAppContext(), status, message);
        List<LoginResultListener> listenersCopy = new ArrayList<>(listeners);
        for (LoginResultListener loginResultListener : listenersCopy) {
            loginResultListener.onLoginResult(loginType, loginOrBind, status, msgFinal);
        }
    }

    public final String getErrorMessage(Exception ex) {
        // A null exception yields "Unknown"; a non-null exception with no message yields null.
        return (ex != null) ? ex.getMessage() : "Unknown";
    }


    public void onTokenInvalid() {
        GaloLog.warn(TAG, "handle token invalid.");
        // Clears the stored user and its persisted copy only; listeners hear of the failure from
        // the caller, not from here.
        UserMgr.getInstance().setGameCenterUser(null);
    }

}
