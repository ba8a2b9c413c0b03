/*
 * Pairs a path-keyed model with a Glide decoder that asks the platform for a video frame
 * thumbnail.
 */
package app.image.transform;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.mobile.indiapp.common.NineAppsApplication;

/**
 * The thumbnail of a local video, by its path.
 */
public final class ThumbnailDecoder {

    public static class ThumbnailModel {
        public final String path;

        public ThumbnailModel(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            // String.valueOf makes null paths compare as "null", so equals never throws on them.
            return o instanceof ThumbnailModel && String.valueOf(path).equals(String.valueOf(((ThumbnailModel) o).path));
        }

        @Override
        public int hashCode() {
            return String.valueOf(path).hashCode();
        }
    }

    public static class Decoder implements ResourceDecoder<ThumbnailModel, Bitmap> {
        @Override
        public boolean handles(ThumbnailModel source, Options options) {
            // Models with a null path are declined before decode runs.
            return source != null && source.path != null;
        }

        @Override
        public Resource<Bitmap> decode(ThumbnailModel source, int width, int height, Options options) {
            // MINI_KIND picks the platform's small thumbnail size, independent of the width and
            // height passed in.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(source.path, MediaStore.Images.Thumbnails.MINI_KIND);
            // The platform returns null when it cannot read a frame, and that null is handed back
            // to Glide.
            return bitmap == null ? null
                    : BitmapResource.obtain(bitmap, Glide.get(NineAppsApplication.getContext()).getBitmapPool());
        }
    }
}
