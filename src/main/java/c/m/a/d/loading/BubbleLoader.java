/*
 * Paints the loading screen: a vertical color gradient fills the canvas, then one of several
 * bubble layouts is drawn under a zoom about the canvas center. The layout is chosen at random
 * when the object is built; applyBaseColor must run before draw, because until then both gradient
 * colors are 0. Each layout draws a large, medium and small circle with radii of half, a third and
 * a fifth of the width, with offsets given in dip units.
 */
package c.m.a.d.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import android.util.TypedValue;
import app.detail.helper.GeometryUtil;

import java.util.Random;
import com.gamefun.apk2v.R;

/**
 * Draws the gradient background and the bubbles of the loading animation
 */

public class BubbleLoader {
    public Context context;

    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set to 1 through 4 at construction; draw maps any value it has no case for to layout one.
     */
    public int variant;
    public int brightColor;
    public int fadedColor;
    public int accentColor;

    /**
     * A scale of 1 on both axes means the bubbles are drawn at their natural size.
     */
    public float scaleX = 1;
    public float scaleY = 1;

    public BubbleLoader(Context context, int backgroundColor) {
        this.context = context;
        Random random = new Random(System.currentTimeMillis());
        // nextInt(4) returns 0 to 3, so the variant is 1 to 4.
        variant = random.nextInt(4) + 1;

        accentColor = context.getResources().getColor(R.color.bubble_loader_accent);
    }

    /**
     * Keeps the hue and brightness of the base color and changes only the saturation. For HSV
     * (200, 0.7, 0.9), the faded color is (200, 0.4, 0.9) and the bright one is (200, 1, 0.9).
     */
    public void applyBaseColor(int baseColor) {
        float[] colorHSV = new float[3];
        Color.colorToHSV(baseColor, colorHSV);
        colorHSV[1] = 0.4f;
        fadedColor = Color.HSVToColor(colorHSV);
        colorHSV[1] = 1f;
        brightColor = Color.HSVToColor(colorHSV);
    }

    public final void drawVariantFive(Canvas canvas, int width, int height) {
        //Large bubble
        fillPaint.setColor(accentColor);
        int bottomOffset = GeometryUtil.dpToPx(getContext(), 240, TypedValue.COMPLEX_UNIT_DIP);
        int widthOffset = GeometryUtil.dpToPx(getContext(), 100, TypedValue.COMPLEX_UNIT_DIP);
        // With integer division and a width of 1080, the radii in every layout are 540, 360 and
        // 216 pixels.
        canvas.drawCircle(width / 2 + widthOffset,
                height - bottomOffset, width / 2,
                fillPaint);

        //Medium bubble
        canvas.drawCircle(width / 2 - GeometryUtil.dpToPx(getContext(), 130, TypedValue.COMPLEX_UNIT_DIP),
                height + GeometryUtil.dpToPx(getContext(), 25, TypedValue.COMPLEX_UNIT_DIP), width / 3, fillPaint);

        //Small bubble
        fillPaint.setColor(accentColor);
        bottomOffset = GeometryUtil.dpToPx(getContext(), 25, TypedValue.COMPLEX_UNIT_DIP);
        canvas.drawCircle(width / 2
                + GeometryUtil.dpToPx(getContext(), 130, TypedValue.COMPLEX_UNIT_DIP),
                height - bottomOffset, width / 5, fillPaint);
    }

    public final void drawVariantOne(Canvas canvas, int width, int height) {
        //Three bubbles around the same center
        fillPaint.setColor(accentColor);
        // Three circles share the bottom-center point and are drawn largest first with the same
        // paint.
        canvas.drawCircle(width / 2, height, width / 2, fillPaint);
        canvas.drawCircle(width / 2, height, width / 3, fillPaint);
        fillPaint.setColor(accentColor);
        canvas.drawCircle(width / 2,
                height, width / 5, fillPaint);
    }

    public final void drawVariantFour(Canvas canvas, int width, int height) {
        //Large bubble
        fillPaint.setColor(accentColor);
        int bottomOffset = GeometryUtil.dpToPx(getContext(), 180, TypedValue.COMPLEX_UNIT_DIP);
        int widthOffset = GeometryUtil.dpToPx(getContext(), 120, TypedValue.COMPLEX_UNIT_DIP);
        canvas.drawCircle(width / 2 - widthOffset, height - bottomOffset, width / 2, fillPaint);

        //Medium bubble
        bottomOffset = GeometryUtil.dpToPx(getContext(), 190, TypedValue.COMPLEX_UNIT_DIP);
        canvas.drawCircle(width / 2 + GeometryUtil.dpToPx(getContext(), 25, TypedValue.COMPLEX_UNIT_DIP),
                height - bottomOffset, width / 3, fillPaint);

        //Small bubble
        fillPaint.setColor(accentColor);
        bottomOffset = GeometryUtil.dpToPx(getContext(), 25, TypedValue.COMPLEX_UNIT_DIP);
        canvas.drawCircle(width / 2
                        + GeometryUtil.dpToPx(getContext(), 100, TypedValue.COMPLEX_UNIT_DIP),
                height + bottomOffset, width / 5, fillPaint);
    }

