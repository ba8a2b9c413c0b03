/*
 * Gives Glide a stream of image bytes for a local path. The fetcher first asks the package manager
 * to read the file as an app archive; if that yields an icon, it hands over the icon re-encoded as
 * PNG, and otherwise it streams the file as it is. Every model kind here is an IconModel keyed by
 * its path, so the one loader serves them all. Its cache key adds the file's modification time, so
 * a rewritten file at the same path is loaded afresh. The fetcher opens its stream in loadData and
 * closes it in cleanup.
 */
package app.image.transform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util2.BitmapUtils;

/**
 * Glide models for the icon of a local file: an apk (or xapk) gives the icon of the app inside,
 * any other file (an image) its own bytes.
 */
public final class IconModels {

    public static class IconModel {
        public final String path;

        public IconModel(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses the path only, through String.valueOf, so a null path compares as
            // "null" instead of throwing, and subclasses with the same path are equal too.
            return o instanceof IconModel && String.valueOf(path).equals(String.valueOf(((IconModel) o).path));
        }

        @Override
        public int hashCode() {
            return String.valueOf(path).hashCode();
        }
    }

    public static class LocalFileModel extends IconModel {
        public LocalFileModel(String path) {
            super(path);
        }
    }

    public static class ApkIconModel extends IconModel {
        public ApkIconModel(String path) {
            super(path);
        }
    }

    /** The icon of a finished download, by its local path. */
    public static class CategoryFragment extends IconModel {
        public CategoryFragment(String path) {
            super(path);
        }
    }

    public static class IconModelLoaderFactory implements ModelLoaderFactory<IconModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<IconModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ModelLoader<IconModel, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull IconModel model, int width, int height, @NonNull Options options) {
                    // Key example: "/sdcard/a.apk" last modified at time 1234 gives
                    // "/sdcard/a.apk@1234"; a missing file has lastModified 0 and gives
                    // "/sdcard/a.apk@0".
                    return new LoadData<>(new ObjectKey(model.path + "@" + new File(model.path).lastModified()), new IconFetcher(model));
                }

                @Override
                public boolean handles(@NonNull IconModel model) {
                    // Null paths are declined here because new File(null) in buildLoadData would
                    // throw.
                    return model.path != null;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * A new fetcher is built for each load. Glide calls loadData, then calls cleanup once it is
     * done with the stream.
     */
    static final class IconFetcher implements DataFetcher<InputStream> {
        private final IconModel model;
        private InputStream stream;

        IconFetcher(IconModel model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // A file that is not an app archive gives a null icon here and falls through to
                // reading the raw file.
                Drawable icon = apkIcon(model.path);
                if (icon != null) {
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(icon);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Quality 100 is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    stream = new ByteArrayInputStream(out.toByteArray());
                } else {
                    // A missing file throws FileNotFoundException, an IOException, which is
                    // reported below as a load failure.
                    stream = new FileInputStream(model.path);
                }
                callback.onDataReady(stream);
            } catch (IOException | RuntimeException e) {
                // Runtime errors are wrapped, so Glide's failure callback receives an IOException
                // in both cases.
                callback.onLoadFailed(e instanceof IOException ? (IOException) e : new IOException(e));
            }
        }

        private static Drawable apkIcon(String path) {
            Context context = NineAppsApplication.getContext();
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo app = info.applicationInfo;
            // Pointing both source dirs at the archive lets loadIcon read the icon from the
            // archive's own resources, even though the app is not installed.
            app.sourceDir = path;
            app.publicSourceDir = path;
            return app.loadIcon(context.getPackageManager());
        }

        @Override
        public void cleanup() {
            // The stream is null when loadData failed before opening one; close errors are ignored
            // because the load is already over.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * There is nothing to interrupt, since loadData does all its work in one synchronous call.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device, not the network.
            return DataSource.LOCAL;
        }
    }
}
