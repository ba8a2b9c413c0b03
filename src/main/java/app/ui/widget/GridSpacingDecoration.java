/*
 * Item decoration that spaces a RecyclerView grid of mSpanCount columns. Each item's left and
 * right insets come from its column, so the spacing is spread evenly across each row. The
 * includeEdge flag chooses whether outer edges get spacing as well.
 */
package app.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration{
    public int mSpacing;
    public int mSpanCount;
    public boolean mIncludeEdge;
    public int mEdgeSpacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
        this.mIncludeEdge = includeEdge;
    }

    public GridSpacingDecoration(int spanCount, int spacing, int edgeSpacing, boolean includeEdge) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
        this.mIncludeEdge = includeEdge;
        this.mEdgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Assumes items fill columns in adapter order, one cell each. spanCount must be positive
        // because it is used as a divisor.
        int column = position % mSpanCount;

        if (mIncludeEdge) {
            // With edges, the left inset shrinks and the right inset grows across the row.
            // Example: spacing 12 with 3 columns gives left/right of 12/4, 8/8 and 4/12. Both
            // outer edges get 12, and each gap between items sums to 12.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;

            if (mEdgeSpacing != 0) {
                // A nonzero mEdgeSpacing replaces the spacing below each item.
                outRect.bottom = mEdgeSpacing;
            }else {
                outRect.bottom = mSpacing;
            }
        } else {
            // Without edges, the outer sides get 0. Spacing 12 with 3 columns gives left/right of
            // 0/8, 4/4 and 8/0.
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            if (position >= mSpanCount) {
                // Every row after the first gets a top inset of spacing plus spacing/spanCount; in
                // the example that is 12 + 4 = 16.
                outRect.top = mSpacing + mSpacing / mSpanCount;
            }
        }
    }
}
