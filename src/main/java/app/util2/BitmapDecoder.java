package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files.
 */
public class BitmapDecoder {

    /**
     * Decodes the file; with scaleDown set, it is subsampled by powers of two while it stays at
     * least maxWidth x maxHeight, so a large image is not decoded in full. Null when it cannot be
     * decoded.
     */
    public static Bitmap decode(String path, boolean scaleDown, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (scaleDown && maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
