/*
 * Wraps another drawable, centres it inside this drawable's bounds and fills the space around it
 * with a fixed background color. onBoundsChange sizes the content. With a positive scale, the
 * content gets half the bounds' height and a width equal to that height times scale. Otherwise, if
 * both fixed sizes are positive, it gets exactly those sizes; if neither applies, the content's
 * bounds are left as they were. draw paints the background and then the content over it.
 */
package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ScaledDrawable extends Drawable {

    private final static int DEFAULT_COLOR = 0xFFEFEFEF;

    public Drawable content;
    /**
     * fixedWidth and fixedHeight are read only when scale is zero or negative.
     */
    public int fixedWidth;
    public int fixedHeight;
    public float scale;


    public ScaledDrawable(Drawable content, float scale) {
        this.content = content;
        this.scale = scale;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(DEFAULT_COLOR);
        content.draw(canvas);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        int contentHeight = bounds.bottom - bounds.top;
        int contentWidth = bounds.right - bounds.left;

        int insetX, insetY;

        // Example: 400x200 bounds with scale 1.5 give desiredHeight 100 and desiredWidth 150, so
        // the insets are 125 and 50 and the content bounds are 125,50,275,150.
        if (scale > 0f) {
            int desiredHeight = contentHeight / 2;
            int desiredWidth = (int) (desiredHeight * scale);
            insetX = (contentWidth - desiredWidth) / 2;
            insetY = (contentHeight - desiredHeight) / 2;
            content.setBounds(insetX, insetY, bounds.width() - insetX, bounds.height() - insetY);
        } else if (fixedWidth > 0 && fixedHeight > 0) {
            insetX = (contentWidth - fixedWidth) / 2;
            insetY = (contentHeight - fixedHeight) / 2;
            content.setBounds(insetX, insetY, bounds.width() - insetX, bounds.height() - insetY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
      //nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
      //nothing
    }

    @Override
    public int getOpacity() {
        // Reports unknown opacity because the content's transparency is not examined.
        return PixelFormat.UNKNOWN;
    }
}
