/*
 * Runs Google Sign-In for one Activity and hands the outcome to ThirdLoginManager.reportLogin as a
 * ThirdInfo. signIn checks Google Play services, builds options requesting email, id, profile and
 * an id token, and starts the sign-in Activity with request code 103, whose result the host must
 * forward to onActivityResult. A returned account becomes a ThirdInfo with a Base64 JSON copy of
 * its fields, while any failure delivers a ThirdInfo with only the type google, which reportLogin
 * treats as a failed login.
 */
package app.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.crypto.util.Base64Encoder;
import app.util2.LogUtils;
import app.login2.LoginInfo;

import app.base.core.service.locator.ServiceLocator;

import com.belsanex.login.model.ThirdInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginHelper {
    public Activity activity;

    public GoogleLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 103 is the request code used by signIn()
        if (requestCode == 103) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed; every such exception,
            // cancelled or not, ends in the log line and a failure delivery below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleSignInAccount(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            if (e.getStatusCode() == CommonStatusCodes.CANCELED ||
                e.getStatusCode() == 12501) {
                // ignore
            } else {
                int code = e.getStatusCode();
            }
            LogUtils.info("GoogleLoginService", "signInResult:failed code=" + e.getStatusCode());
            deliverThirdInfo(null);
        }
    }

    public final void deliverThirdInfo(ThirdInfo thirdInfo) {
        // A null argument stands for a failed or cancelled sign-in; the replacement has no id, so
        // reportLogin reports a failure for type google.
        if (null == thirdInfo) {
            thirdInfo = new ThirdInfo();
            thirdInfo.setLoginType("google");
        }
        ThirdLoginManager.getInstance().reportLogin(thirdInfo);
    }

    public final void handleSignInAccount(GoogleSignInAccount account) {
        // A null account is reported the same way as a failed sign-in.
        if (null == account) {
            deliverThirdInfo(null);
            return;
        }
        Uri profileUri = account.getPhotoUrl();
        ThirdInfo thirdInfo = new ThirdInfo();
        thirdInfo.setEmail(account.getEmail());
        thirdInfo.setId(account.getId());
        thirdInfo.setLoginType("google");
        thirdInfo.setName(account.getDisplayName());
        thirdInfo.setInfo_json(buildAccountJson(account));
        // A missing photo becomes an empty profile string, while the JSON leaves photoUrl out
        // altogether.
        thirdInfo.setProfile(profileUri == null ? "" : profileUri.toString());

        deliverThirdInfo(thirdInfo);
    }

    /**
     * Serializes the id, email, display name and, when present, the photo URL into JSON and
     * returns it Base64-encoded; a JSONException leaves an empty string.
     */
    public final String buildAccountJson(GoogleSignInAccount account) {
        String profileJson = "";
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", account.getId());
            jobj.put("email", account.getEmail());
            jobj.put("displayName", account.getDisplayName());
            Uri profileUri = account.getPhotoUrl();
            if (profileUri != null) {
                jobj.put("photoUrl", profileUri.toString());
            }
            profileJson = Base64Encoder.encodeString(jobj.toString());
        } catch (JSONException e) {

        }

        return profileJson;
    }

    public void signOut() {
        if (activity == null) {
            return;
        }
        // With no remembered signed-in account there is nothing to sign out of, so the call
        // returns without building a client.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (null == account) {
            return;
        }
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestId().requestProfile().build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
        // The completion is only logged; no ThirdInfo or listener is told about the sign-out.
        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                LogUtils.warn("GoogleLoginService", "google logout --> task:" + task);
            }
        });
    }

    public void signIn() {
        if (activity == null) {
            return;
        }
        // When the Activity is gone or Play services are unavailable, signIn returns without
        // starting sign-in and without reporting anything to ThirdLoginManager.
        if (!isGooglePlayAvailable()) {
            return;
        }
        try {
            LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
            // The id token's client id is read from the LoginInfo country value.
            String clientId = loginInfo.getCountry();
            LogUtils.debug("Google", "client id: " + clientId);
            GoogleSignInOptions signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestId().requestProfile().requestIdToken(clientId).build();

            GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
            activity.startActivityForResult(signInClient.getSignInIntent(), 103);
        } catch (Exception e) {
            // Exceptions while building the client or starting the Activity are only logged; no
            // failure is delivered.
            LogUtils.logThrowable(e);
        }

    }

    public void release() {
        activity = null;
    }

    public boolean isGooglePlayAvailable() {
        if (activity == null) {
            return false;
        }
        // Only ConnectionResult.SUCCESS counts as available; any other status makes signIn stop.
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable
                (activity);
        return statusCode == ConnectionResult.SUCCESS;
    }
}
