package app.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Header background of the album pages: a diagonal blue-to-violet gradient.
 */
public class GradientBackgroundDrawable extends GradientDrawable {
    private static final int START_COLOR = 0xFF4A90E2;
    private static final int END_COLOR = 0xFF7B5CD6;

    public GradientBackgroundDrawable(Context context) {
        super(Orientation.TL_BR, new int[]{START_COLOR, END_COLOR});
    }
}
