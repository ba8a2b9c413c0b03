/*
 * Stores the signed-in user's profile JSON in the user_info preferences file and hands out a
 * parsed UserProfile from one shared instance. hasProfile checks only that the key exists, while
 * getProfile parses the value and caches it.
 */
package app.album.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mobile.indiapp.biz.album.bean.UserProfile;

public class UserProfileStore {

    /**
     * Parsed once and then cached; saveProfile and clearProfile reset it.
     */
    public UserProfile profile;

    private UserProfileStore() {

    }

    public static UserProfileStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The string is stored unparsed; malformed JSON shows up later, when getProfile hands it to
     * Gson.
     */
    public synchronized void saveProfile(String userInfoString, Context context) {
        // the next getProfile reads the account now signed in
        profile = null;
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pre_key_user", userInfoString);
        androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Returns null when the key is absent or holds an empty string; in the empty case nothing is
     * cached, so each call reads the file again.
     */
    public synchronized UserProfile getProfile(Context context) {
        if (this.profile == null && hasProfile(context)) {
            SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            String userInfo = prefs.getString("pre_key_user", "");
            if (TextUtils.isEmpty(userInfo)) {
                return null;
            }
            this.profile = new Gson().fromJson(userInfo, UserProfile.class);
        }
        return profile;
    }

    /**
     * An empty stored string still counts as a profile here.
     */
    public boolean hasProfile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.contains("pre_key_user");
    }

    /**
     * Removing the key makes hasProfile false, so DraftStore then falls back to the draft_info_0
     * file.
     */
    public void clearProfile(Context context) {
        profile = null;
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pre_key_user");
        androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static class InstanceHolder {
        public static UserProfileStore instance = new UserProfileStore();

        public static UserProfileStore getInstance() {
            return instance;
        }
    }
}
