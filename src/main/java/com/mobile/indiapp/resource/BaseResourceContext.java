/*
 * Serves resources, assets, theme, package name and a layout inflater from an APK file on disk
 * instead of from the host app. The constructor builds a Resources object over the APK by
 * reflectively adding its path to a fresh AssetManager. It then copies the host theme and layers
 * the APK's application theme on top. The by-name getters resolve identifiers against the APK's
 * own package and return null when a name is not found. Check isLoadSuccess before use, since
 * getResources, getAssets and getTheme all go through mApkResources, which stays null when loading
 * fails.
 */
package com.mobile.indiapp.resource;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;

import app.util2.BitmapUtils;
import app.util2.DisplayUtil;
import app.util2.FileUtils2;
import app.util2.LogUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseResourceContext extends ContextWrapper {

    /**
     * Resources backed by the APK; null when the file is missing or the asset path could not be
     * added.
     */
    public Resources mApkResources;
    /**
     * Package name read from the APK archive; every getIdentifier lookup below uses it as the
     * package.
     */
    public String packageName;
    public Resources.Theme mApkTheme;
    public LayoutInflater mApkLayoutInflater;
    /**
     * True only when the resources, the theme and the archive's package info all loaded without
     * error.
     */
    public boolean isLoadSuccess = false;

    @SuppressWarnings("deprecation")
    public BaseResourceContext(Context base, String apkPath) {
        super(base);
        if (FileUtils2.fileExists(apkPath)) {
            mApkResources = getApkResource(base, apkPath);
            if (mApkResources != null) {

                // load theme
                mApkTheme = mApkResources.newTheme();
                // The host theme is copied first so attributes the APK theme lacks keep host
                // values. applyStyle with force=true then overrides the ones it defines.
                mApkTheme.setTo(base.getTheme());
                try {
                    // getPackageArchiveInfo returns null for an unparsable archive. The
                    // NullPointerException that follows on info.packageName is caught below,
                    // leaving isLoadSuccess false.
                    PackageInfo info = base.getPackageManager().getPackageArchiveInfo(apkPath,
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
                    packageName = info.packageName;
                    // Now fetch theme
                    mApkTheme.applyStyle(info.applicationInfo.theme, true);
                    isLoadSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoadSuccess = false;
                }
            } else {
                isLoadSuccess = false;
            }
        } else {
            isLoadSuccess = false;
        }

    }

    private Resources getApkResource(Context context, String apkFullname) {
        try {
            // A reflectively created AssetManager starts with no asset paths; the APK path must be
            // added before Resources can be built on it.
            AssetManager assetManager = AssetManager.class.newInstance();
            File file = new File(apkFullname);
            if (file.exists()) {
                int res = tryAddAssetPath(assetManager, file);

                // addAssetPath returns a cookie that is 0 on failure, and tryAddAssetPath also
                // returns 0 when reflection fails. Only a positive value yields Resources.
                if (res > 0) {
                    Resources hostResources = context.getResources();
                    // The host's display metrics and configuration are reused so density and
                    // locale qualifiers resolve the same way as in the host app.
                    Resources addonResources = new Resources(assetManager,
                            hostResources.getDisplayMetrics(), hostResources
                                    .getConfiguration());
                    return addonResources;
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * addAssetPath is not public API, so it is looked up and invoked by reflection. Any reflection
     * failure is printed and reported as 0.
     */
    private int tryAddAssetPath(AssetManager assetManager, File file) {
        Method addAssetPathMethod = null;
        int res = 0;
        try {
            addAssetPathMethod = AssetManager.class.getDeclaredMethod(
                    "addAssetPath", String.class);
            addAssetPathMethod.setAccessible(true);
            res = (Integer) addAssetPathMethod.invoke(assetManager, file
                    .getAbsolutePath());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public AssetManager getAssets() {
        // Returns the APK's assets, which requires a successful load.
        return mApkResources.getAssets();
    }

    /**
     * Looks the name up as a "raw" resource. A missing name gives id 0, openRawResource then
     * throws, and the catch returns null.
     */
    public Bitmap getBitmapByName(String name, boolean needOriginal) {
        int id;
        try {
            id = getResources().getIdentifier(name, "raw", getPackageName());
            Bitmap bitmap = null;
            if (!needOriginal) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only width and height into options. The resource is
                // opened again for the real decode because the first stream has been consumed.
                options.inJustDecodeBounds = true;
                Rect rect = new Rect();
                BitmapFactory.decodeStream(getResources().openRawResource(id), rect,
                        options);
                // The sample size is computed from the image bounds against the screen width and
                // height, so the decoded bitmap is scaled down toward screen size.
                int sampleSize = BitmapUtils.calculateInSampleSize(
                        options,
                        DisplayUtil.getScreenWidth(NineAppsApplication
                                .getInstance()),
                        DisplayUtil.getScreenHeight(NineAppsApplication
                                .getInstance()));
                LogUtils.logDebug("sampleSize====================" + sampleSize
                        + "==================");
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving memory at the
                // cost of the alpha channel.
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inPurgeable = true;
                decodeOptions.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeStream(getResources()
                        .openRawResource(id), null, decodeOptions);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScreenDensity = getResources().getDisplayMetrics().densityDpi;
                options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
                // Treats the raw image as 320 dpi and scales it to the device density. Example: on
                // a 480 dpi device a 100 px wide image decodes to 150 px.
                options.inDensity = 320;
                bitmap = BitmapFactory.decodeResourceStream(getResources(),
                        new TypedValue(), getResources().openRawResource(id), new Rect(), options);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public Integer getColorByName(String name) {
        int id = getResources().getIdentifier(name, "color", getPackageName());
        // getIdentifier returns 0 when nothing matches; null lets callers tell "absent" apart from
        // a real color value.
        if (id <= 0) {
            return null;
        }
        return getResources().getColor(id);
    }

    public Float getDimenByName(String name) {
        int id = getResources().getIdentifier(name, "dimen", getPackageName());
        if (id <= 0) {
            return null;
        }
        return getResources().getDimension(id);
    }

    public Integer getDimenPixelSizeByName(String name) {
        int id = getResources().getIdentifier(name, "dimen", getPackageName());
        if (id <= 0) {
            return null;
        }
        return getResources().getDimensionPixelSize(id);
    }

    public Drawable getDrawableByName(String name) {
        int id = getResources().getIdentifier(name, "drawable", getPackageName());
        if (id == 0) {
            return null;
        }
        return getResources().getDrawable(id);
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public Resources getResources() {
        return mApkResources;
    }

    public String getStringByName(String name) {
        int id = getResources().getIdentifier(name, "string", getPackageName());
        if (id == 0) {
            return null;
        }
        return getResources().getString(id);
    }

    @Override
    public Object getSystemService(String name) {
        // The inflater is built once through the hidden PolicyManager.makeNewLayoutInflater, bound
        // to this context so inflated views resolve the APK's resources. If the reflection fails,
        // the base context's inflater from super is returned instead.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mApkLayoutInflater == null) {
                try {
                    Class<?> policyManagerClazz = Class
                            .forName("com.android.internal.policy.PolicyManager");
                    Method m = policyManagerClazz.getMethod(
                            "makeNewLayoutInflater", Context.class);
                    mApkLayoutInflater = (LayoutInflater) m.invoke(null,
                            this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (mApkLayoutInflater != null) {
                return mApkLayoutInflater;
            }
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        // Lazily creates a blank theme from the APK resources when the constructor set none; this
        // also requires mApkResources to be non-null.
        if (mApkTheme != null) {
            return mApkTheme;
        } else {
            mApkTheme = mApkResources.newTheme();
            return mApkTheme;
        }
    }
}
