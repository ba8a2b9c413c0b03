/*
 * Drives the SMS code screen. A shared CountdownTimer singleton decides when a resend is allowed.
 * An SMS user-consent prompt and CodeReceiverLogic fill in the received code, and
 * ThirdLoginManager reports the outcome of a submitted code back through loginCallback. The
 * constructor registers the listener and starts the countdown, so startCodeVerification must
 * follow before codes arrive or are submitted, and onDestroy must run to detach from both
 * singletons. Two flags carry state between calls: sendingCode blocks duplicate submissions until
 * a login result arrives, and canResend stays false until the countdown reaches zero or a resend
 * request fails.
 */
package c.f.a.login.code;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.login2.LoginResultListener;
import app.login2.StringRes;
import account.api.SmsCodeRequest;
import account.api.SmsCodeResponse;
import app.crypto.presenter.BasePresenter;
import app.util2.LogUtils;
import app.crypto.util.LoginPrefs;
import app.loginevent.LoginEventTracker;
import app.report.CountdownTimer;
import app.thirdlogin.ThirdLoginManager;

import com.belsanex.login.base.RunTime;
import com.belsanex.login.logic.CodeReceiverLogic;
import com.belsanex.login.model.GameCenterUser;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;

public class CodeLoginPresenterImpl extends BasePresenter<CodeLoginView> implements CodeLoginPresenter {
    private CodeReceiverLogic codeReceiver;
    private String sessionTicket;
    private String requestId;
    private String phoneNumber;
    private boolean bindPhone;
    private String countryCode;

    /**
     * True once the countdown hits zero or a resend request fails; resendCode clears it, so one
     * tap sends at most one request.
     */
    private boolean canResend = false;
    /**
     * Set by verifyCode and cleared by either login callback, whatever its type, so no second code
     * goes out while one is pending.
     */
    private boolean sendingCode = false;
    private Activity activity;

    /**
     * The countdown starts here, so the view shows either the remaining time or the resend button
     * before startCodeVerification is called.
     */
    public CodeLoginPresenterImpl(Activity activity, CodeLoginView view) {
        super(view);
        ThirdLoginManager.getInstance().addListener(loginCallback);
        this.activity = activity;
        startCountdown();
    }

    @Override
    public void onDestroy() {
        // Cleared first so callbacks arriving after teardown skip the steps that need a Context.
        activity = null;
        if (codeReceiver != null) {
            codeReceiver.unregister();
        }
        // Both singletons keep a reference to this presenter's callbacks until they are detached
        // here.
        CountdownTimer.getInstance().clearCountCallback();
        ThirdLoginManager.getInstance().removeListener(loginCallback);
        super.onDestroy();
    }

    private LoginResultListener loginCallback = new LoginResultListener() {
        /**
         * 登录/绑定 成功
         */
        @Override
        public void onGameCenterLogin(int type, boolean isLogin, GameCenterUser user) {
            LogUtils.warn(TAG, "onLoginOrBindSuc -> type:" + type + ", is login:" + isLogin);

            // Only type 1 results touch tracking, the saved phone and the view; sendingCode is
            // cleared for every type.
            if (type == 1) {
                if (bindPhone) {
                    LoginEventTracker.reportPhoneLogin("bind_phone");
                } else {
                    LoginEventTracker.reportPhoneLogin("login");
                }

                if (activity != null) {
                    // The value saved as the last phone is sessionTicket; the phone screen's
                    // autoFillPhone reads LoginPrefs.getLastPhone.
                    LoginPrefs.saveLastPhone(activity.getApplication(), sessionTicket);
                }

                if (view != null) {
                    view.onLoginSuccess();
                }

                // Resets the shared timer and detaches this presenter's tick callback, so no
                // further ticks reach it.
                CountdownTimer.getInstance().reset();
                CountdownTimer.getInstance().clearCountCallback();
            }

            sendingCode = false;
        }

        /**
         * 登录/绑定 失败
         */
        @Override
        public void onLoginResult(int type, boolean isLogin, int status, String msg) {
            LogUtils.warn(TAG, "onLoginOrBindFail -> type:" + type + ", is login:" + isLogin + ", status:" + status + ", msg:" + msg);

            if (type == 1) {
                // If the resolved text is empty, showError falls back to the network error string.
                String showMsg = ThirdLoginManager.resolveErrorMessage(activity, status, msg);
                if (view != null) {
                    view.hideLoading();
                }
                showError(showMsg);
            }

            sendingCode = false;
        }
    };

    private static final String TAG = "CodePresenter";

