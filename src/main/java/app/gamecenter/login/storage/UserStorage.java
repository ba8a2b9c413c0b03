package app.gamecenter.login.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsanex.login.model.GameCenterUser;
import com.google.gson.Gson;
import com.mobile.indiapp.common.NineAppsApplication;

/**
 * Keeps the signed-in GameCenterUser as JSON in the app's preferences, so a session outlives the
 * process, and the last country list the account server gave (JSON), for when it can't be reached.
 */
public class UserStorage {

    private static final String PREFS = "game_center_user";
    private static final String KEY_USER = "user_json";
    private static final String KEY_LIST = "country_list_json";

    private static SharedPreferences prefs() {
        return NineAppsApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(GameCenterUser user) {
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void saveJson(String json) {
        prefs().edit().putString(KEY_LIST, json).apply();
    }

    public static String loadJson() {
        return prefs().getString(KEY_LIST, null);
    }

    public static GameCenterUser load() {
        String json = prefs().getString(KEY_USER, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, GameCenterUser.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void clear() {
        prefs().edit().remove(KEY_USER).apply();
    }
}
