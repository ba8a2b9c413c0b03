package ad.nativevideo.registry;

import ad.nativevideo.NativeVideoAd;

import java.util.HashMap;
import java.util.Map;

/**
 * The video ads being played, by id, so the full-screen page can take over the player of the ad
 * it was opened for.
 */
public class AdRegistry {
    private static final AdRegistry sInstance = new AdRegistry();

    private final Map<String, NativeVideoAd> ads = new HashMap<>();

    public static AdRegistry getInstance() {
        return sInstance;
    }

    public synchronized void register(String adId, NativeVideoAd ad) {
        if (adId != null && ad != null) {
            ads.put(adId, ad);
        }
    }

    /**
     * Removes the entry only while it still belongs to this ad.
     */
    public synchronized void unregister(String adId, NativeVideoAd ad) {
        if (adId != null && ads.get(adId) == ad) {
            ads.remove(adId);
        }
    }

    public synchronized NativeVideoAd getAd(String adId) {
        return adId == null ? null : ads.get(adId);
    }
}
