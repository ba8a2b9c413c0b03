package com.ixnobex.library.player.surface;

import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a video surface at a top offset with a given size, inside a parent that takes margins.
 */
final class SurfaceParams {

    static void apply(View view, int top, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = width;
        params.height = height;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = top;
        }
        view.setLayoutParams(params);
    }
}
