/*
 * Holds a start point, an end point and an x and y offset.
 */
package app.ui.widget;

import android.graphics.PointF;

public class CurvePoints {
    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();
    public float offsetX;
    public float offsetY;
}
