/*
 * Draws a coloured diagonal ribbon with text across one corner of a host view. The settings come
 * from LabelView XML attributes, and the host calls draw with its size. draw works out the corner
 * line through computeLinePoints, strokes it as a thick band, and writes the text along the same
 * path. Setters change one field and invalidate the passed view only when the value differs. Sizes
 * and offsets are kept in pixels, while several getters and setters speak in dp.
 */
package com.mobile.indiapp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.util2.DisplayUtil;

import com.mobile.indiapp.R;

public class LabelViewHelper {

    public int position;
    public int labelColor;
    public int textColor;
    public int labelSize;
    public int textSize;
    public int edgeOffset;
    public int alpha;

    public boolean showLabel;
    public String labelText;

    public Rect textBounds;
    public Paint strokePaint;
    public Path linePath;
    public float startX, startY, endX, endY;
    public Context context;
    public Paint textPaint;

    public LabelViewHelper(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        // Defaults used when an attribute is absent: distance 14dp, height 18dp, text size 10dp,
        // white text, visible, and position 1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView, defStyle, 0);
        edgeOffset = a.getDimensionPixelSize(R.styleable.LabelView_lv_distance, dpToPx(14));
        labelSize = a.getDimensionPixelSize(R.styleable.LabelView_lv_height, dpToPx(18));
        labelText = a.getString(R.styleable.LabelView_lv_text);
        labelColor = a.getColor(R.styleable.LabelView_lv_background_color, 0xFFE62B30);
        textSize = a.getDimensionPixelSize(R.styleable.LabelView_lv_text_size, dpToPx(10));
        textColor = a.getColor(R.styleable.LabelView_lv_text_color, Color.WHITE);
        showLabel = a.getBoolean(R.styleable.LabelView_lv_visual, true);
        position = a.getInteger(R.styleable.LabelView_lv_orientation, 1);
        // Recycling must come after the last read, because the TypedArray cannot be used once
        // recycled.
        a.recycle();

        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        linePath = new Path();
        linePath.reset();

        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.SQUARE);
        textBounds = new Rect();
    }

    public void draw(Canvas canvas, int width, int height) {

        if (showLabel && labelText != null) {

            // labelSize / 2 is integer division. Example: edgeOffset 28px and labelSize 36px give
            // offset 46, so at position 1 the line runs from (0,46) to (46,0).
            float offset = edgeOffset + labelSize / 2;
            computeLinePoints(offset, width, height);

            strokePaint.setColor(labelColor);
            // setColor also resets the paint's alpha to the colour's own alpha on every draw. An
            // alpha of 0 therefore means the colour's alpha is kept.
            if (alpha != 0) {
                strokePaint.setAlpha(alpha);
            }
            // the band runs diagonally, so its width is labelSize / sqrt(2)
            strokePaint.setStrokeWidth((float) labelSize / 1.4142135f);
            linePath.reset();
            linePath.moveTo(startX, startY);
            linePath.lineTo(endX, endY);
            canvas.drawPath(linePath, strokePaint);

            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
            // The line is offset·√2 long, so this start distance centres the text on it. For
            // offset 46 and text 40px wide, h = 65.05/2 − 20 ≈ 12.5. Text longer than the line is
            // clamped to start at 0.
            float h = offset * 1.4142135f / 2 - textBounds.width() / 2;
            h = h < 0 ? 0 : h;
            // Half the text height as vertical offset pushes the glyphs from the path's line down
            // into the middle of the band.
            canvas.drawTextOnPath(labelText, linePath, h, textBounds.height() / 2, textPaint);
        }
    }

    public final int pxToDp(float px) {
        return DisplayUtil.px2dp(context, px);
    }

    public int getLabelSize() {
        return pxToDp(labelSize);
    }

    public void setLabelSize(View view, int labelSize) {
        // The argument is in dp and is compared after conversion, so the view is redrawn only if
        // the pixel value changes.
        if (this.labelSize != dpToPx(labelSize)) {
            this.labelSize = dpToPx(labelSize);
            view.invalidate();
        }
    }

    public void setPosition(View view, int position) {
        // Values outside 1–4 are silently ignored, so computeLinePoints only ever sees those four
        // from this setter.
        if (this.position != position && position <= 4 && position >= 1) {
            this.position = position;
            view.invalidate();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return pxToDp(textSize);
    }

    public int getEdgeOffset() {
        return pxToDp(edgeOffset);
    }

    public void setEdgeOffset(View view, int edgeOffset) {
        if (this.edgeOffset != dpToPx(edgeOffset)) {
            this.edgeOffset = dpToPx(edgeOffset);
            view.invalidate();
        }
    }

    public void setTextColor(View view, int textColor) {
        if (this.textColor != textColor) {
            this.textColor = textColor;
            view.invalidate();
        }
    }

    /**
     * The value is stored exactly as given, and draw uses it directly as the paint text size in
     * pixels.
     */
    public void setTextSize(View view, int textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            view.invalidate();
        }
    }

    public void setLabelColor(View view, int labelColor) {
        if (this.labelColor != labelColor) {
            this.labelColor = labelColor;
            view.invalidate();
        }
    }

    public int getPosition() {
        return position;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setShowLabel(View view, boolean showCornerImage) {
        if (this.showLabel != showCornerImage) {
            this.showLabel = showCornerImage;
            view.invalidate();
        }
    }


    public void setAlpha(View view, int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            view.invalidate();
        }
    }

    public void setLabelText(View view, String labelText) {
        // A null current text always takes this branch, even when the new text is also null. A
        // null text makes draw skip the label.
        if (this.labelText == null || !this.labelText.equals(labelText)) {
            this.labelText = labelText;
            view.invalidate();
        }
    }


    public String getLabelText() {
        return labelText;
    }


    // position: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right
    public final void computeLinePoints(float offset, int width, int height) {
        // Every case draws left to right so the text reads forward. Top-left and bottom-right
        // rise; top-right and bottom-left descend. Any other position matches no case and keeps
        // the previous points.
        switch (position) {
            case 1:
                startX = 0;
                startY = offset;
                endX = offset;
                endY = 0;
                break;

            case 2:
                startX = width - offset;
                startY = 0;
                endX = width;
                endY = offset;
                break;

            case 3:
                startX = 0;
                startY = height - offset;
                endX = offset;
                endY = height;
                break;

            case 4:
                startX = width - offset;
                startY = height;
                endX = width;
                endY = height - offset;
                break;
        }
    }

    public final int dpToPx(float dp) {
        return DisplayUtil.dp2px(context, dp);
    }
}
