package app.social;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.gamefun.apk2v.R;

/**
 * Starts the Facebook SDK with this app's Facebook app id.
 */
public class FacebookSetup {

    public static boolean isInitialized() {
        return FacebookSdk.isInitialized();
    }

    public static void init(Context context) {
        FacebookSdk.setApplicationId(context.getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(context, null);
    }
}
