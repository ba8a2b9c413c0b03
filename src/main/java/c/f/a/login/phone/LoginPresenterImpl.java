/*
 * Runs the phone-number screen. It loads, filters and shows the region list, fills in a saved
 * phone, and turns a valid phone into an SMS code request. requestCode first fetches a recaptcha
 * key and token, then launchCodePage sends the SMS request; on success it stores the details in
 * the shared CountdownTimer and asks the view to open the code page. requestInFlight spans both
 * network calls, so only one such chain runs at a time. The presenter also listens to
 * ThirdLoginManager for type 2 and 3 results and tells the view whether the signed-in user has a
 * bound phone.
 */
package c.f.a.login.phone;

import android.app.Activity;
import android.text.TextUtils;

import app.login2.LoginInfo;
import app.login2.LoginResultListener;
import app.login2.StringRes;
import account.api.ConfigResponse;
import account.api.RecaptchaRequest;
import account.api.RecaptchaResponse;
import account.api.SmsCodeRequest;
import account.api.SmsCodeResponse;
import app.crypto.presenter.BasePresenter;
import app.util2.LogUtils;
import app.crypto.util.LoginPrefs;
import app.loginevent.LoginEventTracker;
import app.report.CountdownTimer;
import app.report.UserListFetcher;
import app.thirdlogin.ThirdLoginManager;
import login.session.UserMgr;

import com.belsanex.login.base.RunTime;
import com.belsanex.login.model.GameCenterUser;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;

