package com.ixnobex.feature.adshark.impl;

import android.graphics.Rect;
import android.view.View;

public class AdImpressionHelper {

    /**
     * True when the view is shown and at least 1/ratio of its area is on screen.
     */
    public static boolean isShown(View view, int ratio) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long visible = (long) rect.width() * rect.height();
        long total = (long) view.getWidth() * view.getHeight();
        return visible * Math.max(ratio, 1) >= total;
    }
}
