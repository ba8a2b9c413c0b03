/*
 * Keeps a map from package name to expected APK signature string and checks a given signature
 * against it. A built-in table fills the static map on first load, then entries from a JSON list
 * kept in preferences are merged over it, so a stored entry with the same package name replaces
 * the built-in one. getPackageSignature reads a package's current signature, which callers can
 * pass to checkSignature.
 */
package app.installer;

import android.text.TextUtils;

import app.core2.AppPrefKeys;
import app.storage.prefs.PrefUtils;
import app.util2.ListUtils;
import app.util2.PackageSignatureUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.InstallerWhiteListItem;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.List;

public class InstallerWhiteList {
    /**
     * Created lazily by getInstance; constructing it loads the signatures as a side effect.
     */
    public static InstallerWhiteList instance ;
    public static HashMap<String, String> signatures;

    public InstallerWhiteList() {
        init();
    }

    public static InstallerWhiteList getInstance() {
        if (instance == null) {
            synchronized (InstallerWhiteList.class) {
                if (instance == null) {
                    instance = new InstallerWhiteList();
                }
            }
        }
        return instance;
    }

    public void init() {
        loadSignatures();
    }

    // 内置白名单，再合并本地保存的白名单配置
    public void loadSignatures() {
        // The built-in table is added only while the static map does not exist, but the stored
        // list is merged again on every call.
        if (signatures == null) {
            signatures = new HashMap<String, String>();
            signatures.put("com.mobile.indiapp", "4067d0eca511b41d17767aa24e30f671");
            signatures.put("com.uc.sticker", "4067d0eca511b41d17767aa24e30f671");
            signatures.put("com.nemo.vidmate", "18a469d5124057754188d669ea2ea941");
            signatures.put("com.uc.browser.en", "f7c81df3ba970e4b4b661db3169b09f2");
            signatures.put("com.UCMobile.intl", "51a5eb6e85033f42271535aad119a2f4");
            signatures.put("com.uc.iflow", "e600ec04b1c20ee84d830ed14af7cbfc");
            signatures.put("com.ali.babasecurity.privacyknight", "ee43c43dfd14e668188e2561178fb3f2");
            signatures.put("com.facebook.lite", "3fad024f2dcbe3ee693c96f350f8e376");
            signatures.put("com.infreewifi.cct","339b464f54e1aa211b968bfda89a70e5");
        }
        String installWhiteListJson = PrefUtils.getString(NineAppsApplication.getContext(), AppPrefKeys.installWhiteList);
        if (!TextUtils.isEmpty(installWhiteListJson)) {
            List<InstallerWhiteListItem> whiteListItems = new Gson().fromJson(installWhiteListJson, new TypeToken<List<InstallerWhiteListItem>>() {
            }.getType());
            // A stored value that parses to an empty list leaves the map as it is.
            if (ListUtils.isListEmpty(whiteListItems)) {
                return;
            }
            for (InstallerWhiteListItem item : whiteListItems) {
                signatures.put(item.packageName, item.apkSignature);
            }
        }
    }

    public String getPackageSignature(String packageName) {
        String curSignature = "";
        try {
            curSignature = PackageSignatureUtils.getApkSignature(NineAppsApplication.getContext(), packageName);
        } catch (Exception e) {
            // Any exception leaves the result as the empty string, which checkSignature then
            // rejects.
            e.printStackTrace();
        }
        return curSignature;
    }

    /**
     * Matches only when both arguments are non-empty, the package has a non-empty whitelist entry,
     * and that entry equals the signature exactly, case included.
     */
    public boolean checkSignature(String packageName, String signature) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(signature)) {
            return false;
        }
        String whiteListSig = signatures.get(packageName);
        if (!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(whiteListSig)) {
            if (whiteListSig.equals(signature)) {
                return true;
            }
        }
        return false;
    }


}
