package app.util2;

import android.content.pm.PackageInfo;

import androidx.collection.ArrayMap;

import app.stat2.StatisticsManager;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.HomeDataItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Swaps apps the user already has in a list for the apps the server sent to replace them
 * (UpdateManager.getReplaceApps), as the personalized lists do: an app is replaced only when it is
 * installed and has no pending update. The replaced packages can be reported ("151_0_0_0_{page}").
 */
public class AppReplacer {

    /**
     * The app lists of the home items (their specials). Returns whether any app was replaced.
     */
    public static boolean replaceInHomeData(List<HomeDataItem> items, boolean report, String page) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        StringBuilder replaced = new StringBuilder();
        for (HomeDataItem item : items) {
            if (item != null && item.special != null) {
                replace(item.special.getApps(), replaced);
            }
        }
        return finish(replaced, report, page);
    }

    public static boolean replaceWithCachedApps(List<AppDetails> apps, boolean report, String page) {
        StringBuilder replaced = new StringBuilder();
        replace(apps, replaced);
        return finish(replaced, report, page);
    }

    private static void replace(List<AppDetails> apps, StringBuilder replaced) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        Map<String, AppDetails> replaceApps = UpdateManager.getInstance().getReplaceApps();
        if (replaceApps == null || replaceApps.isEmpty()) {
            return;
        }
        ArrayMap<String, PackageInfo> installed = PackageManagerHelper.getInstance().getInstalledPackages();
        Set<String> updates = UpdateManager.getInstance().getUpdateApps().keySet();
        for (int i = 0; i < apps.size(); i++) {
            AppDetails app = apps.get(i);
            String pkg = app == null ? null : app.getPackageName();
            if (pkg == null || !installed.containsKey(pkg) || updates.contains(pkg)) {
                continue;
            }
            AppDetails replacement = replaceApps.get(pkg);
            if (replacement != null) {
                apps.set(i, replacement);
                replaced.append(pkg).append(',');
            }
        }
    }

    private static boolean finish(StringBuilder replaced, boolean report, String page) {
        if (replaced.length() == 0) {
            return false;
        }
        if (report) {
            Map<String, String> params = new HashMap<>();
            params.put("replaceApps", replaced.substring(0, replaced.length() - 1));
            StatisticsManager.getInstance().reportEventWithParams("10010", "151_0_0_0_" + page, null, params);
        }
        return true;
    }
}
