/*
 * TextView that draws a filled bar across the top half of the view in the line color when its
 * trimmed text is empty; otherwise it draws the text normally.
 */
package com.mobile.indiapp.appdetail.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.detail.helper.GeometryUtil;
import com.mobile.indiapp.R;

public class LineTextView extends TextView {
    public Paint linePaint;
    public int lineColor;

    {
        // Runs after the TextView constructor and before initPaint, so resources are available and
        // the paint picks up this color.
        lineColor = getResources().getColor(R.color.separator_b2b2b2);
    }

    public LineTextView(Context context) {
        super(context);
        initPaint();
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }


    public void initPaint() {
        // A 15dp minimum height keeps the placeholder bar at least 7.5dp tall.
        setMinimumHeight(GeometryUtil.dpToPx(getContext(), 15, TypedValue.COMPLEX_UNIT_DIP));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Empty text is drawn as a placeholder bar over the upper half
        if (TextUtils.isEmpty(getText().toString().trim())) {
            // Text of only spaces also gets the bar, since it is trimmed first; getHeight() / 2 is
            // an integer half, so 31px gives 15.
            canvas.drawRect(0, 0, getWidth(), getHeight() / 2, linePaint);
        } else {
            super.onDraw(canvas);
        }
    }

    public void setColor(int color) {
        this.lineColor = color;
        this.linePaint.setColor(lineColor);
        invalidate();
    }

}
