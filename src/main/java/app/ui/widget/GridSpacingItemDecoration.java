/*
 * Computes per-item gaps for a grid RecyclerView from each item's column (adapter position modulo
 * spanCount), so that every column gets the same total horizontal gap.
 */
package app.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.DisplayUtil;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right gaps of 30/10, 20/20 and
            // 10/30, so the outer edges also receive the full spacing.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            // The same example without edges gives 0/20, 10/10 and 20/0.
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                // Rows after the first get a top gap of spacing plus spacing/spanCount plus 4 dp.
                outRect.top = spacing + spacing/spanCount + DisplayUtil.dp2px(view.getContext(),4);
            }
        }
    }
}
