/*
 * Centers the left compound drawable and the text together as one group. Before the default
 * drawing runs, it shifts the canvas by half of the width the group leaves empty.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterTextView extends Button {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {

        Drawable[] drawables = getCompoundDrawables();
        if(drawables != null) {
            // Index 0 is the left drawable. When it is absent, the canvas is not shifted and the
            // button draws normally.
            Drawable drawable = drawables[0];
            if (drawable != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth  = drawable.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // For example, a 300px-wide view with 100px of text, a 24px drawable and 8px of
                // padding gives a group 132px wide, so everything is shifted (300 - 132) / 2 =
                // 84px right.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }


        super.onDraw(canvas);
    }


}
