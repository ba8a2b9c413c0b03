/*
 * Connects the host's login interface to UserMgr and to the Google and Facebook login helpers.
 * initialize sets up RunTime, copies the LoginInfo nickname into HostSettings and starts loading
 * the saved user. Result listeners are registered with UserMgr. bindActivity creates fresh helpers
 * for the given activity, and onActivityResult forwards activity results to them.
 */
package app.login.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.login2.LoginHandler;
import app.login2.LoginInfo;
import app.login2.LoginResultListener;
import login.session.UserMgr;
import app.thirdlogin.FacebookLoginHelper;
import app.thirdlogin.GoogleLoginHelper;

import app.host.HostSettings;

import com.belsanex.login.base.RunTime;

import app.base.core.service.locator.ServiceLocator;

public final class UserService implements LoginHandler {

    /**
     * Both helpers stay null until an activity is bound, which is why every use checks for null.
     */
    public FacebookLoginHelper loginPresenter;

    public GoogleLoginHelper socialLoginPresenter;

    @Override
    public void initialize(Context context, boolean debug) {
        RunTime.init(context, debug);

        LoginInfo info = ServiceLocator.get(LoginInfo.class);
        String nickname = info.getNickname() ;
        // An empty or null nickname leaves HostSettings untouched, keeping any values set earlier.
        if (!TextUtils.isEmpty(nickname)) {
            HostSettings.setValue(nickname);
            // The application context is stored instead of the given one so the settings do not
            // keep an activity alive; a null context stores null.
            HostSettings.setContext(context != null ? context.getApplicationContext() : null);
        }
        UserMgr.getInstance().loadUserAsync();
    }

    @Override
    public void setResultListener(LoginResultListener listener) {
        // Adds rather than replaces: each call registers one more listener, which stays until
        // removeResultListener is called with it.
        UserMgr.getInstance().addListener(listener);
    }

    @Override
    public void removeResultListener(LoginResultListener listener) {
        UserMgr.getInstance().removeListener(listener);
    }

    @Override
    public void release() {
        UserMgr.getInstance().notifyUserChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both helpers get the same arguments, Facebook first.
        if (loginPresenter != null) {
            loginPresenter.onActivityResult(requestCode, resultCode, data);
        }
        if (socialLoginPresenter != null) {
            socialLoginPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void bindActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // google
        if (socialLoginPresenter != null) {
            socialLoginPresenter.release();
        }
        socialLoginPresenter = new GoogleLoginHelper(activity);
        if (socialLoginPresenter != null) {
            socialLoginPresenter.signOut();
        }

        // facebook
        if (loginPresenter != null) {
            loginPresenter.release();
        }
        loginPresenter = new FacebookLoginHelper(activity);
        if (loginPresenter != null) {
            loginPresenter.logOut();
        }
    }

    @Override
    public void unbindActivity(Activity activity) {
        // facebook
        if (loginPresenter != null) {
            loginPresenter.release();
        }
        loginPresenter = new FacebookLoginHelper(activity);
        if (loginPresenter != null) {
            loginPresenter.loginWithFacebook();
        }
    }
}
