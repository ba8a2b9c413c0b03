package app.detail.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class GeometryUtil {
    /**
     * dpType is a TypedValue unit such as COMPLEX_UNIT_DIP. The cast truncates: at density 1.5,
     * 3.3 dp is 4.95 and becomes 4.
     */
    public static int dpToPx(Context context, float dp, int dpType) {
        Resources res = context.getResources();
        return (int) TypedValue.applyDimension(dpType, dp, res.getDisplayMetrics());
    }


    /**
     * Point at parameter t on the quadratic Bézier curve p0, p1, p2.
     */
    public static float quadraticBezier(float t, float p0, float p1, float p2) {
        float t1 = 1.0f - t;
        return t1 * t1 * p0 + 2.0f * t * t1 * p1 + t * t * p2;
    }

    /**
     * Control point of the quadratic Bézier from p0 to p2 that passes through v at parameter t.
     */
    public static float solveQuadraticT(float v, float t, float p0, float p2) {
        float t1 = 1.0f - t;
        // t must be strictly between 0 and 1, since the divisor is zero at either end. Example:
        // p0=0, p2=10, t=0.5, v=5 gives 5.
        return (v - t1 * t1 * p0 - t * t * p2) / (t * 2.0f * t1);
    }
}
