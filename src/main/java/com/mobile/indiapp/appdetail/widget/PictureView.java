/*
 * PhotoView that spins a loading drawable at its center while loading is true, beneath the image,
 * and keeps asking for redraws.
 */
package com.mobile.indiapp.appdetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mobile.indiapp.R;

import uk.co.senab.photoview.PhotoView;

public class PictureView extends PhotoView {


    public PictureView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PictureView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public int rotation;
    /**
     * Loaded once, on the first loading frame, and sized to its intrinsic bounds.
     */
    public Drawable loadingDrawable;
    public boolean loading;

    @Override
    public void onDraw(Canvas canvas) {
        if (loading) {
            if (loadingDrawable == null) {
                loadingDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_loading);
                loadingDrawable.setBounds(0, 0, loadingDrawable.getIntrinsicWidth(),
                        loadingDrawable.getIntrinsicHeight());
            }
            // Spin the loading drawable 10 degrees per frame around the view center
            int count = canvas.save();
            int left = (getWidth() - loadingDrawable.getIntrinsicWidth()) / 2;
            int top = (getHeight() - loadingDrawable.getIntrinsicHeight()) / 2;
            // Pivoting at the view center and then translating to the centered drawable's corner
            // makes it turn about its own middle; 36 frames make a full turn.
            canvas.rotate(rotation += 10, getWidth() / 2, getHeight() / 2);
            canvas.translate(left, top);
            loadingDrawable.draw(canvas);
            // Restoring the saved state keeps the rotation and translation off the image, which
            // super.onDraw paints afterwards over the spinner.
            canvas.restoreToCount(count);
            // Requesting a redraw from inside onDraw keeps the spin going, and it stops once
            // loading is false.
            invalidate(left, top, loadingDrawable.getIntrinsicWidth(),
                    loadingDrawable.getIntrinsicHeight());
        }
        super.onDraw(canvas);
    }

    public void setLoading(boolean loading) {
        // No redraw is requested here; the change shows at the next draw.
        this.loading = loading;
    }

}
