/*
 * Draws a pill-shaped outlined button with an optional right-pointing chevron behind its TextView
 * text. The RoundArrowView styleable attributes set the arrow inset, stroke width, arrow
 * visibility, touch highlight and pressed color, and one shared Paint is configured from them.
 * Touch dispatch switches that Paint between a stroked outline in the theme color and a filled
 * shape in the pressed color, and onDraw paints with whatever state the Paint is in.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import app.update.ThemeManager;
import app.util2.DisplayUtil;

import com.mobile.indiapp.R;
import com.mobile.indiapp.common.NineAppsApplication;

/**
 * 圆形右箭头按钮
 */
public class RoundArrowButton extends TextView {

    /**
     * Field initializers run before the constructor body, so these theme and dp defaults, and
     * normalColor below, are ready when loadAttributes reads the styled attributes.
     */
    public final int defaultColor = ThemeManager.getInstance(NineAppsApplication.getAppContext()).getAttrColor(R.attr.theme_main_color);
    public final int defaultArrowInset = DisplayUtil.dp2px(NineAppsApplication.getAppContext(), 10);
    public final int defaultStrokeWidth = DisplayUtil.dp2px(NineAppsApplication.getAppContext(), 1);

    public int normalColor = defaultColor;
    public int pressedColor;
    public int arrowInset;
    public int strokeWidth;
    public boolean showArrow;
    public boolean highlightOnTouch;

    public Paint paint = new Paint();
    public Path arrowPath = new Path();
    public RectF bounds = new RectF();

    public RoundArrowButton(Context context) {
        this(context, null);
    }

    public RoundArrowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RoundArrowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
        // initPaint must follow loadAttributes because the stroke width it applies comes from the
        // attributes.
        initPaint();
    }

    public final void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray array = context.getTheme().obtainStyledAttributes
                (attrs, R.styleable.RoundArrowView, defStyle, 0);
        arrowInset = array.getDimensionPixelSize(R.styleable.RoundArrowView_ra_arrow_inset, defaultArrowInset);
        strokeWidth = array.getDimensionPixelSize(R.styleable.RoundArrowView_ra_stroke_width, defaultStrokeWidth);
        showArrow = array.getBoolean(R.styleable.RoundArrowView_ra_show_arrow, true);
        highlightOnTouch = array.getBoolean(R.styleable.RoundArrowView_ra_highlight_on_touch, false);
        // Without ra_color_pressed the pressed color equals the normal color, so a highlighted
        // press only turns the outline into a fill.
        pressedColor = array.getColor(R.styleable.RoundArrowView_ra_color_pressed, normalColor);
        array.recycle();
    }

    public final void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(normalColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (highlightOnTouch) {
            // Only DOWN, UP and CANCEL change the Paint, so moves keep the pressed look. The event
            // is always passed on to TextView, so click handling is unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(pressedColor);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    paint.setColor(normalColor);
                    paint.setStyle(Paint.Style.STROKE);
                    invalidate();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //inset the bounds by half the stroke width
        int offsetInset = strokeWidth / 2;
        bounds.set(offsetInset, offsetInset, getWidth() - offsetInset, getHeight() - offsetInset);
        // A corner radius of half the height makes both ends fully round. The bounds are pulled in
        // by half the stroke so the outline is not cut off at the view edges.
        canvas.drawRoundRect(bounds, getHeight() / 2, getHeight() / 2, paint);
        if (showArrow) {
            // The chevron spans a third of the height. With a height of 90 px, arrowSize is 15, so
            // each stroke runs 15 px left and 15 px up or down from a tip arrowInset pixels from
            // the right edge.
            int arrowSize = getHeight() / 3 / 2;
            int arrowRightInset = getWidth() - arrowInset;
            int centerY = getHeight() / 2;
            // Moves the two stroke tips apart vertically by sin 45° times half the stroke width.
            // With strokeWidth 4 this is (int)(0.707 × 2) = 1 px; with strokeWidth 1 it is 0.
            int topOffset = (int) (Math.sin(Math.PI / 4) * (strokeWidth / 2));
            arrowPath.reset();
            arrowPath.moveTo(arrowRightInset, centerY + topOffset);
            arrowPath.lineTo(arrowRightInset - arrowSize, centerY - arrowSize);
            arrowPath.moveTo(getMeasuredWidth() - arrowInset, centerY - topOffset);
            arrowPath.lineTo(arrowRightInset - arrowSize, centerY + arrowSize);
            arrowPath.close();
            canvas.drawPath(arrowPath, paint);
        }
        // TextView draws its text last, so the text sits on top of the outline or fill.
        super.onDraw(canvas);
    }
}
