/*
 * Tests XRecyclerView under Robolectric: setUp gives each test a fresh list with a vertical linear
 * layout manager, a loading listener that appends "refresh" or "more" to calls, and a three-row
 * RowAdapter. Each test then drives the list and reads calls and the load-more footer state. The
 * tests cover the footer's paging states, how the wrapping adapter maps header and footer rows to
 * inner positions, paging when scrolling comes to rest, refresh header dragging and style, and the
 * refused view type.
 */
package com.mobile.indiapp.widget.xrecycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paging and row layout of the lists' XRecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    private Context context;
    private XRecyclerView list;
    /**
     * Listener callbacks in the order they arrived; its size is the number of page loads asked
     * for.
     */
    private final List<String> calls = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter(3);

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        list = new XRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        // The list wraps this adapter, and tests get the wrapper back through getAdapter().
        list.setAdapter(adapter);
    }

    @Test
    public void pageLoadIsAskedOnceAndAFailedPageRetriesOnTap() {
        // A second start while the first page is still loading must not call onLoadMore again, so
        // calls holds a single "more".
        list.startLoadMore();
        list.startLoadMore();
        assertEquals(Collections.singletonList("more"), calls);
        assertEquals(LoadingMoreFooter.STATE_LOADING, list.loadingMoreFooter.getState());

        // false marks the page failed, and the footer becomes a retry: one tap asks onLoadMore
        // again, bringing calls to two.
        list.loadMoreComplete(false);
        assertEquals(LoadingMoreFooter.STATE_FAILED, list.loadingMoreFooter.getState());
        list.loadingMoreFooter.performClick();
        assertEquals(2, calls.size());

        // true completes the page: the footer is hidden and a tap on it must ask nothing, so calls
        // stays at two.
        list.loadMoreComplete(true);
        assertEquals(LoadingMoreFooter.STATE_COMPLETE, list.loadingMoreFooter.getState());
        assertEquals(View.GONE, list.loadingMoreFooter.getVisibility());
        list.loadingMoreFooter.performClick();
        assertEquals(2, calls.size());
    }

    @Test
    public void noMoreStopsPagingUntilReset() {
        // noMoreData takes precedence over a later loadMoreComplete, so the footer stays in
        // STATE_NOMORE and startLoadMore asks nothing.
        list.noMoreData();
        list.loadMoreComplete(false);
        assertEquals(LoadingMoreFooter.STATE_NOMORE, list.loadingMoreFooter.getState());
        list.startLoadMore();
        assertTrue(calls.isEmpty());

        // setHasMore(true) lifts the stop, so the next start asks for exactly one page.
        list.setHasMore(true);
        list.startLoadMore();
        assertEquals(Collections.singletonList("more"), calls);

        // With load-more disabled, a start after a completed page still asks nothing.
        list.setLoadingMoreEnabled(false);
        list.loadMoreComplete(true);
        list.startLoadMore();
        assertEquals(1, calls.size());
    }

    @Test
    public void rowsAroundTheItemsMapToTheAdapterPositions() {
        list.addHeaderView(new View(context));
        list.addFooterView(new View(context));
        XRecyclerView.WrapAdapter wrap = (XRecyclerView.WrapAdapter) list.getAdapter();

        // refresh header, header view, 3 items, footer view, load-more footer
        assertEquals(2, list.getHeadersCount());
        // Positions: refresh header 0, header view 1, items 2 to 4, footer view 5, load-more
        // footer 6.
        assertEquals(7, wrap.getItemCount());
        assertTrue(wrap.isRefreshHeader(0));
        assertTrue(wrap.isHeader(1));
        assertFalse(wrap.isHeader(2));
        assertTrue(wrap.isFooter(5));
        assertTrue(wrap.isFooter(6));
        assertEquals(RowAdapter.TYPE, wrap.getItemViewType(4));

        FrameLayout parent = new FrameLayout(context);
        // Wrapped position 3 is the second item, so the inner adapter must be bound at 3 minus the
        // 2 header rows, which is 1.
        RecyclerView.ViewHolder holder = wrap.onCreateViewHolder(parent, wrap.getItemViewType(3));
        wrap.onBindViewHolder(holder, 3);
        assertEquals(Collections.singletonList(1), adapter.bound);

        // Hiding the foot views drops both footer rows: 7 - 2 = 5.
        list.setShowFootViews(false);
        assertEquals(5, wrap.getItemCount());
    }

    @Test
    public void aListThatComesToRestAtItsLastRowAsksForTheNextPage() {
        // Twenty rows of at least 50 pixels overflow the 200-pixel list, so at the top the last
        // row is off screen and going idle asks nothing.
        list.setAdapter(new RowAdapter(20));
        layOut();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(calls.isEmpty());

        // Once the last wrapped row is on screen, only the idle state asks for the next page, not
        // dragging.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        assertTrue(calls.isEmpty());
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(Collections.singletonList("more"), calls);
    }

    /**
     * Measures and lays out the list at exactly 100 by 200 pixels, so the layout manager places
     * rows that the paging check can see.
     */
    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 200);
    }

    @Test
    public void aHeaderPulledPastItsMaxShrinksWhenDraggedBackUp() {
        ArrowRefreshHeader header = list.getRefreshHeader();
        // The expected height is the sum of the moves, maxHeight + 20 - 30 = maxHeight - 10, so
        // the overshoot past maxHeight must be kept and the upward drag shrinks it from there.
        header.onMove(header.maxHeight + 20);
        header.onMove(-30);
        assertEquals(header.maxHeight - 10, header.getVisiableHeight());
    }

    @Test
    public void aPlainProgressStyleAfterTheAnimatedOneRefreshesAndResets() {
        // Style 0 is the non-animated progress; refresh() must still move the header to state 3,
        // and reset() must bring it back to 0.
        list.setRefreshProgressStyle(0);
        ArrowRefreshHeader header = list.getRefreshHeader();
        list.refresh();
        assertEquals(3, header.getState());
        header.reset();
        assertEquals(0, header.getState());
    }

    @Test(expected = IllegalStateException.class)
    public void anItemTypeInTheReservedRangeIsRefused() {
        // A view type of 10000 from the inner adapter falls in the range the wrapper keeps for
        // itself; position 1 is the first item, since only the refresh header comes before it.
        adapter.type = 10000;
        ((XRecyclerView.WrapAdapter) list.getAdapter()).getItemViewType(1);
    }

    /**
     * Inner adapter with count bare rows and a settable view type; bound records each position the
     * wrapper binds.
     */
    private static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE = 7;
        final List<Integer> bound = new ArrayList<>();
        final int count;
        int type = TYPE;

        RowAdapter(int count) {
            this.count = count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            // The minimum height gives rows a real size, so twenty of them overflow the laid-out
            // list.
            row.setMinimumHeight(50);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return type;
        }
    }
}
