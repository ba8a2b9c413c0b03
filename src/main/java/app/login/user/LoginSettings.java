package app.login.user;

import android.content.Context;

import app.login2.LoginInfo;
import app.net.host.HostUrls;
import login.session.UserMgr;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Collections;
import java.util.List;

/**
 * The login setup the account requests read through LoginInfo: the account server's host (the
 * app's own api host) and the path of each call, the social app ids, and the regions left out of
 * the country list (none).
 */
public class LoginSettings implements LoginInfo {

    /** Config, under the account host like the other calls. */
    @Override
    public String getRefreshToken() {
        return "config/get";
    }

    /** Host of every account call. */
    @Override
    public String getRegion() {
        return HostUrls.getApiBaseUrl() + "/api/accounts/";
    }

    @Override
    public String getSessionToken() {
        return "recaptcha/get_recaptcha";
    }

    @Override
    public String getLanguage() {
        return "sms/send_code";
    }

    @Override
    public String getPhone() {
        return "account/login";
    }

    @Override
    public String getAccountId() {
        return "account/bind_phone";
    }

    @Override
    public String getEmail() {
        return "account/third_login";
    }

    @Override
    public String getAddress() {
        return "account/logout";
    }

    /** Facebook app id. */
    @Override
    public String getNickname() {
        Context context = NineAppsApplication.getContext();
        return context != null ? context.getString(R.string.facebook_app_id) : null;
    }

    /** Google sign-in client id. */
    @Override
    public String getCountry() {
        Context context = NineAppsApplication.getContext();
        return context != null ? context.getString(R.string.google_client_id) : null;
    }

    /** Region codes left out of the country list. */
    @Override
    public List<String> getTags() {
        return Collections.emptyList();
    }

    /** The last phone that signed in is offered again. */
    @Override
    public boolean isVerified() {
        return true;
    }

    /** Ends the local session. */
    @Override
    public void clearSession() {
        UserMgr.getInstance().setGameCenterUser(null);
    }
}
