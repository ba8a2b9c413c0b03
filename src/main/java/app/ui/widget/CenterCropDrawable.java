/*
 * Draws its bitmap so that it fills the drawable's bounds without distortion, cropping the
 * overflow equally from both ends of the longer side. draw reuses the two Rect fields on every
 * call: it computes a source crop in bitmap pixels, and drawBitmap scales that crop onto the
 * bounds.
 */
package app.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class CenterCropDrawable extends BitmapDrawable {

    public final Rect destRect = new Rect();
    public final Rect srcRect = new Rect();
    public Paint paint = new Paint();

    public CenterCropDrawable() {
        super();
    }

    public CenterCropDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    @Override public void draw(Canvas canvas) {
        final Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }

        canvas.save();
        destRect.set(getBounds());
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        final int viewWidth = destRect.width();
        final int viewHeight = destRect.height();

        int offX = 0;
        int offY = 0;

        float scale;
        // Cross-multiplied aspect comparison avoids division and is true when the bitmap is
        // relatively wider than the bounds. Example: a 200x100 bitmap in 100x100 bounds gives
        // 20000 > 10000, so scale is 1.0 and offX is (200 - 100) * 0.5 = 50, making the crop x
        // 50..150.
        if (srcWidth * viewHeight > viewWidth * srcHeight) {
            scale = viewHeight / (float) srcHeight;
            offX = (int) ((srcWidth - viewWidth / scale) * 0.5f);
        } else {
            scale = viewWidth / (float) srcWidth;
            // Bitmaps that are relatively taller, or that have the same aspect, are cropped
            // equally at the top and bottom instead.
            offY = (int) ((srcHeight - viewHeight / scale) * 0.5f);
        }

        srcRect.set(offX, offY, srcWidth - offX, srcHeight - offY);

        canvas.drawBitmap(bitmap, srcRect, destRect, paint);
        canvas.restore();
    }
}
