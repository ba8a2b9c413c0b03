/*
 * Draws an oval filled with a vertical two-color gradient, plus small circles that either sit
 * still around it or fly outward in three stages. setGradientColors and setTransformRatio only
 * store values and request a redraw, and onDraw reads them. The shader is built by whichever of
 * setGradientColors or onSizeChanged runs second, because it needs both the colors and a nonzero
 * size.
 */
package com.mobile.indiapp.cleaner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.ui.widget.ColorUtils;

public class InstallCleanView extends View {
    private Paint gradientPaint;
    private Paint circlePaint;
    /**
     * Set to the full view size in onSizeChanged and used as the oval's bounds, so the oval is
     * empty until the first layout.
     */
    private RectF bounds=new RectF();

    private int startColor;
    /**
     * Halfway blend of the two gradient colors, used as the particle color.
     */
    private int middleColor;
    private int endColor;
    /**
     * At exactly 0 onDraw paints the resting dots and crosshair. Above 0 and not 1 it paints
     * particles. At 1 or below 0 only the oval is drawn.
     */
    private float transformRatio;




    public InstallCleanView(Context context) {
        super(context);
        initPaint();
    }

    public InstallCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public InstallCleanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(0x33FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width=getWidth();
        int height=getHeight();
        if (transformRatio>0&&transformRatio!=1){
            // setColor also replaces the alpha, so each stage below sets its own alpha afterwards.
            circlePaint.setColor(middleColor);
            circlePaint.setStyle(Paint.Style.FILL);
            final float StageTime=0.34f;
            // Folds the ratio into repeating 0.34-wide windows, stretches it by 3 and caps it at
            // 1. Example: 0.5 % 0.34 = 0.16, and 0.16 × 3 = 0.48, which is the second stage. The
            // folded value is stored back, so the zero check after the oval sees it too.
            transformRatio=(transformRatio%StageTime)*3f;
            transformRatio=Math.min(transformRatio,1);

            if (transformRatio<0.33f){
                float percent=transformRatio*3*width/4f;
                // Alpha falls from 255 at 0 to about 86 at 0.33 (255 × 0.34).
                circlePaint.setAlpha((int) (255*(1-transformRatio*2)));
                float x1=width/2+10+percent;
                float y1=10-percent;
                canvas.drawCircle(x1,y1,5,circlePaint);

                float x2=width/8*5+1.1f*percent;
                float y2=height/8-1.1f*percent;
                canvas.drawCircle(x2,y2,7,circlePaint);

                float x3=width/8*6+2*percent;
                float y3=height/4-2*percent;
                canvas.drawCircle(x3,y3,5,circlePaint);

                float x4=width/8*7+1.2f*percent;
                float y4=height/8*3-1.2f*percent;
                canvas.drawCircle(x4,y4,10,circlePaint);

                float x5=width-10+2*percent;
                float y5=height/2-0.2f*percent;
                canvas.drawCircle(x5,y5,7,circlePaint);


            }

            // Overlaps the first stage between 0.3 and 0.33, where both sets are drawn. halfStage
            // grows from 0 to about 1.05, moving these five particles left and down.
            if (transformRatio>0.3f&&transformRatio<0.65f){
                final float halfStage=(transformRatio-0.3f)*3;
                final float percent=halfStage*width/4f;
                circlePaint.setAlpha((int) (255*(1-transformRatio)));
                float x1=5-2*percent;
                float y1=height/2+0.2f*percent;
                canvas.drawCircle(x1,y1,6,circlePaint);

                float x2=width/8-percent;
                float y2=height/8*5+1.1f*percent;
                canvas.drawCircle(x2,y2,7,circlePaint);

                float x3=width/4-2*percent;
                float y3=height/8*6+2*percent;
                canvas.drawCircle(x3,y3,5,circlePaint);

                float x4=width/8*3-percent;
                float y4=height/8*7+1.2f*percent;
                canvas.drawCircle(x4,y4,9,circlePaint);

                float x5=width/2-15-1.5f*percent;
                float y5=height-10+1.5f*percent;
                canvas.drawCircle(x5,y5,5,circlePaint);


            }

            // Overlaps stage two between 0.6 and 0.65. halfStage counts from 0.65, so it is
            // negative before that point and these twelve particles start slightly displaced
            // against their direction of travel.
            if (transformRatio>0.6f&&transformRatio<1){
                final float halfStage=(transformRatio-0.65f)*3;
                final float percent=halfStage*width/4f;
                circlePaint.setAlpha((int) (255*(1-transformRatio+0.3f)));
                float x1=width/8-percent;
                float y1=height/8*3-1.1f*percent;
                canvas.drawCircle(x1,y1,9,circlePaint);

                float x2=width/4-2*percent;
                float y2=height/4-2*percent;
                canvas.drawCircle(x2,y2,5,circlePaint);

                float x3=width/8*3-percent;
                float y3=height/8-1.2f*percent;
                canvas.drawCircle(x3,y3,7,circlePaint);

                float x4=5-2*percent;
                float y4=height/2+0.2f*percent;
                canvas.drawCircle(x4,y4,6,circlePaint);


                float x5=width/4-2*percent;
                float y5=height/8*6+2*percent;
                canvas.drawCircle(x5,y5,5,circlePaint);

                float x6=width/8*3-percent;
                float y6=height/8*7+1.2f*percent;
                canvas.drawCircle(x6,y6,9,circlePaint);

                float x7=width/8*5+1.1f*percent;
                float y7=height/8-1.1f*percent;
                canvas.drawCircle(x7,y7,7,circlePaint);

                float x8=width/8*6+2*percent;
                float y8=height/4-2*percent;
                canvas.drawCircle(x8,y8,5,circlePaint);


                float x9=width-10+2*percent;
                float y9=height/2-0.2f*percent;
                canvas.drawCircle(x9,y9,7,circlePaint);

                float x10=width/8*5+1.1f*percent;
                float y10=height/8*7+percent;
                canvas.drawCircle(x10,y10,7,circlePaint);

                float x11=width/8*6+2*percent;
                float y11=height/8*6+2*percent;
                canvas.drawCircle(x11,y11,10,circlePaint);

                float x12=width/8*7+1.2f*percent;
                float y12=height/8*5+percent;
                canvas.drawCircle(x12,y12,6,circlePaint);
            }
        }

        // Drawn after the particles, so the oval covers any particle inside it, and before the
        // resting decoration, which sits on top.
        canvas.drawOval(bounds,gradientPaint);

        if (transformRatio==0){
            circlePaint.setColor(0x33FFFFFF);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(width/2-20,20,10,circlePaint);
            canvas.drawCircle(width/2+30,40,7,circlePaint);
            canvas.drawCircle(30,height/2-10,8,circlePaint);
            canvas.drawCircle(width/2+50,height-30,8,circlePaint);
            canvas.drawCircle(90,height-20,4,circlePaint);
            canvas.drawCircle(100,height-30,3,circlePaint);

            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(1);
            canvas.drawLine(0,height/2,width,height/2,circlePaint);
            canvas.drawLine(width/2,0,width/2,height,circlePaint);
            // The ring radius uses integer math: a 300-pixel width gives 150 × 2 / 3 = 100.
            canvas.drawCircle(width/2,height/2,width/2*2/3,circlePaint);

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bounds.set(0,0,w,h);
        // If either color is 0, the previous shader, or none, is kept after a resize.
        if (startColor !=0&& endColor !=0) {
            LinearGradient gradient = new LinearGradient(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), startColor, endColor, Shader.TileMode.REPEAT);
            gradientPaint.setShader(gradient);
            invalidate();
        }

    }

    public void setTransformRatio(float ratio){
        transformRatio=ratio;
        invalidate();
    }

    public void setGradientColors(int start,int end){
        startColor =start;
        endColor =end;
        middleColor = ColorUtils.blendColors(startColor, endColor, 0.5f);
        // Before the first layout the size is 0, so only the colors are stored and onSizeChanged
        // builds the shader later.
        if (getWidth()>0&&getHeight()>0){
            LinearGradient gradient = new LinearGradient(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), startColor, endColor, Shader.TileMode.REPEAT);
            gradientPaint.setShader(gradient);
            invalidate();
        }
    }

}
