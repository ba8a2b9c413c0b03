package app.util2;

import android.content.Context;

import com.mobile.indiapp.common.NineAppsApplication;

import java.lang.reflect.Method;

/**
 * The device's advertising id (gaid). init() reads it once in the background from Google Play
 * services when the device has them, and keeps it; until then, or without them, it is "".
 */
public class AdIdUtil {

    private static volatile String adId;

    public static void init() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String id = readAdvertisingId(NineAppsApplication.getContext());
                if (id != null && id.length() > 0) {
                    adId = id;
                    PrefsStore.putString(NineAppsApplication.getContext(), "key_gaid", id);
                }
            }
        }, "AdIdUtil");
        thread.setDaemon(true);
        thread.start();
    }

    public static String getAdId() {
        if (adId == null) {
            adId = PrefsStore.getString(NineAppsApplication.getContext(), "key_gaid", "");
        }
        return adId;
    }

    public static String getGaid() {
        return getAdId();
    }

    private static String readAdvertisingId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            return info == null ? null : (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            return null;
        }
    }
}