import app.common.base.core.utils.thread.TaskExecutor;
import app.base.core.service.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenterImpl extends BasePresenter<LoginView> implements LoginPresenter {
    /**
     * Set by requestCode. It is cleared on each failure path of either request, and whenever the
     * SMS request responds.
     */
    private boolean requestInFlight = false;
    private boolean bindPhone;
    private Activity activity;
    private String pageSource;
    private String sessionToken;
    private UserListFetcher countryCodeLoader;
    /**
     * Null until selectRegion is called. It supplies the dial code used by requestCode and
     * suppresses the missing-default notice.
     */
    private ConfigResponse.ConfigItem selectedRegion;

    private LoginResultListener loginCallback = new LoginResultListener() {
        /**
         * 登录/绑定 成功
         */
        @Override
        public void onGameCenterLogin(int type, boolean isLogin, GameCenterUser user) {
            LogUtils.warn(TAG, "onLoginOrBindSuc -> type:" + type + ", is login:" + isLogin);
            // Runs for every type, but only types 2 and 3 produce a tracking event.
            trackPageAction(type);

            // For types 2 and 3 the signed-in user decides which view callback fires; with no
            // user, neither fires.
            if (type == 2 || type == 3) {
                GameCenterUser gameCenterUser = UserMgr.getInstance().getGameCenterUser();
                if (gameCenterUser == null) {
                    return;
                }

                if (gameCenterUser.isPhoneBind()) {
                    if (view != null) {
                        view.onPhoneBound();
                    }
                } else {
                    if (view != null) {
                        view.onPhoneUnbound();
                    }
                }
            }
        }

        /**
         * 登录/绑定 失败
         */
        @Override
        public void onLoginResult(int type, boolean isLogin, int status, String msg) {
            LogUtils.warn(TAG, "onLoginOrBindFail -> type:" + type + ", is login:" + isLogin + ", status:" + status + ", msg:" + msg);

            if (type == 3 || type == 2) {
                // If the resolved message is empty, showErrorMessage falls back to the network
                // error string.
                String showMsg = ThirdLoginManager.resolveErrorMessage(activity, status, msg);
                showErrorMessage(showMsg);
            }
        }
    };
    private static final String TAG = "LoginPresenter";

    @Override
    public void init(boolean bindPhone, String pageSource, String sessionToken) {
        this.bindPhone = bindPhone;
        this.pageSource = pageSource;
        this.sessionToken = sessionToken;

        loadRegions();
        autoFillPhone();
    }

    public LoginPresenterImpl(Activity activity, LoginView view) {
        super(view);
        this.activity = activity;
        ThirdLoginManager.getInstance().addListener(loginCallback);

        countryCodeLoader = new UserListFetcher();
    }

    @Override
    public void onDestroy() {
        // Cleared first so later callbacks skip getString; removing the listener detaches this
        // presenter from the ThirdLoginManager singleton.
        activity = null;
        ThirdLoginManager.getInstance().removeListener(loginCallback);
        super.onDestroy();
    }

    @Override
    public boolean isPhoneValid(String phone) {
        // Requires at least four characters: "1234" passes, while "123", an empty string and null
        // fail. The characters themselves are not checked.
        return !TextUtils.isEmpty(phone) && phone.length() >= 4;
    }

    private void showErrorMessage(String msg) {
        // Empty means use the network error string; with no activity that string cannot be loaded
        // and nothing is shown.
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
    public void checkLoginInfo() {
        // The two checks are independent, so one call can report both an empty country and an
        // empty nickname.
        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        String region = loginInfo.getCountry();
        String nickname = loginInfo.getNickname();
        if (TextUtils.isEmpty(region)) {
            if (view != null) {
                view.onCountryEmpty();
            }
        }

        if (TextUtils.isEmpty(nickname)) {
            if (view != null) {
                view.onNicknameEmpty();
            }
        }
    }

    @Override
    public void requestCode(String phone) {
        // An invalid phone, or a call made while a chain is running, returns without sending a
        // request or a tracking event.
        if (!isPhoneValid(phone)) {
            return;
        }

        if (requestInFlight) {
            return;
        }

        // On the success path this stays true across both requests until launchCodePage's response
        // clears it.
        requestInFlight = true;
        RecaptchaRequest request = RecaptchaRequest.create(RunTime.debug, new BaseRequestWrapper.ResponseListener<RecaptchaResponse>() {
            @Override
            public void onResponseSuccess(RecaptchaResponse response, Object tag, boolean cachedResponse) {
                if (response == null) {
                    requestInFlight = false;
                    showErrorMessage("");
                    return;
                }
                if (!response.isSuccess()) {
                    requestInFlight = false;
                    int status = response.getStatus();
                    String msg = response.getMessage();
                    String showMsg = ThirdLoginManager.resolveErrorMessage(activity, status, msg);
                    showErrorMessage(showMsg);
                    return;
                }

                // The key is required; an empty token is passed on unchanged.
                String applicationKey = response.getRecaptchaKey();
                String recaptchaToken = response.getRecaptchaToken();
                if (TextUtils.isEmpty(applicationKey)) {
                    requestInFlight = false;
                    showErrorMessage("");
                    return;
                }

                String countryCode;
                // With no region selected, the literal "+91" is used.
                if (selectedRegion != null) {
                    countryCode = selectedRegion.getMobileCountryCode();
                } else {
                    countryCode = "+91";
                }
                // The key and token become launchCodePage's sessionTicket and requestId.
                launchCodePage(applicationKey, recaptchaToken, phone, countryCode, sessionToken);
            }

            @Override
            public void onResponseFailure(Exception exception, Object tag) {
                requestInFlight = false;
                LogUtils.logThrowable(exception);
                showErrorMessage("");
            }
        });
        request.sendRequest();

        // The tap is tracked right after dispatch, whatever the request's outcome.
        if (bindPhone) {
            LoginEventTracker.reportLoginGetCodeBtn("bind_phone");
        } else {
            LoginEventTracker.reportLoginGetCodeBtn("login");
        }
    }

    private void launchCodePage(String sessionTicket, String requestId, String phone, String countryCode, String sessionToken) {
        // The number sent joins the dial code and the phone, so "+12" and "3456" give "+123456".
        SmsCodeRequest request = SmsCodeRequest.create(
                RunTime.debug,
                countryCode + phone,
                countryCode,
                sessionTicket,
                "",
                new BaseRequestWrapper.ResponseListener<SmsCodeResponse>() {
                    @Override
                    public void onResponseSuccess(SmsCodeResponse response, Object tag, boolean cachedResponse) {
                        // Cleared on any response, so the user can request again, even after the
                        // code page opens.
                        requestInFlight = false;

                        // A null activity also lands here; showErrorMessage then has no activity
                        // and shows nothing.
                        if (response == null || activity == null) {
                            showErrorMessage("");
                            return;
                        }
                        if (!response.isSuccess()) {
                            int status = response.getStatus();
                            String msg = response.getMessage();
                            String showMsg = ThirdLoginManager.resolveErrorMessage(activity, status, msg);
                            showErrorMessage(showMsg);
                            return;
                        }

                        // Timer info is stored and the page opened only while a view is attached.
                        // Both calls receive the dial code, phone, recaptcha key, recaptcha token
                        // and session token, in that order.
                        if (view != null) {
                            CountdownTimer.getInstance().setSmsInfo(countryCode, phone, sessionTicket, requestId, sessionToken);
                            view.openCodePage(countryCode, phone, sessionTicket, requestId, sessionToken);
                        }
                    }

                    @Override
                    public void onResponseFailure(Exception exception, Object tag) {
                        requestInFlight = false;
                        LogUtils.logThrowable(exception);
                        showErrorMessage("");
                    }
                });
        request.sendRequest();
    }

    private void showRegions(List<ConfigResponse.ConfigItem> items) {
        if (view != null) {
            // The list reaches the view on the calling thread; the "IN" scan then runs on a
            // background thread.
            view.showRegions(items);
        }

        TaskExecutor.execute(() -> {
            if (items == null || items.isEmpty()) {
                return;
            }
            // check in-list of India
            boolean hasIndia = false;
            for (ConfigResponse.ConfigItem item : items) {
                if ("IN".equalsIgnoreCase(item.getCode())) {
                    hasIndia = true;
                    break;
                }
            }
            if (hasIndia) {
                return;
            }

            TaskExecutor.executeOnMain(() -> {
                // no "IN" entry and no region selected yet
                if (view != null && selectedRegion == null) {
                    view.onDefaultRegionMissing();
                }
            });
        });
    }

    private void loadRegions() {
        // The fetch starts on a background thread, and its callback passes the result on to
        // filterRegions.
        TaskExecutor.execute(() -> {
            if (countryCodeLoader != null) {
                countryCodeLoader.fetch(items -> {
                    filterRegions(items);
                });
            }
        });
    }

    private void filterRegions(List<ConfigResponse.ConfigItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        List<String> tags = loginInfo.getTags();
        // Without tags the full list is shown directly, without building a filtered copy.
        if (tags == null || tags.isEmpty()) {
            showRegions(items);
            return;
        }

        TaskExecutor.execute(() -> {
            List<ConfigResponse.ConfigItem> filterItems = new ArrayList<>();
            for (ConfigResponse.ConfigItem item : items) {
                // Any item whose code appears in tags is dropped: tags ["US"] with codes IN, US
                // and GB leaves IN and GB.
                if (tags.contains(item.getCode())) {
                    continue;
                }
                filterItems.add(item);
            }
            // The filtered list is shown on the main thread, and showRegions then starts its own
            // background scan.
            TaskExecutor.executeOnMain(() -> {
                showRegions(filterItems);
            });
        });
    }

    private void autoFillPhone() {
        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        // A saved phone is offered only for a verified login, and nothing is filled when none is
        // saved.
        boolean loginVerified = loginInfo.isVerified();
        if (!loginVerified) {
            return;
        }

        String last = LoginPrefs.getLastPhone(activity);
        if (!TextUtils.isEmpty(last)) {
            if (view != null) {
                view.fillPhone(last);
            }
        }
    }

    @Override
    public void selectRegion(ConfigResponse.ConfigItem item) {
        // Passing null brings back the "+91" fallback in requestCode.
        selectedRegion = item;
    }

    private void trackPageAction(int type) {
        // Each event carries the pageSource given to init; other types report nothing.
        if (type == 2) {
            LoginEventTracker.reportFacebookLogin(pageSource);
        } else if (type == 3) {
            LoginEventTracker.reportGoogleLogin(pageSource);
        }
    }
}
