/*
 * Draws a TextView as a rounded button: a grey shadowed shape under an orange-to-red diagonal
 * gradient, inset from every edge by 15dp, with the text painted on top by the superclass.
 * onMeasure computes the shape's rectangle and gradient from the measured size, and onDraw reuses
 * them.
 */
package com.mobile.indiapp.biz.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.util2.DisplayUtil;
import com.gamefun.apk2v.R;

public class FloatButton extends TextView {

    public Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF rect = new RectF();
    public LinearGradient gradient;
    public int padding;
    public int radius;

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        context.getResources().getDrawable(R.drawable.bg_float_button);
        // 软件绘制层，阴影效果需要
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        padding = DisplayUtil.dp2px(context, 15.0F);
        // The radius is half of 35dp, so an inner rectangle 35dp high gets fully rounded ends.
        radius = DisplayUtil.dp2px(context, 35.0F) / 2;
    }

    /**
     * Here padding and radius stay 0 and no software layer is set, so the shape fills the view
     * with square corners.
     */
    public FloatButton(Context context) {
        super(context);
    }

    @Override public void onDraw(Canvas canvas) {
        shadowPaint.setColor(Color.LTGRAY);
        // The blur radius is half the padding, with the shadow offset 4px downward.
        shadowPaint.setShadowLayer(padding / 2, 0, 4, 0xCCBBBBBB);
        canvas.drawRoundRect(rect, radius, radius, shadowPaint);
        gradientPaint.setShader(gradient);
        canvas.save();
        canvas.clipRect(rect);
        canvas.drawRoundRect(rect, radius, radius, gradientPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With padding of 30px, a measured size of 300x120 gives a rectangle from (30,30) to
        // (270,90). The gradient runs along that same diagonal and clamps to its end colours
        // beyond it.
        rect.set(padding, padding, getMeasuredWidth() - padding, getMeasuredHeight() - padding);
        gradient = new LinearGradient(padding, padding, getMeasuredWidth() - padding, getMeasuredHeight() - padding, 0xFFFF6000, 0xFFE62424, Shader.TileMode.CLAMP);
    }
}
