/*
 * Configures the app's Glide instance. The memory cache and bitmap pool are sized by
 * MemorySizeCalculator, the disk cache uses the app's internal cache, and default requests decode
 * as RGB_565 and cache everything on disk. registerComponents adds loaders and decoders that turn
 * the app's thumbnail, app-icon, icon-URL and icon models, and plain strings, into bitmaps or
 * input streams. On pre-M Huawei, Honor and Samsung devices, DeviceCompatMonitorFactory replaces
 * Glide's connectivity monitor.
 */
package com.mobile.indiapp.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import app.image.transform.AppIconModels;
import app.image.transform.IconModels;
import app.image.transform.IconUrlLoader;
import app.image.transform.IconUrlModel;
import app.image.transform.StringBitmapDecoder;
import app.image.transform.ThumbnailDecoder;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

@GlideModule
public class CustomGlideMoudle extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator.Builder memoryCalcBuilder = new MemorySizeCalculator.Builder(context);
        // The memory cache is sized to hold this many screens of pixels: two above KitKat, and one
        // on KitKat and below.
        memoryCalcBuilder.setMemoryCacheScreens(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? 2.0f : 1.0f);
        MemorySizeCalculator calculator = memoryCalcBuilder.build();

        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));

        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves bitmap memory but
        // has no alpha. ALL keeps both the fetched data and the transformed results on disk.
        builder.setDefaultRequestOptions(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL));
        // On other devices Glide keeps its own monitor, which restarts failed requests when
        // connectivity returns.
        if (DeviceCompatMonitorFactory.needsLegacyMonitor()) {
            builder.setConnectivityMonitorFactory(new DeviceCompatMonitorFactory());
        }

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places these after Glide's built-in components, so built-in handlers for the same
        // types are tried first.
        registry.append(Bitmap.class, new BitmapEncoder());
        registry.append(ThumbnailDecoder.ThumbnailModel.class, Bitmap.class, new ThumbnailDecoder.Decoder());
        // The two models are their own data, decoded by the decoders registered with them.
        registry.append(ThumbnailDecoder.ThumbnailModel.class, ThumbnailDecoder.ThumbnailModel.class, UnitModelLoader.Factory.<ThumbnailDecoder.ThumbnailModel>getInstance());
        registry.append(AppIconModels.AppIconModel.class, AppIconModels.AppIconModel.class, UnitModelLoader.Factory.<AppIconModels.AppIconModel>getInstance());
        registry.append(AppIconModels.AppIconModel.class, Bitmap.class, new AppIconModels.AppIconDecoder());
        registry.append(IconUrlModel.class, InputStream.class, new IconUrlLoader.Factory());
        registry.append(IconModels.IconModel.class, InputStream.class, new IconModels.IconModelLoaderFactory());
        registry.append(String.class, Bitmap.class, new StringBitmapDecoder());
    }

    // Connectivity monitor that does nothing, used on older Huawei/Honor/Samsung devices
    public static class DeviceCompatMonitorFactory implements ConnectivityMonitorFactory {

        public static boolean isHuaweiOrHonor() {
            String brand = Build.BRAND.toLowerCase();
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            return containsAnyKeyword(brand, manufacturer, "huawei", "honor");
        }

        public static boolean isSamsung() {
            String brand = Build.BRAND.toLowerCase();
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            return containsAnyKeyword(brand, manufacturer, "samsung");
        }

        public static boolean needsLegacyMonitor() {
            // Both a matching brand and an SDK below Marshmallow (API 23) are required.
            return (isHuaweiOrHonor() || isSamsung()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        }

        /**
         * Does a substring match on both lowercased fields, so brand "HONOR" or manufacturer
         * "HUAWEI" matches. With no keys it returns false.
         */
        public static boolean containsAnyKeyword(String brand, String manufacturer, String... keys) {
            for (String key : keys) {
                if (brand.contains(key) || manufacturer.contains(key)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public ConnectivityMonitor build(Context context, ConnectivityMonitor.ConnectivityListener listener) {
            // The lifecycle callbacks do nothing and the listener is never used, so Glide gets no
            // connectivity-change events on these devices.
            return new ConnectivityMonitor() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onDestroy() {
                }
            };
        }
    }
}
