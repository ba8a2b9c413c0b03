/*
 * Wraps PackageManager queries for installed packages and for APK files on disk: labels, icons,
 * version codes, source paths, install checks, launching and uninstalling. Archive lookups point
 * the parsed ApplicationInfo's source paths at the APK so that its label and icon can be loaded
 * from that file. Manifest attributes are read through an AssetManager created by reflection,
 * which opens AndroidManifest.xml from the file. getAppIcon and getArchiveIcon share one icon
 * extraction rule, falling back to drawableToBitmap. Failed lookups mostly become null, -1, false,
 * "Unknown" or an empty list, while the manifest readers declare IOException and
 * XmlPullParserException instead.
 */
package app.storage.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import app.core2.ResourceIds;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PackageUtils {

    public static boolean isPlayStoreInstalled(Context context) {
        // Detects the Play Store by its package name, using the null and empty checks of
        // hasPackage.
        return hasPackage(context, "com.android.vending");
    }

    public static Bitmap getAppIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(
                    packageName);
            Bitmap icon = null;
            // A BitmapDrawable's bitmap is returned directly. For a LayerDrawable, the first layer
            // is reused only if it is a bitmap; otherwise the whole drawable is rendered at its
            // intrinsic size. Any exception, including an unknown package, yields null.
            if (drawable instanceof BitmapDrawable) {
                icon = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof LayerDrawable) {
                Drawable bitmapDrawable = ((LayerDrawable) drawable).getDrawable(0);
                if (bitmapDrawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) bitmapDrawable).getBitmap();
                } else {
                    icon = drawableToBitmap(drawable);
                }
            } else {
                icon = drawableToBitmap(drawable);
            }
            return icon;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSourceDir(Context context, String packageName) {
        String dir = null;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                // sourceDir is the path of the installed APK. For a missing package the exception
                // is printed and null is returned.
                dir = packageInfo.applicationInfo.sourceDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    public static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // When the package is not found, applicationInfo stays null and the result is the literal
        // "Unknown" rather than null.
        return (String) (applicationInfo != null ? packageManager
                .getApplicationLabel(applicationInfo) : "Unknown");
    }

    public static PackageInfo getArchivePackageInfo(Context context,
                                                    String apkFilePath) {
        PackageInfo packageInfo = null;
        try {
            // Returns null when the path does not parse as an APK or the call throws.
            packageInfo = context.getPackageManager().getPackageArchiveInfo(
                    apkFilePath, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String getArchiveLabel(Context context, String apkFilePath) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
                    apkFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return null;
            }
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Both source paths are pointed at the APK so that loadLabel can resolve the label
            // resource from that file. A null parse result returns null before this step.
            applicationInfo.sourceDir = apkFilePath;
            applicationInfo.publicSourceDir = apkFilePath;
            return (String) applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getInstalledVersionCode(Context context,
                                              String packageName) {
        // -1 covers three cases: an empty name, a package that is not installed, and a failed
        // lookup. getArchiveVersionCode uses the same -1, so the two results can be compared
        // directly.
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }

        PackageManager manager = context.getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static int getArchiveVersionCode(Context context, String apkPath) {
        PackageManager manager = context.getPackageManager();
        int versionCode = -1;
        try {
            // Returns -1 when the file is missing or is not a parsable APK, and the exception is
            // dropped silently.
            PackageInfo packageInfo = manager.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {

        }
        return versionCode;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Returns false for a null context, an empty name, or a getPackageInfo call that throws
        // for a missing package.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean hasPackage(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage gives null for a package without a launcher entry, and the
        // user then sees a short toast instead.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, ResourceIds.not_open_sys_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void uninstallPackage(Context context, String packageName) {
        // The "package:" URI tells the system uninstall screen which app to offer for removal.
        Uri packageUri = Uri.parse("package:" + packageName);

        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);

        // NEW_TASK is needed when the context is not an Activity, such as an application context.
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(uninstallIntent);
    }

    public static Bitmap getArchiveIcon(Context context, String apkPath) {
        // Returns null early when the path is empty or no file exists there.
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return null;
        }

        Bitmap icon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
                    apkPath, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                // The source paths are patched only on Froyo and later; older versions load the
                // icon with the paths as parsed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    applicationInfo.sourceDir = apkPath;
                    applicationInfo.publicSourceDir = apkPath;
                }

                Drawable drawable = applicationInfo
                        .loadIcon(context.getPackageManager());

                // Uses the same extraction as getAppIcon. Any failure leaves icon null.
                if (drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) drawable).getBitmap();
                } else if (drawable instanceof LayerDrawable) {
                    Drawable bitmapDrawable = ((LayerDrawable) drawable)
                            .getDrawable(0);
                    if (bitmapDrawable instanceof BitmapDrawable) {
                        icon = ((BitmapDrawable) bitmapDrawable).getBitmap();
                    } else {
                        icon = drawableToBitmap(drawable);
                    }
                } else {
                    icon = drawableToBitmap(drawable);
                }

            }
        } catch (Exception e) {

        }
        return icon;
    }

    public static XmlResourceParser openManifestParser(File file) throws IOException {
        Object assetManager = newAssetManagerInstance();
        // addAssetPath returns a cookie that identifies the added APK inside the new AssetManager,
        // and that cookie selects which AndroidManifest.xml is opened. On a reflection failure the
        // cookie is -1.
        int cookie = addArchiveAssetPath(file, assetManager);
        AssetManager asset = (AssetManager) assetManager;
        return asset.openXmlResourceParser(cookie, "AndroidManifest.xml");
    }

    public static String getManifestPackageName(File file) throws IOException, XmlPullParserException {
        XmlResourceParser parser = openManifestParser(file);
        // Walks parser events to the first manifest start tag and returns its package attribute.
        // Returns null if no such tag or attribute appears before the end of the document.
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlResourceParser.START_TAG
                    && parser.getName().equals("manifest")) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if (parser.getAttributeName(i).equals("package"))
                        return parser.getAttributeValue(i);
                }
            }
        }
        return null;
    }

    public static int getManifestMinSdk(File file) throws IOException, XmlPullParserException {
        XmlResourceParser parser = openManifestParser(file);
        // Reads minSdkVersion from the first uses-sdk start tag. Returns -1 when the tag or the
        // attribute is missing.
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

    public static List<String> getInstalledPackageNames(Context context, boolean isContainSys) {
        List<String> list = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            int size = packageInfos.size();
            for(int i=0; i<size; i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                ApplicationInfo info = packageInfo.applicationInfo;
                if(isContainSys) {
                    list.add(info.packageName);
                }else {
                    // For a non-system app, FLAG_SYSTEM & flags is 0, so only non-system apps are
                    // added when isContainSys is false. An exception stops the loop and returns
                    // the names gathered so far.
                    if((ApplicationInfo.FLAG_SYSTEM & info.flags) <= 0) {
                        list.add(info.packageName);
                    }
                }
            }
        } catch (Exception e) {}
        return list;
    }

    public static Object newAssetManagerInstance() {
        try {
            // Creates an AssetManager through its no-argument constructor by reflection. Any
            // failure is printed and null is returned.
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

    public static int addArchiveAssetPath(File file, Object assetInstance) {
        try {
            // addAssetPath is found by reflection and invoked with the file's absolute path. Any
            // reflection failure is printed and -1 is returned.
            Method method = assetInstance.getClass().getMethod("addAssetPath", String.class);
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


    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            try {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Opaque drawables use RGB_565 at two bytes per pixel; all others use ARGB_8888 so
                // that alpha is kept.
                Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
                // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no
                // intrinsic size. createBitmap then throws, and the caught exception leaves the
                // result null.
                bitmap = Bitmap.createBitmap(width, height, config);

                Canvas canvas = new Canvas(bitmap);

                // The bounds match the bitmap, so draw fills it exactly. If draw throws, the
                // partly drawn bitmap is still returned.
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            } catch (Exception e) {

            }
        }
        return bitmap;
    }
}
