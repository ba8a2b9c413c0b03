/*
 * Resolves two identifiers, a bid and a channel, and caches each in the default shared preferences
 * so the asset or cross-package lookup runs only until a value has been stored. Each getter checks
 * its stored key first and then reads the first line of a bundled asset. The channel can also fall
 * back to a value read from another installed package's preferences.
 */
package app.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.core2.AppContextHolder;

import app.util2.FileUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelUtils {

    public static String getBidValue() {
        String bid = getStoredPref(AppContextHolder.getAppContext(), "bidValue");
        if (bid != null) {
            return bid;
        }

        // Only the first line of bid.txt is used. A null or empty result is not stored, so the
        // asset is read again on every later call until it yields a value.
        bid = readAssetLine(AppContextHolder.getAppContext(), "bid.txt");

        if (TextUtils.isEmpty(bid)) {
            return "";
        }
        putStoredPref(AppContextHolder.getAppContext(), "bidValue", bid);
        return bid;
    }

    /**
     * Channel value comes from the stored preference, then from mch.txt,
     * then from the publisher id of com.uc.appjunction.
     */
    public static String getChannelValue() {
        String ch = getStoredPref(AppContextHolder.getAppContext(), "chValue");
        if (ch != null) {
            return ch;
        }

        String mch = readAssetLine(AppContextHolder.getAppContext(), "mch.txt");
        // The line must start with "$ch", and the value is everything after the first "=", so
        // "$ch=abc" gives "abc". With no "=", indexOf returns -1 and substring(0) keeps the whole
        // line, e.g. "$chabc".
        if (!TextUtils.isEmpty(mch) && mch.startsWith("$ch")) {
            String value = mch.substring(mch.indexOf("=") + 1, mch.length());
            putStoredPref(AppContextHolder.getAppContext(), "chValue", value);
            return value;
        }

        // This result is stored even when it is "". Because getStoredPref gives null only for a
        // missing key, later calls then return that stored "" without looking again.
        ch = getUcPublisherId(AppContextHolder.getAppContext());
        putStoredPref(AppContextHolder.getAppContext(), "chValue", ch);
        return ch;
    }

    public static String getStoredPref(Context context, String key) {
        SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(key, null);
    }

    public static void putStoredPref(Context context, String key, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        // commit writes synchronously before returning, and its boolean result is ignored.
        edit.commit();
    }

    public static String readAssetLine(Context context, String name) {
        if (context == null) {
            return null;
        }

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String line = null;

        AssetManager manager = context.getAssets();
        try {
            inputStream = manager.open(name);
            inputStreamReader = new InputStreamReader(inputStream);
            // At most the first line is read, through a 64-char buffer. An asset that cannot be
            // opened leaves line null after the stack trace is printed.
            bufferedReader = new BufferedReader(inputStreamReader, 64);
            line = bufferedReader.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The reader chain is closed from outer to inner in the finally block, so each stream
            // is released whether or not reading failed.
            FileUtils2.closeQuietly(bufferedReader);
            FileUtils2.closeQuietly(inputStreamReader);
            FileUtils2.closeQuietly(inputStream);
        }

        return line;
    }

    public static String getUcPublisherId(Context context) {
        Context ucContext = null;
        try {
            // CONTEXT_IGNORE_SECURITY is what allows another package's context to be created here.
            // If that package is not installed, the exception is printed and pub stays "".
            ucContext = context.createPackageContext("com.uc.appjunction",
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String pub = "";
        if (ucContext != null) {
            pub = ucContext.getSharedPreferences("9apps", Context.MODE_PRIVATE).getString("pub", "");
        }

        return pub;
    }
}
