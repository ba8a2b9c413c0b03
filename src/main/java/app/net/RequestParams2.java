/*
 * Builds the query parameters and URLs sent with API requests. getBaseParams merges app, channel
 * and user flags from getCommonParams with NetworkManager's headers; buildUrl appends a path to a
 * host and encodes these plus any caller params, and buildEncryptedUrl first adds body-related
 * flags. addPartnerParams and addSignedParams return full parameter maps with a partner id and
 * version, the latter also signed. The mcc value is read from a file once, when the class loads.
 */
package app.net;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.net.host.HostConfig;
import app.sdk.setup.ActivationHelper;
import app.sp.hook.CpuAbi;
import app.storage.prefs.SystemInfo;
import app.update.ChannelManager;
import app.util2.AdIdUtil;
import app.util2.AppChannelUtils;
import app.util2.ChannelUtils;
import app.util2.Hashes;
import app.util2.PrefsStore;
import app.util2.UrlBuilder;

import com.ixnobex.feature.network.NetworkManager;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class RequestParams2 {

    /**
     * Filled lazily by getGzipHeaders and shared by every caller.
     */
    public static Map<String, String> cachedHeaders;
    /**
     * Read once at class load; null when the file is missing or unreadable.
     */
    public static final String MCC = readMccFromFile();

    public static String readMccFromFile() {
        String mcc = null;
        FileInputStream s = null;
        try {
            // The file sits at the root of external storage.
            File file = new File(Environment.getExternalStorageDirectory(), "//mcc.txt");
            s = new FileInputStream(file);
            int len = 0;
            byte[] data = new byte[512];
            StringBuilder content = new StringBuilder();
            // Reads in 512-byte chunks, decoding each with the platform charset.
            while ((len = s.read(data)) > 0) {
                content.append(new String(data, 0, len));
            }
            mcc = content.toString();
            // Newlines are removed, so "404\n" becomes "404".
            mcc = mcc.replace("\n", "");
        } catch (Exception e) {
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
        return mcc;
    }

    /**
     * Null or empty counts as short; more than 1000 characters is long.
     */
    public static boolean isLongContent(String content) {
        if(TextUtils.isEmpty(content)) return false;
        return content.length() > 1000;
    }

    public static Map<String, String> getGzipHeaders() {
        if (null == cachedHeaders || cachedHeaders.isEmpty()) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept-Encoding", "gzip");
            cachedHeaders = headers;
        }
        return cachedHeaders;
    }

    /**
     * Built fresh on each call, so values reflect the current channel, network type and adult
     * setting.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("platformId", "1");
        headers.put("app", ChannelUtils.getBid());
        headers.put("um_ch", ChannelUtils.getChannelValue());
        headers.put("versionName", String.valueOf(SystemInfo.getVersionName(NineAppsApplication.getInstance())));
        headers.put("versionCode", String.valueOf(SystemInfo.getVersionCode(NineAppsApplication.getInstance())));
        headers.put("gp", AppChannelUtils.isGpUser(NineAppsApplication.getInstance()) ? "1" : "0");
        headers.put("mcc", MCC);
        headers.put("langCode", Locale.getDefault().getLanguage());
        headers.put("v", "2");
        headers.put("newUser", SystemInfo.getNewUserFlag());
        headers.put("netWorkType", ChannelManager.getInstance().getChannel());
        headers.put("utdid", ActivationHelper.getDid());
        headers.put("isAdult", String.valueOf(PrefsStore.getInt(NineAppsApplication.getInstance(), "KEY_ADULT", 0)));
        headers.put("appPackageName", NineAppsApplication.getInstance().getPackageName());
        headers.put("cpu", CpuAbi.instance.getCpuAbi());
        // The s_xapk flag is sent only on Android 5.0 (API 21) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headers.put("s_xapk", "1");
        }
        headers.put("h5", "1");
        return headers;
    }

    public static Map<String, String> getDeviceParams() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("adid", AdIdUtil.getAdId());
        headers.put("os_version", Build.VERSION.RELEASE);
        headers.put("brand", Build.BRAND);
        headers.put("model", Build.MODEL);
        headers.put("pf", "Android");

        // The http.agent property may be absent, giving a null ua value.
        String ua = System.getProperty("http.agent");
        headers.put("ua", ua);
        headers.put("tz", TimeZone.getDefault().getID());
        return headers;
    }

    /**
     * An empty host falls back to the API host. Caller params override base params of the same
     * name, so passing langCode replaces the device language.
     */
    public static String buildUrl(String baseUrlHost, String path, Map<String, String> customParams) {
        String baseUrl = TextUtils.isEmpty(baseUrlHost) ? HostConfig.getApiHost() + path : baseUrlHost + path;
        Map<String, String> params = new HashMap<String, String>(getBaseParams());
        if (null != customParams) {
            params.putAll(customParams);
        }
        String url = UrlBuilder.build(baseUrl, params);
        return url;
    }

    public static Map<String, String> addPartnerParams(Map<String, String> params) {
        Map<String, String> allParams = new HashMap<String, String>(getBaseParams());
        if (null != params) {
            allParams.putAll(params);
        }


        // Set after the caller's params, so they can't override partner or ver.
        allParams.put("partner", "YOUR_SECOND_PARTNER_ID");
        allParams.put("ver", String.valueOf(SystemInfo.getVersionName(NineAppsApplication.getInstance())));
        return allParams;
    }

    public static String buildEncryptedUrl(String baseUrlHost, String path, Map<String, String> customParams,
                                           boolean gzip, boolean encrypted, String encryptType,
                                           String postMd5, String loggerName) {
        // When a map is given, the flags are added into that map itself.
        if (null == customParams) {
            customParams = new HashMap<String, String>();
        }

        // gzip=2 marks a compressed body, gzip=0 a plain one.
        if (gzip) {
            customParams.put("gzip", "2");
        } else {
            customParams.put("gzip", "0");
        }

        if (encrypted) {
            customParams.put("encryptType", encryptType);
        }

        if (!TextUtils.isEmpty(postMd5)) {
            customParams.put("postMd5", postMd5);
        }

        if (!TextUtils.isEmpty(loggerName)) {
            customParams.put("loggerName", loggerName);
        }

        return buildUrl(baseUrlHost, path, customParams);
    }

    /**
     * NetworkManager's headers override common params with the same key.
     */
    public static Map<String, String> getBaseParams() {
        Map<String, String> baseParams = new HashMap<String, String>(RequestParams2.getCommonParams());
        baseParams.putAll(NetworkManager.getHeaders());

        return baseParams;
    }

    public static Map<String, String> addSignedParams(Map<String, String> params) {
        Map<String, String> allParams = new HashMap<String, String>(getBaseParams());

        if (null != params) {
            allParams.putAll(params);
        }

        allParams.put("partner", "YOUR_PARTNER_ID");
        allParams.put("ver", String.valueOf(SystemInfo.getVersionName(NineAppsApplication.getInstance())));
        // The sign string is built after partner and ver are added, so they are covered; signx
        // itself is added afterwards and is not.
        String signx = Hashes.buildSignString(allParams);
        allParams.put("signx", Hashes.md5Hex(signx.getBytes()));
        return allParams;
    }
}
