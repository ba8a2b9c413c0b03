/*
 * Makes RecyclerView smooth scrolls stop with the target item aligned to the top of the list,
 * rather than scrolling only as far as needed to bring it into view. smoothScrollToPosition builds
 * a SnappingSmoothScroller for each request. The scroller asks this layout manager for the scroll
 * direction and reports a start snap preference for vertical scrolling; horizontal snapping keeps
 * the default.
 */
package com.mobile.indiapp.manager;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingLinearLayoutManager extends LinearLayoutManager{
    public SnappingLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {

        // A new scroller is made for each call, because a scroller is bound to one target and is
        // started once.
        RecyclerView.SmoothScroller smoothScroller = new SnappingSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * This class is not static so computeScrollVectorForPosition can reach the enclosing layout
     * manager.
     */
    public class SnappingSmoothScroller extends LinearSmoothScroller {
        public SnappingSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the layout manager, so the direction follows its orientation and
            // current layout.
            return SnappingLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        // Snap the target item to the start of the list
        @Override
        public int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }


    }
}
