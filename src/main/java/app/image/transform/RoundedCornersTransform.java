/*
 * A Glide transformation that center-crops each bitmap to the requested size and then rounds its
 * corners with a fixed radius. equals, hashCode and updateDiskCacheKey all depend only on the
 * class and the radius, so Glide's caches treat two instances with the same radius as the same
 * transformation.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A bitmap transformation which rounds the corners of a
 * {@link android.graphics.Bitmap} to a specified radius.
 */
public class RoundedCornersTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    /**
     * Identity bytes written first into the disk cache key, ahead of the radius.
     */
    public static final byte[] ID_BYTES = "com.mobile.indiapp.glide.BitmapTransformation".getBytes(com.bumptech.glide.load.Key.CHARSET);
    public final int radius;

    /**
     * Construct transform with provided radius.
     *
     * @param context not used
     * @param radius  the corner radius to use.
     */
    public RoundedCornersTransform(Context context, int radius) {
        super();
        // A radius of 0 or less throws IllegalArgumentException.
        com.bumptech.glide.util.Preconditions.checkArgument(radius > 0, "roundingRadius must be greater than 0.");
        this.radius = radius;
    }

    @Override
    public Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are rounded on the final output bounds, not on the
        // uncropped source.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, bitmap, outWidth, outHeight, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform
                && ((RoundedCornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal radii always give equal hash codes.
        return "com.mobile.indiapp.glide.BitmapTransformation".hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is written as four big-endian bytes, so a radius of 8 adds 00 00 00 08 to the
        // digest.
        byte[] rawBytes = ByteBuffer.allocate(4).putInt(radius).array();
        messageDigest.update(rawBytes);
    }
}
