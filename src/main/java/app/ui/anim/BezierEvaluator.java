package app.ui.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Point on the cubic Bezier curve from the start value to the end value, bent by two control
 * points.
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {
    public final PointF control1;
    public final PointF control2;

    public BezierEvaluator(PointF control1, PointF control2) {
        this.control1 = control1;
        this.control2 = control2;
    }

    @Override
    public PointF evaluate(float t, PointF start, PointF end) {
        float u = 1 - t;
        float a = u * u * u;
        float b = 3 * u * u * t;
        float c = 3 * u * t * t;
        float d = t * t * t;
        return new PointF(a * start.x + b * control1.x + c * control2.x + d * end.x,
                a * start.y + b * control1.y + c * control2.y + d * end.y);
    }
}
