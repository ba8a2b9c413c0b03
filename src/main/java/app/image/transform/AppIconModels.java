/*
 * Describes an installed app's launcher icon as a Glide model and decodes it into a pooled Bitmap.
 * Equality and hash rest on the package name alone, so Glide treats two models for the same
 * package as one load. PackageIconModel adds nothing, and because equals only tests instanceof
 * AppIconModel, a PackageIconModel and an AppIconModel with the same name are equal. The decoder
 * looks the icon up through the package manager of the application context.
 */
package app.image.transform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.mobile.indiapp.common.NineAppsApplication;

import app.util2.BitmapUtils;

/**
 * Glide models for the launcher icon of an installed app, by package name. The module registers
 * the model as its own data (UnitModelLoader) and AppIconDecoder turns it into a Bitmap.
 */
public final class AppIconModels {

    public static class AppIconModel {
        public final String packageName;

        public AppIconModel(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public boolean equals(Object o) {
            // String.valueOf turns a null name into "null", so two models with null names are
            // equal and no NullPointerException is thrown.
            return o instanceof AppIconModel && String.valueOf(packageName).equals(String.valueOf(((AppIconModel) o).packageName));
        }

        @Override
        public int hashCode() {
            return String.valueOf(packageName).hashCode();
        }

        @Override
        public String toString() {
            // Readable form, e.g. "app-icon:com.example.app" for that package.
            return "app-icon:" + packageName;
        }
    }

    public static class PackageIconModel extends AppIconModel {
        public PackageIconModel(String packageName) {
            super(packageName);
        }
    }

    public static class AppIconDecoder implements ResourceDecoder<AppIconModel, Bitmap> {

        @Override
        public boolean handles(AppIconModel source, Options options) {
            // Models without a package name are declined, so decode never sees a null name.
            return source != null && source.packageName != null;
        }

        @Override
        public Resource<Bitmap> decode(AppIconModel source, int width, int height, Options options) {
            Context context = NineAppsApplication.getContext();
            try {
                Drawable icon = context.getPackageManager().getApplicationIcon(source.packageName);
                Bitmap bitmap = BitmapUtils.drawableToBitmap(icon);
                // BitmapResource lets Glide return the bitmap to its bitmap pool when the resource
                // is released.
                return BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
            } catch (PackageManager.NameNotFoundException e) {
                // An app that is not installed yields null, which Glide reads as no result from
                // this decoder.
                return null;
            }
        }
    }
}
