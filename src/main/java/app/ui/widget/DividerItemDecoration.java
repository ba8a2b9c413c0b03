/*
 * Adds spacing around RecyclerView items and can paint that spacing with a divider drawable. The
 * edges bit mask chooses which sides get space. getItemOffsets asks the SpacingProvider for each
 * chosen side at the item's position, and onDraw paints bands whose thickness also comes from the
 * provider. ThresholdSpacing gives a fixed spacing to positions above a cutoff and zero to the
 * rest. Without a divider, only the offsets are applied.
 */
package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Returns the gap in pixels for an item position. getItemOffsets passes a single edge bit as
     * direction, while the draw methods pass the mask's combined bits for one axis.
     */
    public static interface SpacingProvider {
        int getSpacing(int direction, int position);
    }

    /**
     * Ignores direction and depends only on position.
     */
    public static class ThresholdSpacing implements SpacingProvider {

        public int spacing;
        public int minPosition;

        public ThresholdSpacing(int spacing) {
            this.spacing = spacing;
            // With a cutoff of -1, every non-negative position gets the spacing.
            minPosition = -1;
        }

        public ThresholdSpacing(int spacing, int minPosition) {
            this.spacing = spacing;
            this.minPosition = minPosition;
        }

        @Override
        public int getSpacing(int direction, int position) {
            // The test is strict: a minPosition of 0 gives position 0 a gap of 0 and position 1
            // the full spacing.
            return position > minPosition ? spacing : 0;
        }
    }

    public Drawable divider;
    // bit mask of edges: 1 = top, 2 = left, 4 = right, 8 = bottom
    public int edges;
    /**
     * Insets shrink each painted band on its four sides; they do not change item offsets.
     */
    public Rect insets = new Rect();

    public SpacingProvider spacingProvider;


    public DividerItemDecoration(int color, int edges, SpacingProvider spacingProvider) {
        this.spacingProvider = spacingProvider;
        this.edges = edges;
        divider = new ColorDrawable(color);
    }

    /**
     * Leaves divider null, so onDraw returns early and only offsets apply until setDividerColor
     * creates a divider.
     */
    public DividerItemDecoration(int edges, SpacingProvider spacingProvider) {
        this.spacingProvider = spacingProvider;
        this.edges = edges;
    }

    public void setInsets(int left, int top, int right, int bottom) {
        insets.set(left, top, right, bottom);
    }

    /**
     * Recolors the existing ColorDrawable in place on API 11 and later. Otherwise, including when
     * divider is null or is another drawable type, it is replaced with a new ColorDrawable.
     */
    public void setDividerColor(int color) {
        if (divider instanceof ColorDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ((ColorDrawable) divider).setColor(color);
        } else {
            divider = new ColorDrawable(color);
        }
    }

    /**
     * True only when every bit of target is set, so a combined target such as 6 needs both left
     * and right.
     */
    public final boolean hasEdge(int target) {
        return (edges & target) == target;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (divider == null) {
            return;
        }

        if (hasEdge(1) || hasEdge(8))
            drawTopBottomDividers(c, parent);
        if (hasEdge(2) || hasEdge(4))
            drawLeftRightDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reads the position the view was laid out at, which is the same value the draw pass
        // reads.
        final int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Sides that are not in the mask leave outRect untouched, so they keep whatever value the
        // caller passed in.
        if (hasEdge(2))
            outRect.left = spacingProvider.getSpacing(2, position);
        if (hasEdge(1))
            outRect.top = spacingProvider.getSpacing(1, position);
        if (hasEdge(4))
            outRect.right = spacingProvider.getSpacing(4, position);
        if (hasEdge(8))
            outRect.bottom = spacingProvider.getSpacing(8, position);
    }

    /**
     * Paints one vertical band per attached child, spanning the parent's height minus its padding.
     */
    public final void drawLeftRightDividers(Canvas c, RecyclerView parent) {
        final int paddingTop = parent.getPaddingTop();
        final int paddingBottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            // Passes the mask's left/right bits (2, 4 or 6) as direction, not necessarily a single
            // edge.
            int spacing = spacingProvider.getSpacing(edges & 6, position);
            if (spacing > 0) {
                int x1, x2;
                // The left edge takes priority: child left 100 with spacing 8 gives a band at x
                // 92..100. When both sides are set, only the left band is drawn.
                if (hasEdge(2)) {
                    x2 = child.getLeft();
                    x1 = x2 - spacing;
                } else {
                    x1 = child.getRight();
                    x2 = x1 + spacing;
                }
                divider.setBounds(x1 + insets.left, paddingTop + insets.top, x2 - insets.right, paddingBottom - insets.bottom);
                divider.draw(c);
            }
        }
    }

    public final void drawTopBottomDividers(Canvas c, RecyclerView parent) {
        final int paddingLeft = parent.getPaddingLeft();
        final int paddingRight = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            // Passes the mask's top/bottom bits (1, 8 or 9) as direction.
            int spacing = spacingProvider.getSpacing(edges & 9, position);
            if (spacing > 0) {
                int y1, y2;
                // The top edge takes priority: child top 200 with spacing 4 gives a band at y
                // 196..200, and no bottom band is drawn.
                if (hasEdge(1)) {
                    y2 = child.getTop();
                    y1 = y2 - spacing;
                } else {
                    y1 = child.getBottom();
                    y2 = y1 + spacing;
                }
                if (y1 < y2) {
                    divider.setBounds(paddingLeft + insets.left, y1 + insets.top, paddingRight - insets.right, y2 - insets.bottom);
                    divider.draw(c);
                }
            }
        }
    }

}
