package app.sdk.setup;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.UUID;

import statlib.client.core.event.factory.EventFactory;

/**
 * The install's activation: on the first start the app gets its device id (did / utdid), an
 * activation id and time, kept in PrefsStore with the channel it was activated with. The activation is reported once, when
 * the first screen of that start opens (deactivate).
 */
public final class ActivationHelper {

    private static final String KEY_DID = "activation_did";
    private static final String KEY_ID = "activation_id";
    private static final String KEY_TIME = "activation_time";
    private static final String KEY_CODE = "activation_code";
    private static final String KEY_REPORTED = "activation_reported";

    /** The ids the request headers and reports carry. */
    public static final class ActivationService {
        public String getUtdid() {
            return getDid();
        }

        public String getClientId() {
            return getDid();
        }

        /** The system's id of this device and user, else the did. */
        public String getDeviceId() {
            Context context = NineAppsApplication.getContext();
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(id) ? getDid() : id;
        }
    }

    public static final class ActivationDataReader {
        public String getDid() {
            return ActivationHelper.getDid();
        }

        public long getActivationTime() {
            return ActivationHelper.getActivationTime();
        }
    }

    private static final ActivationService service = new ActivationService();
    private static final ActivationDataReader reader = new ActivationDataReader();

    private static Context context() {
        return NineAppsApplication.getContext();
    }

    /**
     * On the first start: stores the did, activation id and time.
     */
    public static synchronized void activate() {
        Context context = context();
        getDid();
        if (PrefsStore.getLong(context, KEY_TIME, 0L) == 0L) {
            PrefsStore.putString(context, KEY_ID, UUID.randomUUID().toString());
            PrefsStore.putLong(context, KEY_TIME, System.currentTimeMillis());
        }
    }

    /**
     * The first screen is up: the activation is reported, once per install.
     */
    public static synchronized void deactivate() {
        Context context = context();
        if (PrefsStore.getLong(context, KEY_TIME, 0L) == 0L || PrefsStore.getBoolean(context, KEY_REPORTED, false)) {
            return;
        }
        EventFactory.create("activation")
                .put("did", getDid())
                .put("activation_id", getActivationId())
                .put("chn", getActivationCode())
                .put("time", getActivationTime())
                .send();
        PrefsStore.putBoolean(context, KEY_REPORTED, true);
    }

    public static synchronized String getDid() {
        Context context = context();
        String did = PrefsStore.getString(context, KEY_DID, null);
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString().replace("-", "");
            PrefsStore.putString(context, KEY_DID, did);
        }
        return did;
    }

    public static String getActivationId() {
        return PrefsStore.getString(context(), KEY_ID, "");
    }

    /**
     * The channel (bid) the app was activated with: the first one ChannelUtils stored
     * ("bidValue" of the default preferences) once activated; "" until there is one.
     */
    public static synchronized String getActivationCode() {
        Context context = context();
        String code = PrefsStore.getString(context, KEY_CODE, "");
        if (TextUtils.isEmpty(code) && getActivationTime() != 0L) {
            code = PreferenceManager.getDefaultSharedPreferences(context).getString("bidValue", "");
            if (!TextUtils.isEmpty(code)) {
                PrefsStore.putString(context, KEY_CODE, code);
            }
        }
        return code == null ? "" : code;
    }

    public static long getActivationTime() {
        return PrefsStore.getLong(context(), KEY_TIME, 0L);
    }

    public static ActivationService getActivationService() {
        return service;
    }

    public static ActivationDataReader getActivationDataReader() {
        return reader;
    }
}
