/*
 * Holds the pager's page and scroll fraction, set by onViewPagerPageChanged, and draws over its
 * tab children: a bottom bar moved and recoloured between the current and next tab, then a
 * vertical divider after every tab but the last. Colours come from a custom colorizer when one is
 * set, else from the built-in one cycling through colour arrays; setting default colours drops the
 * custom one. Each setter invalidates so the next draw uses the new value.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.mobile.indiapp.widget.SlidingTabLayout;

/**
 * Row of tab titles of SlidingTabLayout. Draws the selected tab's indicator line, sliding towards
 * the next tab as the pager scrolls, and a divider between tabs.
 */
public class SlidingTabStrip extends LinearLayout {
    /**
     * Opaque indicator colour; the divider colour is black at alpha 0x1A, about 10%.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_DIVIDER_COLOR = 0x1A000000;

    public final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int indicatorLineHeight;
    /** 0 draws the line across the whole tab; otherwise it is this wide, centred. */
    public int indicatorLineWidth;
    public int selectedPosition;
    public float selectionOffset;
    public SlidingTabLayout.TabColorizer customTabColorizer;
    public final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

    public SlidingTabStrip(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this no bar or divider would be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // 3dp, e.g. 9px at density 3; the divider stroke stays at least 1px even where the density
        // cast gives 0.
        indicatorLineHeight = (int) (3 * density);
        dividerPaint.setStrokeWidth(Math.max(1, (int) density));
        defaultTabColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);
        defaultTabColorizer.setDividerColors(DEFAULT_DIVIDER_COLOR);
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // A custom colorizer wins in getTabColorizer, so it is cleared or the new colours would
        // not show.
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    public void setDividerColors(int... colors) {
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    public void setIndicatorLineHeight(int indicatorLineHeight) {
        this.indicatorLineHeight = indicatorLineHeight;
        invalidate();
    }

    public void setIndicatorLineWidth(int indicatorLineWidth) {
        this.indicatorLineWidth = indicatorLineWidth;
        invalidate();
    }

    public SlidingTabLayout.TabColorizer getTabColorizer() {
        return customTabColorizer != null ? customTabColorizer : defaultTabColorizer;
    }

    /**
     * position is the page on the left of the scroll, offset how far (0..1) it is towards the next.
     */
    public void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int childCount = getChildCount();
        // Nothing is drawn with no tabs, or while the stored position points past the last one.
        if (childCount == 0 || selectedPosition >= childCount) {
            return;
        }
        SlidingTabLayout.TabColorizer colorizer = getTabColorizer();
        int height = getHeight();

        View selected = getChildAt(selectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        int color = colorizer.getIndicatorColor(selectedPosition);
        // Interpolation happens only mid-scroll and never from the last tab, which has no next
        // one.
        if (selectionOffset > 0f && selectedPosition < childCount - 1) {
            int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
            if (color != nextColor) {
                // With offset 0.25 the colour is 25% next tab and 75% current; skipped when both
                // match.
                color = blendColors(nextColor, color, selectionOffset);
            }
            View next = getChildAt(selectedPosition + 1);
            // Edges mix linearly: at offset 0.5, current tab 0..100 and next 100..250, the bar
            // spans 50..175.
            left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
            right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
        }
        // Only narrows, never widens; the span 50..175 with width 40 becomes 92.5..132.5 around
        // centre 112.5.
        if (indicatorLineWidth > 0 && right - left > indicatorLineWidth) {
            float center = (left + right) / 2f;
            left = center - indicatorLineWidth / 2f;
            right = center + indicatorLineWidth / 2f;
        }
        indicatorPaint.setColor(color);
        canvas.drawRect(left, height - indicatorLineHeight, right, height, indicatorPaint);

        // Dividers cover the middle half of the height, e.g. 12..36 for height 48, one at the
        // right edge of each tab but the last.
        int dividerTop = height / 4;
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(colorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), dividerTop, child.getRight(), height - dividerTop, dividerPaint);
        }
    }

    /**
     * Mix of two colours: ratio 1 gives color1, 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
        // Color.rgb makes the result opaque, dropping any alpha of the inputs; the int casts
        // truncate.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public int getIndicatorColor(int position) {
            // Colours repeat by position, e.g. with two colours tab 3 gets the second; the array
            // needs at least one value, as its length is the divisor.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
