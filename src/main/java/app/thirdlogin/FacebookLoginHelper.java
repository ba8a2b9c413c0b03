/*
 * Runs a Facebook login for one Activity and hands the outcome to ThirdLoginManager.reportLogin as
 * a ThirdInfo. loginWithFacebook initializes the SDK with initCallback, which registers
 * facebookCallback on a new CallbackManager, starts a ProfileTracker and opens the read-permission
 * login. The host Activity must pass its results into onActivityResult for that callback to fire.
 * Both a successful login and a profile change lead to sendProfileInfo, and the static loggingIn
 * flag lets only the first of them deliver. Cancel and errors deliver a ThirdInfo carrying only
 * the login type, which reportLogin treats as a failure.
 */
package app.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.crypto.util.Base64Encoder;
import app.util2.LogUtils;
import app.login2.LoginInfo;

import app.base.core.service.locator.ServiceLocator;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belsanex.login.model.ThirdInfo;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {
    public CallbackManager callbackManager;
    public Activity activity;
    public ProfileTracker profileTracker;
    /**
     * Shared across instances; set by the first delivering sendProfileInfo call and cleared by
     * loginWithFacebook, logOut and release, so a new attempt can deliver again.
     */
    public static boolean loggingIn;

    public FacebookLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            sendProfileInfo();
        }

        @Override
        public void onCancel() {
            deliverThirdInfo(null);
        }

        @Override
        public void onError(FacebookException e) {
            LogUtils.logThrowable(e);
            e.printStackTrace();
            deliverThirdInfo(null);
        }
    };

    public FacebookSdk.InitializeCallback initCallback = new FacebookSdk.InitializeCallback() {
        @Override
        public void onInitialized() {
            // release nulls the Activity, so an initialization finishing after release neither
            // starts a login nor reports anything.
            if (activity == null) {
                return;
            }
            try {
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
                // When onSuccess finds no current profile yet, this change callback is what later
                // triggers the delivery.
                profileTracker = new ProfileTracker() {
                    @Override
                    public void onCurrentProfileChanged(Profile profile, Profile newProfile) {
                        sendProfileInfo();
                    }
                };
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            } catch (Throwable err) {
                LogUtils.logThrowable(err);
                deliverThirdInfo(null);
            }
        }
    };

    public void logOut() {
        loggingIn = false;
        // Logout has to wait for SDK initialization, so it runs in the init callback; with no
        // Activity there is no context to initialize from and nothing is done.
        if (!FacebookSdk.isInitialized()) {
            if (activity == null) {
                return;
            }
            FacebookSdk.setApplicationId(ServiceLocator.get(LoginInfo.class).getNickname());
            try {
                FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        LoginManager manager = LoginManager.getInstance();
                        if (manager != null) {
                            manager.logOut();
                        }
                    }
                });
            } catch (Throwable e) {
                LogUtils.logThrowable(e);
            }
        } else {
            LoginManager manager = LoginManager.getInstance();
            if (manager != null) {
                manager.logOut();
            }
        }
    }

    public void loginWithFacebook() {
        loggingIn = false;
        if (activity == null) {
            return;
        }
        FacebookSdk.setApplicationId(ServiceLocator.get(LoginInfo.class).getNickname());
        try {
            // If sdkInitialize throws, a failure ThirdInfo is still delivered so ThirdLoginManager
            // receives a result.
            FacebookSdk.sdkInitialize(activity.getApplicationContext(), initCallback);
        } catch (Throwable e) {
            e.printStackTrace();
            deliverThirdInfo(null);
        }
    }

    public final void sendProfileInfo() {
        Profile profile = Profile.getCurrentProfile();
        // No current profile yet means nothing to send; the tracker's change callback calls this
        // again later.
        if (profile == null) {
            return;
        }
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        ThirdInfo thirdInfo = new ThirdInfo();
        // Asks for a 512 by 512 picture; a null URI leaves the profile URL as an empty string in
        // both the ThirdInfo and the JSON.
        Uri profileUri = profile.getProfilePictureUri(512, 512);

        String profileUrl = "";
        if (profileUri != null) {
            profileUrl = profileUri.toString();
        }
        thirdInfo.setProfile(profileUrl);
        thirdInfo.setName(profile.getName());
        thirdInfo.setLoginType("facebook");
        thirdInfo.setId(profile.getId());
        thirdInfo.setEmail("");
        String json = buildProfileJson(profile, profileUrl);
        thirdInfo.setInfo_json(json);
        deliverThirdInfo(thirdInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before initCallback has created the CallbackManager are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Serializes the id, name parts, full name and picture URI into a JSON object and returns it
     * Base64-encoded; a JSONException leaves an empty string.
     */
    public final String buildProfileJson(Profile profile, String profileUri) {
        String profileJson = "";
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", profile.getId());
            jobj.put("firstName", profile.getFirstName());
            jobj.put("middleName", profile.getMiddleName());
            jobj.put("lastName", profile.getLastName());
            jobj.put("name", profile.getName());
            jobj.put("profilePictureUri", profileUri);

            profileJson = Base64Encoder.encodeString(jobj.toString());
        } catch (JSONException e) {

        }

        return profileJson;
    }

    public final void deliverThirdInfo(ThirdInfo thirdInfo) {
        // A null argument stands for cancel or error: the replacement carries only the type
        // facebook and no id, which sends reportLogin down its failure path.
        if (null == thirdInfo) {
            thirdInfo = new ThirdInfo();
            thirdInfo.setLoginType("facebook");
        }
        ThirdLoginManager.getInstance().reportLogin(thirdInfo);
    }

    public void release() {
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        loggingIn = false;
        activity = null;
    }
}
