/*
 * Draws a filled tab background whose top edge dips into a small V-shaped notch, switching the
 * fill between the H1 and B1 colors as the pressed state changes. Points and colors are set once
 * in initialize. draw rebuilds the outline from the canvas size on every call, and onStateChange
 * invalidates so that the new color gets drawn. An extra stroke is drawn only when both
 * strokePaint and strokePath have been assigned from outside.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.StateListDrawable;

import app.util2.DisplayUtil;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

public class CurvedTabDrawable extends StateListDrawable {


    public Paint fillPaint;
    public Paint strokePaint;

    public PointF startPoint;
    public PointF peakPoint;
    public PointF endPoint;

    public int normalColor;
    public int pressedColor;

    public Path path;
    public Path strokePath;
    public Context context;

    public CurvedTabDrawable() {
        initialize();
    }

    public final void initialize() {
        context = NineAppsApplication.getInstance();
        normalColor = context.getResources().getColor(R.color.H1);
        pressedColor = context.getResources().getColor(R.color.B1);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // The notch starts 29 dp from the left, drops 7 dp at 36 dp and returns to the top at 43
        // dp. At density 2 that is about (58,0), (72,14) and (86,0).
        startPoint = new PointF(DisplayUtil.dp2px(NineAppsApplication.getInstance(),29), 0);
        peakPoint = new PointF(DisplayUtil.dp2px(NineAppsApplication.getInstance(),36), DisplayUtil.dp2px(NineAppsApplication.getInstance(),7));
        endPoint = new PointF(DisplayUtil.dp2px(NineAppsApplication.getInstance(),43), 0);
        path = new Path();
    }


    @Override
    public void draw(Canvas canvas) {

        if (hasState(android.R.attr.state_pressed)) {
            fillPaint.setColor(pressedColor);
        } else {
            fillPaint.setColor(normalColor);
        }

        canvas.drawColor(Color.TRANSPARENT);
        path.reset();
        // The outline runs along the top through the notch, then around the right, bottom and left
        // edges, using the canvas size rather than the bounds.
        path.moveTo(0, 0);
        path.lineTo(startPoint.x, startPoint.y);
        path.lineTo(peakPoint.x, peakPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        path.lineTo(canvas.getWidth(), 0);
        path.lineTo(canvas.getWidth(), canvas.getHeight());
        path.lineTo(0, canvas.getHeight());
        path.close();

        canvas.drawPath(path, fillPaint);

        if (strokePaint != null && strokePath != null) {
            canvas.drawPath(strokePath, strokePaint);
        }
    }


    @Override
    public boolean onStateChange(int[] stateSet) {
        invalidateSelf();
        return super.onStateChange(stateSet);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Only adds to a strokePath that has already been assigned, tracing the left, bottom and
        // right edges and leaving the top open.
        if (strokePath != null) {
            strokePath.moveTo(left, top);
            strokePath.lineTo(left, bottom);
            strokePath.lineTo(right, bottom);
            strokePath.lineTo(right, top);
        }
    }

    /**
     * Scans the current state set linearly for the given attribute.
     */
    public final boolean hasState(int state) {
        int[] stateSet = getState();
        for (int s : stateSet) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

}
