/*
 * Gathers device and app facts for the client: a persistent random uid, version code and name,
 * country, CPU ABI, memory, charging and call state, and the foreground task. It also builds a
 * slash-separated user agent from several of these plus the bid value from ChannelUtils. The uid,
 * version code and version name are kept in static fields after the first successful lookup and
 * shared by every caller in the process. Stored values go through PrefUtils, and several methods
 * take the application context from AppContextHolder instead of a parameter. getCurrentActivity
 * reaches into ActivityThread's activity records by reflection.
 */
package app.storage.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.ArrayMap;

import app.core2.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class SystemInfo {
    // Cached Data
    public static int cachedVersionCode;
    /**
     * Stays null until getVersionName succeeds, so a failed lookup is retried on the next call.
     */
    public static String cachedVersionName;
    /**
     * Filled by getUid, either from preferences or from a newly generated value, and then kept for
     * the life of the process.
     */
    public static String cachedUid;

    /**
     * Generate a unique UID, then we can know client uniquely
     */
    public static String generateUid(Context context) {
        // Joins "0000", a random 36-char UUID and the current milliseconds, e.g. 4 + 36 + 13
        // digits giving 53 characters. It overwrites any stored "uid".
        String uid = "0000" + UUID.randomUUID().toString()
                + System.currentTimeMillis();
        PrefUtils.putString(context, "uid", uid);
        return uid;
    }

    public static String getCountryCode(Context context) {
        String code = getNetworkCountry(context);

        // Falls back to the default locale's country when the network country is null or empty.
        // Locale.getCountry never returns null, so isIndonesianRegion can call methods on the
        // result.
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }

        return code;
    }

    public static String getCpuAbi() {
        try {
            // On Lollipop and later, the first entry of SUPPORTED_ABIS is the preferred ABI. Any
            // exception, such as one from an empty array, falls back to CPU_ABI.
            if (AndroidUtils.isLollipopOrLater()) {
                return Build.SUPPORTED_ABIS[0];
            } else {
                return Build.CPU_ABI;
            }
        } catch (Exception e) {
            return Build.CPU_ABI;
        }
    }

    public static String getNetworkCountry(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.getNetworkCountryIso();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取用户唯一ID
     */
    public static String getUid(Context context) {
        if (cachedUid != null) {
            return cachedUid;
        }
        cachedUid = PrefUtils.getString(context, "uid");

        // When nothing is stored, a new uid is generated and persisted, so later processes read
        // the same value back.
        if (cachedUid == null) {
            cachedUid = generateUid(context);
        }

        return cachedUid;
    }

    public static int getVersionCode(Context context) {
        // 0 marks the cache as empty. A real version code of 0 is therefore fetched on every call,
        // and a failed lookup returns 0.
        if (cachedVersionCode != 0) {
            return cachedVersionCode;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_CONFIGURATIONS;
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, flags);
            int versionCode = packageInfo.versionCode;
            cachedVersionCode = versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachedVersionCode;
    }

    /**
     * 获取版本号
     */
    public static String getVersionName(Context context) {
        if (cachedVersionName != null) {
            return cachedVersionName;
        }
        String versionName = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_CONFIGURATIONS;
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, flags);
            versionName = packageInfo.versionName;
            cachedVersionName = versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null on failure without caching it.
        return versionName;
    }

    public static boolean isIndonesianRegion(Context context) {
        return getCountryCode(context).equalsIgnoreCase("id");
    }

    public static boolean isLowRamDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // KitKat and later ask the system, and NoSuchMethodError is caught for builds that lack
        // the method. Before Honeycomb every device counts as low-RAM, and the versions in between
        // return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return activityManager.isLowRamDevice();
            } catch (NoSuchMethodError e) {
                return false;
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        return false;
    }

    /**
     * Returns "1" while fewer hours than the stored interval have passed since the
     * first activation, "0" afterwards.
     */
    public static String getNewUserFlag() {
        long currentTime = System.currentTimeMillis();
        long time = PrefUtils.getLong(AppContextHolder.getAppContext(), "KEY_APP_ACTIVATE_TIME", 0L);
        if (time == 0) {
            PrefUtils.putLong(AppContextHolder.getAppContext(), "KEY_APP_ACTIVATE_TIME", currentTime);
            time = currentTime;
        }
        int intInterval = PrefUtils.getInt(AppContextHolder.getAppContext(), "KEY_NEW_USER_INTERVAL", 24);
        // Compares whole hours since the first activation with the interval, which defaults to 24.
        // Activated 25 hours ago: 25 > 24, giving "0". At 24.9 hours the division floors to 24,
        // which is not greater, giving "1". The very first call stores now as the activation time,
        // so elapsed hours are 0 and the result is "1".
        boolean newUser = ((currentTime - time)/3600000L) > intInterval;

        return newUser ? "0" : "1";
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess() {
        PackageManager packageManager = AppContextHolder.getAppContext().getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Reports only whether some activity answers the usage access settings intent, not whether
        // access has been granted.
        return resolveInfos.size() > 0;
    }

    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = clazz.getMethod("currentActivityThread");
            Object activityThread = activityThreadMethod.invoke(null);
            java.lang.reflect.Field mActivities = clazz.getDeclaredField("mActivities");
            mActivities.setAccessible(true);
            Object activityRecords = mActivities.get(activityThread);
            // mActivities is read as an ArrayMap on KitKat and later and as a HashMap before that.
            for (Object activityRecord : AndroidUtils.isKitKatOrLater() ? ((ArrayMap) activityRecords).values() : ((HashMap) activityRecords).values()) {
                java.lang.reflect.Field pausedField = activityRecord.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                // Returns the activity of the first record whose paused flag is false, and the
                // map's order decides which one if several qualify. Returns null when none
                // qualifies or when one of the caught reflection steps fails.
                if (!pausedField.getBoolean(activityRecord)) {
                    java.lang.reflect.Field activityField = activityRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return currentActivity;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getMinSdkVersion(File file) throws IOException, XmlPullParserException {
        // Scans the manifest for the same uses-sdk minSdkVersion as
        // PackageUtils.getManifestMinSdk, returning -1 when it is not found.
        XmlResourceParser parser = getManifestParser(file);
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlResourceParser.START_TAG
                    && parser.getName().equals("uses-sdk")) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if (parser.getAttributeName(i).equals("minSdkVersion"))
                        return parser.getAttributeIntValue(i, -1);
                }
            }
        }
        return -1;
    }

    public static XmlResourceParser getManifestParser(File file) throws IOException {
        Object assetManager = newAssetManager();
        // The cookie is -1 when the reflective addAssetPath call fails.
        int cookie = addAssetPath(file, assetManager);
        AssetManager asset = (AssetManager) assetManager;
        return asset.openXmlResourceParser(cookie, "AndroidManifest.xml");
    }

    public static Object newAssetManager() {
        try {
            Class<?> assetClass = Class.forName("android.content.res.AssetManager");
            Object assetInstance = assetClass.newInstance();
            return assetInstance;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int addAssetPath(File file, Object assetInstance) {
        try {
            Method method = assetInstance.getClass().getMethod(
                    "addAssetPath", String.class);
            return (Integer) method.invoke(assetInstance, file.getAbsolutePath());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getTopPackageName() {
        Context appContext = AppContextHolder.getAppContext();
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for the top task only. An empty list or an exception while
        // reading it gives "".
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (runningTasks == null || runningTasks.size() == 0) {
            return "";
        }
        String packageName = "";
        try {
            ActivityManager.RunningTaskInfo info = runningTasks.get(0);
            packageName = info.topActivity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static void chmodFile(String path){
        try {
            Runtime runtime = Runtime.getRuntime();
            // Mode 666 grants read and write to owner, group and others. The started process is
            // not waited for, and any exception is ignored.
            runtime.exec(new String[]{"chmod", "666", path});
        } catch (Exception e) {
        }
    }

    public static List<String> getAppList(Context context) {
        return ForegroundUtils.getForegroundPackages(context);
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    public static String getTopClassName() {
        Context appContext = AppContextHolder.getAppContext();
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (runningTasks == null || runningTasks.size() == 0) {
            return "";
        }
        String clazzName = "";
        try {
            ActivityManager.RunningTaskInfo info = runningTasks.get(0);
            ComponentName componentInfo = info.topActivity;
            // Logs both the full and the short class name, then returns the full one. Returns ""
            // when there is no task or an error occurs.
            LogUtils.logError("topActivity clazzName= " +
                    componentInfo.getClassName() + " shortClazzName= " +
                    componentInfo.getShortClassName()
            );
            clazzName = componentInfo.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazzName;
    }
    public static String getUserAgent() {
        String resolution = ScreenUtils.getScreenResolution(AppContextHolder.getAppContext());

        // Joins the fields with "/" after the fixed prefix: version code, version name, bid,
        // model, Android release, SDK level and screen resolution. For example, code 12 and name
        // "3.1" produce "/12/3.1/" right after the prefix. An empty bid leaves "//" before the
        // model.
        StringBuilder userAgent = new StringBuilder("ANDROID/NineStoreClient")
                .append("/").append(getVersionCode(AppContextHolder.getAppContext()))
                .append("/").append(getVersionName(AppContextHolder.getAppContext()))
                .append("/").append(ChannelUtils.getBidValue())
                .append("/").append(Build.MODEL)
                .append("/").append(Build.VERSION.RELEASE)
                .append("/").append(Build.VERSION.SDK_INT)
                .append("/").append(resolution);

        return userAgent.toString();
    }


    public static Bundle getIntentBundle(Intent intent){
        Bundle bundle = new Bundle();
        // A null intent yields an empty bundle.
        if (intent == null) return bundle;

        Uri uri = intent.getData();
        if (uri != null) {
            bundle.putParcelable("_uri", uri);
        }

        // Extras are copied after the data URI, so an extra named "_uri" replaces it.
        if (intent.getExtras() != null)
            bundle.putAll(intent.getExtras());

        return bundle;
    }

    /** The app's version name, as the guides keyed per version read it. */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** The system's memory figures now (available, total, low-memory flag, threshold). */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /** Total memory in bytes from /proc/meminfo, 0 when it cannot be read. */
    public static long getTotalMemory() {
        return MemoryUtils.getTotalMemory(null);
    }

    /** True when no call is ringing or going on, as the phone state receiver last saw it. */
    public static boolean isCallIdle(Context context) {
        return !app.update.CallStateManager.getInstance().inCall;
    }

    /** True when the last battery broadcast says the device is charging or full. */
    public static boolean isCharging() {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns its last
        // broadcast without keeping a registration. A null result maps to status -1, which counts
        // as not charging.
        Intent battery = AppContextHolder.getAppContext().registerReceiver(null,
                new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
        return status == android.os.BatteryManager.BATTERY_STATUS_CHARGING
                || status == android.os.BatteryManager.BATTERY_STATUS_FULL;
    }
}
