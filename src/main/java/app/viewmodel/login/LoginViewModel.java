/*
 * Holds login state as three LiveData streams: the stored profile, a result message and a loading
 * flag of 1 or 0. observeLogin seeds the profile from UserProfileStore and registers loginCallback
 * with the LoginHandler from ServiceLocator. login raises the flag and hands the activity to the
 * handler, and the callback later lowers it and publishes a profile or a message. onCleared
 * removes the callback.
 */
package app.viewmodel.login;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.album.local.UserProfileStore;
import app.login2.LoginHandler;
import app.login2.LoginResultListener;
import app.base.core.service.locator.ServiceLocator;
import app.sp.hook.EventTracker;
import app.task.FileSegment;
import app.task.TaskError;

import com.belsanex.login.model.GameCenterUser;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.NineAppsApplication;

import kotlin.jvm.internal.Intrinsics;
import org.greenrobot.eventbus.EventBus;

public final class LoginViewModel extends ViewModel {

    private final MutableLiveData<UserProfile> profileSource = new MutableLiveData<>();

    private final LiveData<UserProfile> profile = profileSource;

    public final LiveData<UserProfile> getProfile() {
        return profile;
    }

    private final MutableLiveData<String> messageSource = new MutableLiveData<>();

    private final LiveData<String> message = messageSource;

    public final LiveData<String> getMessage() {
        return message;
    }

    /**
     * Set to 1 by login and to 0 by either callback; no other code sets it.
     */
    private final MutableLiveData<Integer> loadingSource = new MutableLiveData<>();

    private final LiveData<Integer> loading = loadingSource;

    public final LiveData<Integer> getLoading() {
        return loading;
    }

    /**
     * Must run before login so results reach loginCallback; the profile is null when nothing is
     * stored.
     */
    public final void observeLogin(Context context) {
        if (UserProfileStore.getInstance().hasProfile(context)) {
            UserProfile profile = UserProfileStore.getInstance().getProfile(context);
            profileSource.setValue(profile);
        } else {
            profileSource.setValue(null);
        }
        LoginHandler handler = ServiceLocator.get(LoginHandler.class);
        handler.setResultListener(loginCallback);
    }

    /**
     * A null activity makes this a no-op. Otherwise the handler is released and bound to the
     * activity, the stored profile is cleared, a TaskError is posted and null is published.
     */
    public final void logout(Activity activity) {
        if (activity != null) {
            EventTracker.trackEvent("logout_click");
            LoginHandler login = ServiceLocator.get(LoginHandler.class);
            login.release();
            login.bindActivity(activity);
            UserProfileStore.getInstance().clearProfile(activity);
            EventBus.getDefault().post(new TaskError());
            profileSource.setValue(null);
        }
    }

    public final void login(Activity activity) {
        loadingSource.setValue(1);
        LoginHandler handler = ServiceLocator.get(LoginHandler.class);
        handler.unbindActivity(activity);
    }

    /**
     * Created with the view model, so it already exists when observeLogin passes it on, even
     * though it is declared later.
     */
    private final LoginResultListener loginCallback = new LoginResultListener() {
        @Override
        public void onGameCenterLogin(int type, boolean isAutoLogin, GameCenterUser gameCenterUser) {
            Intrinsics.checkNotNullParameter(gameCenterUser, "gameCenterUser");
            EventTracker.trackEvent("login_suc");
            UserProfile profile = new UserProfile(gameCenterUser);
            // The profile is stored and the login time updated before FileSegment is posted and
            // observers get the profile.
            UserProfileStore.getInstance().saveProfile(profile.toJson(), NineAppsApplication.getContext());
            UserProfile.updateUserLoginTime(System.currentTimeMillis());
            EventBus.getDefault().post(new FileSegment());
            loadingSource.setValue(0);
            profileSource.setValue(profile);
        }

        @Override
        public void onLoginResult(int type, boolean isAutoLogin, int resultCode, String msg) {
            // Throws if msg is null, before any state changes.
            Intrinsics.checkNotNullParameter(msg, "msg");
            loadingSource.setValue(0);
            messageSource.setValue(msg);
        }
    };

    @Override
    public void onCleared() {
        LoginHandler handler = ServiceLocator.get(LoginHandler.class);
        handler.removeResultListener(this.loginCallback);
    }
}
