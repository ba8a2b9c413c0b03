package app.detail.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The background of {@link com.mobile.indiapp.appdetail.component.PullHeaderLayout}: one solid colour whose lower
 * edge bows down between its two ends, which sit the current offset above the bottom.
 */
public class PullDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int offset;

    public PullDrawable(Context context, int color) {
        paint.setColor(color);
    }

    public void setProgress(float offset) {
        this.offset = (int) offset;
        invalidateSelf();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * The y of both ends of the lower edge.
     */
    public float getBaseY() {
        return getBounds().height() - offset;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float baseY = bounds.top + getBaseY();
        path.reset();
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.top);
        path.lineTo(bounds.right, baseY);
        path.quadTo(bounds.centerX(), bounds.bottom + offset, bounds.left, baseY);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