    public final void drawVariantTwo(Canvas canvas, int width, int height) {

        //Large bubble
        fillPaint.setColor(accentColor);
        int bottomOffset = GeometryUtil.dpToPx(getContext(), 48, TypedValue.COMPLEX_UNIT_DIP);
        int widthOffset = GeometryUtil.dpToPx(getContext(), 233, TypedValue.COMPLEX_UNIT_DIP);
        canvas.drawCircle(width / 2
                + widthOffset, height - bottomOffset, width / 2, fillPaint);

        //Medium bubble
        bottomOffset = GeometryUtil.dpToPx(getContext(), 160, TypedValue.COMPLEX_UNIT_DIP);
        canvas.drawCircle(width / 2 - GeometryUtil.dpToPx(getContext(), 20, TypedValue.COMPLEX_UNIT_DIP),
                height - bottomOffset, width / 3, fillPaint);

        bottomOffset = GeometryUtil.dpToPx(getContext(), 10, TypedValue.COMPLEX_UNIT_DIP);
        widthOffset = GeometryUtil.dpToPx(getContext(), 112, TypedValue.COMPLEX_UNIT_DIP);
        //Small bubble
        fillPaint.setColor(accentColor);
        canvas.drawCircle(width / 2 -
                        widthOffset, height - bottomOffset, width / 5, fillPaint);
    }

    public final void drawVariantThree(Canvas canvas, int width, int height) {
        //Large bubble
        fillPaint.setColor(accentColor);
        int bottomOffset = GeometryUtil.dpToPx(getContext(), 100, TypedValue.COMPLEX_UNIT_DIP);
        int widthOffset = GeometryUtil.dpToPx(getContext(), 50, TypedValue.COMPLEX_UNIT_DIP);
        // This center is 100 dip below the bottom edge, so the large bubble shows only as an arc.
        canvas.drawCircle(width / 2 - widthOffset, height + bottomOffset, width / 2, fillPaint);

        //Medium bubble
        bottomOffset = GeometryUtil.dpToPx(getContext(), 180, TypedValue.COMPLEX_UNIT_DIP);
        canvas.drawCircle(width / 2 + GeometryUtil.dpToPx(getContext(), 130, TypedValue.COMPLEX_UNIT_DIP),
                height - bottomOffset, width / 3, fillPaint);

        //Small bubble
        fillPaint.setColor(accentColor);
        canvas.drawCircle(width / 2 -
                        GeometryUtil.dpToPx(getContext(), 130, TypedValue.COMPLEX_UNIT_DIP),
                height - GeometryUtil.dpToPx(getContext(), 130, TypedValue.COMPLEX_UNIT_DIP),
                width / 5, fillPaint);
    }

    public Context getContext() {
        return context;
    }

    public void draw(Canvas canvas, int width, int height) {
        //Fill the whole canvas with the background gradient
        LinearGradient gradient =
                new LinearGradient(width / 2, 0, width / 2, canvas.getHeight(),
                        brightColor, fadedColor, Shader.TileMode.MIRROR);
        gradientPaint.setShader(gradient);
        // The background is painted before the save, so the zoom below never scales it.
        canvas.drawRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), gradientPaint);

        //Scale the bubble effect by zooming in
        int saveCount = canvas.save();
        // Scaling about the canvas center means setScale(1.2f, 1.2f) enlarges the bubbles by 20%
        // outward from the middle.
        canvas.scale(scaleX, scaleY, canvas.getWidth() / 2, canvas.getHeight() / 2);

        //noinspection EnhancedSwitchMigration
        switch (variant) {
            case 1:
                drawVariantOne(canvas, width, height);
                break;
            case 2:
                drawVariantTwo(canvas, width, height);
                break;
            case 3:
                drawVariantThree(canvas, width, height);
                break;
            case 4:
                drawVariantFour(canvas, width, height);
                break;
            case 5:
                drawVariantFive(canvas, width, height);
                break;
            default:
                drawVariantOne(canvas, width, height);
                break;
        }

        // Restores the unscaled state so later drawing on this canvas is not zoomed.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Takes effect on the next draw call; nothing here redraws.
     */
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
