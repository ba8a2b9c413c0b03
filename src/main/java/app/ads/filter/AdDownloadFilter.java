package app.ads.filter;

import android.text.TextUtils;

import com.ixnobex.feature.ad.plugin.AdPluginObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the ads that were loaded, and lets a silent download of each app through once: a second
 * silent download of the same app, or one for an ad that was never loaded, is filtered out.
 */
public class AdDownloadFilter {

    public static final AdDownloadFilter instance = new AdDownloadFilter();

    public final Map<String, AdPluginObject> loadedAds = new HashMap<>();
    public final Set<String> downloadedPackages = new HashSet<>();

    public synchronized void addToFilter(AdPluginObject adObject) {
        if (adObject != null) {
            loadedAds.put(adObject.getUniqueId(), adObject);
        }
    }

    public synchronized boolean isFiltered(AdPluginObject adObject) {
        if (adObject == null || !loadedAds.containsKey(adObject.getUniqueId())) {
            return true;
        }
        String packageName = adObject.getApp_bundle();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return !downloadedPackages.add(packageName);
    }
}