    @Override
    public void startCodeVerification(String sessionTicket, String requestId, String sessionToken, String phone, boolean bindPhone, String countryCode, String otpHash) {
        // Needs a live activity, since the receiver and SmsRetriever both use it. The phoneNumber
        // field takes the sessionToken argument, and that value is what resendCode later sends.
        this.sessionTicket = sessionTicket;
        this.requestId = requestId;
        this.phoneNumber = sessionToken;
        this.bindPhone = bindPhone;
        this.countryCode = countryCode;

        codeReceiver = new CodeReceiverLogic();
        codeReceiver.register(activity);
        // setup receives otpHash and a callback that puts the received code into the view. The
        // callback type returns a value, so the lambda returns null.
        codeReceiver.setup(otpHash, s -> {
            if (view != null) {
                view.setAutoFilledCode(s);
            }
            return null;
        });

        // 自动接收任务
        Task<Void> task = SmsRetriever.getClient(activity).startSmsUserConsent(null);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void voidResult) {
                LogUtils.debug(TAG, "task on Success.");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.debug(TAG, "task on Fail.");
            }
        });
    }

    @Override
    public void verifyCode(String code) {
        LogUtils.warn(TAG, "send code  ->" + code);
        // Only exactly four characters pass: "1234" is sent, while "123", "12345", an empty string
        // or null return early.
        if (TextUtils.isEmpty(code) || code.length() != 4) {
            return;
        }

        if (sendingCode) {
            return;
        }

        // Set before reporting, so a repeated tap during the request is dropped until
        // loginCallback clears the flag.
        sendingCode = true;
        ThirdLoginManager.getInstance().reportResult(sessionTicket, requestId, code, bindPhone, countryCode);
    }

    private void showError(String msg) {
        // An empty message becomes the network error string, which needs the activity; after
        // onDestroy nothing is shown.
        if (TextUtils.isEmpty(msg)) {
            if (activity == null) {
                return;
            }
            msg = activity.getString(StringRes.network_err);
        }

        if (view != null) {
            view.showError(msg);
        }
    }

    @Override
    public void resendCode() {
        // Clearing the flag before sending blocks a double tap; only a failed request or a
        // finished countdown sets it again.
        if (!canResend) {
            return;
        }
        canResend = false;
        submitVerification(phoneNumber, "", sessionTicket, requestId, countryCode);

        if (bindPhone) {
            LoginEventTracker.reportOtpAgainBtn("bind_phone");
        } else {
            LoginEventTracker.reportOtpAgainBtn("login");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until startCodeVerification has run, so results that arrive earlier are dropped.
        if (codeReceiver != null) {
            codeReceiver.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startCountdown() {
        // The callback type needs a return value, so the lambda returns null. The current
        // remaining time is shown once before start(), so the view is set without waiting for the
        // first tick.
        CountdownTimer.getInstance().setCountCallback(integer -> {
            onCountdownTick(integer);
            return null;
        });
        onCountdownTick(CountdownTimer.getInstance().getRemainingSeconds());
        CountdownTimer.getInstance().start();
    }

    private void onCountdownTick(Integer seconds) {
        // Zero or below ends the countdown: 0 shows the resend button and allows a resend, while
        // 30 only updates the countdown text.
        if (seconds <= 0) {
            if (view != null) {
                view.showResendButton();
            }
            canResend = true;
            return;
        }

        if (view != null) {
            view.showCountdown(seconds);
        }
    }

    private void submitVerification(String phone, String unionId, String sessionTicket, String requestId, String countryCode) {
        // The second argument joins requestId and sessionTicket, so "r1" and "t9" give "r1t9".
        SmsCodeRequest request = SmsCodeRequest.create(
                RunTime.debug,
                requestId + sessionTicket,
                requestId,
                phone,
                "",
                new BaseRequestWrapper.ResponseListener<SmsCodeResponse>() {
                    @Override
                    public void onResponseSuccess(SmsCodeResponse response, Object tag, boolean cachedResponse) {
                        // A null response re-enables resend without showing a message.
                        if (response == null) {
                            canResend = true;
                            return;
                        }
                        if (!response.isSuccess()) {
                            int status = response.getStatus();
                            String msg = response.getMessage();
                            String showMsg = ThirdLoginManager.resolveErrorMessage(activity, status, msg);
                            showError(showMsg);
                            canResend = true;
                            return;
                        }

                        // On success the shared timer's SMS info is replaced and the countdown
                        // restarts, leaving canResend false until it reaches zero again.
                        CountdownTimer.getInstance().setSmsInfo(requestId, sessionTicket, phone, unionId, countryCode);
                        startCountdown();
                    }

                    @Override
                    public void onResponseFailure(Exception exception, Object tag) {
                        // A transport failure shows the default network error and allows another
                        // resend.
                        LogUtils.logThrowable(exception);
                        showError("");
                        canResend = true;
                    }
                });
        request.sendRequest();
    }
}
