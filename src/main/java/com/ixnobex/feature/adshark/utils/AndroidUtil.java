/*
 * Static helpers for package, device, network and intent queries, plus a user-agent string cached
 * in the volatile sUserAgent. Many methods catch failures and return a fixed fallback, such as 0,
 * -1, null, false, an empty string or, for the network check, true. The user-agent methods work
 * together: getUserAgent fills and escapes the cache, and getUserAgentThreadSafely decides whether
 * to fill it now or post that work to the main thread through sHandler.
 */
package com.ixnobex.feature.adshark.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.List;

public class AndroidUtil {

    /**
     * A null filter is replaced by a new one, so add(null, A, B) returns a fresh filter holding
     * both actions.
     */
    public static IntentFilter add(IntentFilter filter, String... actions) {
        if (filter == null) {
            filter = new IntentFilter();
        }
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Returns true at the first path that exists; an empty array, or any exception such as one
     * from a null array, gives false.
     */
    public static boolean existOneFileIn(String[] appKeys) {
        try {
            for (String key : appKeys) {
                File file = new File(key);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getFirstInstallTime(Context context) {
        try {
            long time = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Gives null when no installer is recorded or the lookup throws.
     */
    public static String getInstaller(Context context) {
        String installer = null;

        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installer == null) {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return installer;
    }

    public static long getLastUpdateTime(Context context) {
        try {
            long time = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getPackageName(Context context) {
        try {
            String name = context.getPackageName();
            return name;
        } catch (Exception ex) {
            return "";
        }
    }

    @SuppressLint("NewApi")
    public static void getScreenSize(Context ctx, Point p) {
        // Older releases read the resources' DisplayMetrics; from ICE_CREAM_SANDWICH on, the
        // default Display writes the size into p.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            p.set(metrics.widthPixels, metrics.heightPixels);
        } else {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();

            d.getSize(p);
        }
    }

    /**
     * Volatile so a value written on the main thread is seen by threads calling
     * getUserAgentThreadSafely.
     */
    public static volatile String sUserAgent;
    public static String getUserAgent(Context ctx) {
        if (null == sUserAgent) {
            try {
                // Below JELLY_BEAN_MR1 a throwaway WebView is built only to read its agent string;
                // if either path throws, the http.agent system property is used.
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                    sUserAgent = new WebView(ctx).getSettings().getUserAgentString();
                }
                else {
                    sUserAgent = WebSettings.getDefaultUserAgent(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sUserAgent = System.getProperty("http.agent");
            }
        }

        StringBuffer sb = new StringBuffer();
        int length = sUserAgent.length();
        for (int i = 0; i < length; i++)
        {
            char ch = sUserAgent.charAt(i);
            // 非可打印ASCII字符转义为 \\uXXXX
            if ( ch > 31 && ch < 127)
            {
                sb.append(ch);
            }
            else
            {
                sb.append(String.format( "\\u%04x", Integer.valueOf( ch )));
            }
        }
        sUserAgent  = sb.toString();

        return sUserAgent;
    }

    public static boolean isCurrentMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Applies the same escaping as getUserAgent to a local string and never reads or writes
     * sUserAgent.
     */
    public static String getUserAgentInThread() {
        StringBuffer sb = new StringBuffer();
        String userAgent = "";
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char ch = userAgent.charAt(i);
            // 非可打印ASCII字符转义为 \\uXXXX
            if (ch > 31 && ch < 127) {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", Integer.valueOf(ch)));
            }
        }
        return sb.toString();
    }

    public static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * If the cache is empty and this is not the main thread, the fill is posted to the main thread
     * and this call returns getUserAgentInThread's result at once, without waiting. Calls made
     * after the posted task has run get the cached value.
     */
    public static String getUserAgentThreadSafely(final Context ctx) throws RuntimeException{
        if (null == sUserAgent) {
            if (isCurrentMainThread()) {
                return getUserAgent(ctx);
            } else {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getUserAgent(ctx);
                    }
                });

                return getUserAgentInThread();
            }
        }

        return sUserAgent;
    }

    /**
     * -1 means the package was not found.
     */
    public static int getVersionCode(Context context) {
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static int getVersionCode(Context context, String packageName) {
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Any failure, including a missing package, gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            installed = (null != context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_META_DATA));

        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * launchApp uses this to start only intents that at least one activity can take.
     */
    public static boolean isExistIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_ALL);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts connecting as available; if the check itself throws, it returns true, so callers go
     * ahead as if online.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
