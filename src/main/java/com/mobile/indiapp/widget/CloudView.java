/*
 * Draws a filled, left-right symmetric hill anchored to the bottom edge, built from six cubic
 * Bézier segments that rise to a peak at the horizontal centre and come back down. onSizeChanged
 * lays out the left half's anchors and control points as fractions of the view size. It then
 * builds the right half by mirroring them about the vertical centre line. setRatio scales every
 * point's height above the bottom edge, from flat at 0 to the full shape at 1. setAlphaRatio fades
 * the paint, and both setters request a redraw.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import app.ui.widget.CurvePoints;

public class CloudView extends View{

    public Paint paint;
    public Path path;

    public float width;
    public float height;

    /**
     * In each CurvePoints, offsetX/offsetY serves as a segment's end anchor, while startPoint and
     * endPoint serve as Bézier control points on either side of it.
     */
    public CurvePoints startPoint;
    public CurvePoints leftLowCurve;
    public CurvePoints leftHighCurve;
    public CurvePoints peakPoint;
    public CurvePoints endPoint;
    public CurvePoints rightHighCurve;
    public CurvePoints rightLowCurve;
    public CurvePoints mirroredPeak;

    /**
     * Vertical scale for the shape, 0 by default, so nothing rises above the bottom edge until
     * setRatio is called.
     */
    public float ratio;


    public CloudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudView(Context context) {
        super(context);
        init();
    }

    public final void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
        paint.setColor(Color.rgb(237,249,254));
        path = new Path();

        startPoint = new CurvePoints();
        leftLowCurve = new CurvePoints();
        leftHighCurve = new CurvePoints();
        peakPoint = new CurvePoints();
        endPoint = new CurvePoints();
        rightLowCurve = new CurvePoints();
        rightHighCurve = new CurvePoints();
        mirroredPeak = new CurvePoints();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        width = (float)w;
        height = (float)h;
        // Points are recomputed only here, so they track the current size; before the first
        // layout, width and height are 0.
        layoutPoints();
    }

    public final void layoutPoints(){
        startPoint.offsetX = 0f;
        startPoint.offsetY = height;
        startPoint.startPoint.x = 10f;
        startPoint.startPoint.y = height * 0.85f;

        // In a 200×100 view this anchor sits at (44, 88), with control points at (30, 82) and (44,
        // 82).
        leftLowCurve.offsetX = width * 0.22f;
        leftLowCurve.offsetY = height * 0.88f;
        leftLowCurve.startPoint.x = width * 0.15f;
        leftLowCurve.startPoint.y = height * 0.82f;
        leftLowCurve.endPoint.x = width * 0.22f;
        leftLowCurve.endPoint.y = height * 0.82f;

        leftHighCurve.offsetX = width * 0.34f;
        leftHighCurve.offsetY = height * 0.77f;
        leftHighCurve.startPoint.x = width * 0.26f;
        leftHighCurve.startPoint.y = height * 0.76f;
        leftHighCurve.endPoint.x = width * 0.54f;
        leftHighCurve.endPoint.y = height * 0.66f;

        // Peak anchor at the top centre, for example (100, 0) in a 200×100 view.
        peakPoint.offsetX = width / 2;
        peakPoint.offsetY = 0f;
        peakPoint.startPoint.x = width * 0.46f;
        peakPoint.startPoint.y = height * 0.32f;

        // Mirroring must follow the left-side assignments above. Each call returns a new object
        // that replaces the one created in init.
        mirroredPeak = mirrorNode(peakPoint);
        rightHighCurve = mirrorNode(leftHighCurve);
        rightLowCurve = mirrorNode(leftLowCurve);

        // The end anchor mirrors the start at (width, height), with its control point at x = width
        // - 10.
        endPoint.offsetX = width - startPoint.offsetX;
        endPoint.offsetY = startPoint.offsetY;
        endPoint.startPoint.x = width - startPoint.startPoint.x;
        endPoint.startPoint.y = startPoint.startPoint.y;
    }

    /** 以视图竖直中线为轴水平镜像 */
    public final CurvePoints mirrorNode(CurvePoints node){
        // Reflects x as width - x and keeps y; for example, leftHighCurve's anchor at x 68 in a
        // 200-wide view becomes 132.
        CurvePoints mirror = new CurvePoints();
        mirror.offsetX = width - node.offsetX;
        mirror.offsetY = node.offsetY;
        mirror.startPoint.x = width - node.startPoint.x;
        mirror.startPoint.y = node.startPoint.y;
        mirror.endPoint.x = width - node.endPoint.x;
        mirror.endPoint.y = node.endPoint.y;
        return mirror;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 纵坐标按 ratio 从底边向上展开
        path.moveTo(startPoint.offsetX, startPoint.offsetY);
        // Every y is mapped as height - (height - y) * ratio. In a 100-high view with ratio 0.5,
        // the peak at y 0 is drawn at 50, and ratio 1 keeps the laid-out shape.
        path.cubicTo(startPoint.startPoint.x, startPoint.offsetY - (startPoint.offsetY - startPoint.startPoint.y) * ratio,
                leftLowCurve.startPoint.x, startPoint.offsetY - (startPoint.offsetY - leftLowCurve.startPoint.y) * ratio,
                leftLowCurve.offsetX, startPoint.offsetY - (startPoint.offsetY - leftLowCurve.offsetY) * ratio);
        path.cubicTo(leftLowCurve.endPoint.x, startPoint.offsetY - (startPoint.offsetY - leftLowCurve.endPoint.y) * ratio,
                leftHighCurve.startPoint.x, startPoint.offsetY - (startPoint.offsetY - leftHighCurve.startPoint.y) * ratio,
                leftHighCurve.offsetX, startPoint.offsetY - (startPoint.offsetY - leftHighCurve.offsetY) * ratio);
        path.cubicTo(leftHighCurve.endPoint.x, startPoint.offsetY - (startPoint.offsetY - leftHighCurve.endPoint.y) * ratio,
                peakPoint.startPoint.x, startPoint.offsetY - (startPoint.offsetY - peakPoint.startPoint.y) * ratio,
                peakPoint.offsetX, startPoint.offsetY - (startPoint.offsetY - peakPoint.offsetY) * ratio);
        // The right half walks the left nodes in reverse, taking each mirrored node's control
        // points in swapped order so the outline matches the left side.
        path.cubicTo(mirroredPeak.startPoint.x, startPoint.offsetY - (startPoint.offsetY - mirroredPeak.startPoint.y) * ratio,
                rightHighCurve.endPoint.x, startPoint.offsetY - (startPoint.offsetY - rightHighCurve.endPoint.y) * ratio,
                rightHighCurve.offsetX, startPoint.offsetY - (startPoint.offsetY - rightHighCurve.offsetY) * ratio);
        path.cubicTo(rightHighCurve.startPoint.x, startPoint.offsetY - (startPoint.offsetY - rightHighCurve.startPoint.y) * ratio,
                rightLowCurve.endPoint.x, startPoint.offsetY - (startPoint.offsetY - rightLowCurve.endPoint.y) * ratio,
                rightLowCurve.offsetX, startPoint.offsetY - (startPoint.offsetY - rightLowCurve.offsetY) * ratio);
        path.cubicTo(rightLowCurve.startPoint.x, startPoint.offsetY - (startPoint.offsetY - rightLowCurve.startPoint.y) * ratio,
                endPoint.startPoint.x, startPoint.offsetY - (startPoint.offsetY - endPoint.startPoint.y) * ratio,
                endPoint.offsetX, startPoint.offsetY - (startPoint.offsetY - endPoint.offsetY) * ratio);
        // Closes the outline along the bottom edge back to the start, so the fill covers the area
        // under the curves.
        path.lineTo(startPoint.offsetX, startPoint.offsetY);
        canvas.drawPath(path, paint);
        // The shared path is cleared after drawing so the next frame does not append to this one.
        path.reset();
    }

    public void setAlphaRatio(float alphaRatio){
        // Alpha is 255 minus the argument, truncated: 55.5 gives 199.
        paint.setAlpha((int) (255-alphaRatio));
        // postInvalidate schedules a redraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        postInvalidate();
    }
}
