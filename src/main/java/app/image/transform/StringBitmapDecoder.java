/*
 * A Glide decoder that takes a file path string and returns a pooled Bitmap.
 */
package app.image.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;

import app.util2.BitmapDecoder;

/**
 * Decodes an image file, given by its path, scaled down towards the requested size.
 */
public class StringBitmapDecoder implements ResourceDecoder<String, Bitmap> {

    @Override
    public boolean handles(String source, Options options) {
        // Only existing regular files are accepted; directories and missing paths are left to
        // other registered decoders.
        return source != null && new File(source).isFile();
    }

    @Override
    public Resource<Bitmap> decode(String source, int width, int height, Options options) {
        Bitmap bitmap = BitmapDecoder.decode(source, true, width, height);
        // A failed decode returns null instead of a resource; otherwise the bitmap is wrapped so
        // Glide can pool it.
        return bitmap == null ? null
                : BitmapResource.obtain(bitmap, Glide.get(NineAppsApplication.getContext()).getBitmapPool());
    }
}
