/*
 * Loads the uninstall native library when the class is initialized and, on older devices, starts a
 * native watcher whose process id is kept in preferences. startUninstallWatcher runs only on SDK
 * levels below JELLY_BEAN_MR1, after the library has loaded, and on a known ABI that is not
 * arm64-v8 or x86. It kills any process id stored from an earlier start, then passes the app data
 * path, host, port 80 and a request path built by buildStatParams to native init. Last, it stores
 * getPid's result so the next start can kill that process first. Any Exception along the way is
 * caught and printed.
 */
package com.mobile.indiapp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.getkeepsafe.relinker.ReLinker;

import app.mobile.core.stat.LogStub;
import app.net.host.HostConfig;
import app.sdk.setup.ActivationHelper;
import app.storage.prefs.SystemInfo;
import app.update.ChannelManager;
import app.util2.AppChannelUtils;
import app.util2.ChannelUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class UninstallSelf {

    /**
     * Set only by the success callback, so a watcher start made before that point returns without
     * doing anything.
     */
    public static boolean uninstallLibLoaded = false;

    static {
        ReLinker.loadLibrary(NineAppsApplication.getContext(), "uninstall", new ReLinker.LoadListener() {
            @Override
            public void failure(Throwable t) {
                LogStub.uploadFailurePair("uninstall", t.getMessage());
            }

            @Override
            public void success() {
                uninstallLibLoaded = true;
                LogStub.uploadSuccess("uninstall");
            }
        });
    }

    /**
     * Builds key=value pairs joined by backticks, such as "logtype=20002`platformId=1`app=...".
     * The result always ends with an empty "time=" field. Only osver, ua and lang are URL-encoded,
     * each falling back to "0" if UTF-8 is unsupported; every other value is appended as it comes.
     */
    public static String buildStatParams(Context context, String logType) {
        StringBuilder sb = new StringBuilder();
        sb.append("logtype=").append(logType);
        sb.append("`platformId=").append("1");
        sb.append("`app=").append(ChannelUtils.getBid());
        sb.append("`ch_code=").append(AppChannelUtils.getAppNature(context));
        sb.append("`ver=").append(SystemInfo.getVersionName(context));
        sb.append("`versionCode=").append(SystemInfo.getVersionCode(NineAppsApplication.getContext()));
        sb.append("`sid=").append(SystemInfo.getUid(context));
        sb.append("`localid=").append(SystemInfo.getPackageName(context));
        sb.append("`utdid=").append(ActivationHelper.getActivationService().getUtdid());
        sb.append("`osver=");
        try {
            sb.append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append("0");
        }
        sb.append("`net=").append(ChannelManager.getInstance().getChannel());
        sb.append("`ua=");
        try {
            sb.append(URLEncoder.encode(Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append("0");
        }

        sb.append("`lang=");
        try {
            sb.append(URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append("0");
        }
        sb.append("`time=");
        return sb.toString();
    }

    public static void startUninstallWatcher() {
        try {
            // Returns for API 17 and above, so the watcher only starts on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return;
            }

            if (!uninstallLibLoaded) {
                return;
            }

            String abi = SystemInfo.getCpuAbi();
            // Any empty ABI, or one containing arm64-v8 or x86, skips the watcher. An ABI such as
            // armeabi-v7a continues.
            if (TextUtils.isEmpty(abi) || abi.contains("arm64-v8") || abi.contains("x86")) {
                return;
            }

            // Stop a watcher process left from an earlier start
            int uninstallPid = PrefsStore.getInt(NineAppsApplication.getContext(), "key_uninstall_pid", 0);
            // 0 is the default for a missing key, so killPid runs only when an earlier start
            // stored a positive pid.
            if (uninstallPid > 0) {
                killPid(uninstallPid);
            }

            // Built from the package name with no leading slash.
            String dataPath = "data/data/" + NineAppsApplication.getContext().getPackageName();
            String curHost = HostConfig.getApiHost();
            String webHost = curHost;

            if (curHost.startsWith("http://")) {
                webHost = curHost.replaceFirst("http://", "");
            }
            int port = 80;
            // The request path carries t=uninstall and, in p, the stat parameters with log type
            // 20002.
            String extra = "/client.log?t=uninstall&p=" + buildStatParams(NineAppsApplication.getContext(), "20002");
            init(dataPath, webHost, port, extra, "", Build.VERSION.SDK_INT);
            // Stored so the next call can stop this process before starting a new one.
            int pid = getPid();
            PrefsStore.putInt(NineAppsApplication.getContext(), "key_uninstall_pid", pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native String init(String path, String host, int port, String extra, String debugUrl, int sdkVer);

    public static native int getPid();

    public static native int killPid(int pid);
}
