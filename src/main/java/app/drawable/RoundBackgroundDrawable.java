/*
 * A rounded white rectangle drawable used as a card background.
 */
package app.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * White card background with 4dp rounded corners.
 */
public class RoundBackgroundDrawable extends GradientDrawable {

    public RoundBackgroundDrawable(Context context) {
        setShape(RECTANGLE);
        setColor(Color.WHITE);
        // Density scales 4dp to pixels, e.g. 12px at density 3.0.
        setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
    }
}
