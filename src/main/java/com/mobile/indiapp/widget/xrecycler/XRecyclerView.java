/*
 * Wraps a RecyclerView adapter in WrapAdapter so that a pull-to-refresh header row, caller-added
 * header and footer rows and a load-more footer row surround its items, and drives those rows from
 * touch and scroll events. Touch moves at the top feed the refresh header, and a release that the
 * header accepts calls LoadingListener.onRefresh. An idle scroll that shows the last row calls
 * startLoadMore, which marks a load in progress and calls onLoadMore. The flags isLoadingData and
 * isNoMore are set back by the caller through loadMoreComplete, noMoreLoading and reset, and they
 * gate further page requests. setAdapter builds the header if needed and registers an observer
 * that forwards the inner adapter's changes to the wrapper.
 */
package com.mobile.indiapp.widget.xrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with a pull-to-refresh header, header and footer views and a load-more footer.
 * Row order: refresh header, header views, adapter items, footer views, load-more footer.
 */
public class XRecyclerView extends RecyclerView {
    /** Finger movement is divided by this before it reaches the refresh header. */
    private static final float DRAG_RATE = 2;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Shared by reference with every WrapAdapter built in setAdapter, so adding to or removing
     * from these lists changes the wrapper's rows; a notify call or a new setAdapter is still
     * needed before the list redraws.
     */
    public final ArrayList<View> headerViews = new ArrayList<>();
    public final ArrayList<View> footerViews = new ArrayList<>();
    /**
     * Null until prepareHeader runs, which setAdapter and getRefreshHeader do; the touch and
     * refresh paths check for null directly or through isOnTop.
     */
    public BaseRefreshHeader refreshHeader;
    public LoadingMoreFooter loadingMoreFooter;
    /**
     * Rebuilt on each setAdapter call; before the first call it is null, and the add and toggle
     * methods then only update their fields.
     */
    public WrapAdapter wrapAdapter;
    /**
     * The adapter last passed to setAdapter, kept so its data observer can be unregistered when a
     * different adapter replaces it.
     */
    public Adapter innerAdapter;
    public LoadingListener loadingListener;
    public boolean pullRefreshEnabled = true;
    public boolean loadingMoreEnabled = true;
    public boolean showFootViews = true;
    /**
     * True from startLoadMore until loadMoreComplete, noMoreLoading or reset; while it is true
     * startLoadMore asks for no further page.
     */
    public boolean isLoadingData;
    /**
     * Set by noMoreLoading and cleared by reset or by a pull refresh; while set, startLoadMore
     * does nothing and loadMoreComplete leaves the footer as it is.
     */
    public boolean isNoMore;
    /**
     * The initial -1 is handed to the header as it stands unless setRefreshProgressStyle changes
     * it first.
     */
    public int progressStyle = -1;
    /**
     * Raw Y of the previous touch event; -1 marks that no gesture is being tracked, and
     * onTouchEvent then seeds it from the current event so the first delta is zero.
     */
    public float lastY = -1;
    /**
     * One observer instance, so the same object can be unregistered from the old adapter when the
     * adapter changes.
     */
    public final AdapterDataObserver dataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the load-more footer is built here; the refresh header is created on first need in
     * prepareHeader.
     */
    public XRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadingMoreFooter = new LoadingMoreFooter(context);
        loadingMoreFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed page is fetched again when its footer is tapped.
                if (loadingMoreFooter.getState() == LoadingMoreFooter.STATE_FAILED) {
                    startLoadMore();
                }
            }
        });
    }

    /**
     * Builds the refresh header on first use and applies the progress style to it.
     */
    public void prepareHeader() {
        // Built once; later calls keep the existing header, whose style setRefreshProgressStyle
        // updates directly.
        if (refreshHeader == null) {
            refreshHeader = new ArrowRefreshHeader(getContext());
            refreshHeader.setProgressStyle(progressStyle);
        }
    }

    public ArrowRefreshHeader getRefreshHeader() {
        prepareHeader();
        // The cast matches the ArrowRefreshHeader that prepareHeader creates.
        return (ArrowRefreshHeader) refreshHeader;
    }

    public void setRefreshProgressStyle(int style) {
        progressStyle = style;
        // Before the header exists the style is only stored, and prepareHeader applies it when it
        // builds the header.
        if (refreshHeader != null) {
            refreshHeader.setProgressStyle(style);
        }
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        if (headerViews.remove(view) && wrapAdapter != null) {
            // Header view types follow their index, so held header rows are dropped and rebuilt.
            super.setAdapter(wrapAdapter);
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows in front of the adapter's items: the refresh header and the header views.
     */
    public int getHeadersCount() {
        // Counts the refresh header row whether or not pull refresh is enabled, because
        // WrapAdapter always keeps that row; this matches the wrapper's own count because
        // setAdapter always gives it an empty topViews list.
        return 1 + headerViews.size();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Turning load-more off also takes a loading or failed footer back to the complete state.
        if (!enabled) {
            loadingMoreFooter.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
        // The footer row comes and goes with the setting.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setShowFootViews(boolean show) {
        showFootViews = show;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the load-more footer and asks the listener for the next page.
     */
    public void setLoadingMore(boolean loading) {
        // Called with true by startLoadMore; the flag blocks repeat requests until one of the
        // completion calls clears it.
        isLoadingData = loading;
        loadingMoreFooter.setState(loading ? LoadingMoreFooter.STATE_LOADING : LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * Ends a page load. A failed page leaves a footer that retries on tap.
     */
    public void loadMoreComplete(boolean loaded) {
        isLoadingData = false;
        // After noMoreLoading the no-more footer stays. For example, noMoreLoading followed by
        // loadMoreComplete(false) keeps STATE_NOMORE but still clears isLoadingData.
        if (!isNoMore) {
            loadingMoreFooter.setState(loaded ? LoadingMoreFooter.STATE_COMPLETE : LoadingMoreFooter.STATE_FAILED);
        }
    }

    public void refreshComplete() {
        if (refreshHeader != null) {
            refreshHeader.refreshComplete();
        }
    }

    /**
     * Shows the refresh header as refreshing; the caller loads the data itself.
     */
    public void refresh() {
        // Does nothing before the header exists or with pull refresh off. The header goes to state
        // 3, which startLoadMore treats as blocking page loads, and scrolls open to its measured
        // height.
        if (pullRefreshEnabled && refreshHeader != null) {
            refreshHeader.setState(3);
            refreshHeader.smoothScrollTo(refreshHeader.getMMeasuredHeight());
        }
    }

    /**
     * Back to the first page: loading and no-more states are cleared.
     */
    public void reset() {
        // The footer returns to COMPLETE, so an earlier no-more or failed state disappears and
        // paging can start again.
        isLoadingData = false;
        isNoMore = false;
        loadingMoreFooter.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * True clears the end mark through reset; false marks the end through noMoreLoading.
     */
    public void setHasMore(boolean hasMore) {
        if (hasMore) {
            reset();
        } else {
            noMoreLoading();
        }
    }

    /**
     * The last page is in: the footer says so and no further page is asked for.
     */
    public void noMoreLoading() {
        isLoadingData = false;
        isNoMore = true;
        loadingMoreFooter.setState(LoadingMoreFooter.STATE_NOMORE);
    }

    /**
     * noMoreData, setNoMore() and showNoMore each just call noMoreLoading.
     */
    public void noMoreData() {
        noMoreLoading();
    }

    public void setNoMore() {
        noMoreLoading();
    }

    public void setNoMore(boolean noMore) {
        if (noMore) {
            noMoreLoading();
        } else {
            reset();
        }
    }

    public void showNoMore() {
        noMoreLoading();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The header must exist before the wrapper is built, because WrapAdapter keeps the view it
        // is given and would not see a header created later.
        prepareHeader();
        // A new wrapper is made on each call. Its topViews list is new and empty, so the refresh
        // header is always row 0. showsFooters and showsLoadMore read this view's flags each time
        // they are called, so toggles take effect on the next notify.
        wrapAdapter = new WrapAdapter(adapter, new ArrayList<View>(), refreshHeader, headerViews, footerViews, loadingMoreFooter) {
            @Override
            public boolean showsFooters() {
                return showFootViews;
            }

            @Override
            public boolean showsLoadMore() {
                return loadingMoreEnabled && showFootViews;
            }
        };
        super.setAdapter(wrapAdapter);
        // Setting the same adapter again keeps its single observer registration instead of
        // registering it twice.
        if (innerAdapter != adapter) {
            if (innerAdapter != null) {
                innerAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            adapter.registerAdapterDataObserver(dataObserver);
            innerAdapter = adapter;
        }
    }

    public final void startLoadMore() {
        // Each guard blocks a request: no listener, a page already loading, the end already
        // reached, or load-more turned off.
        if (loadingListener == null || isLoadingData || isNoMore || !loadingMoreEnabled) {
            return;
        }
        // No page is asked for while the refresh header's state is 3 or higher, which refresh()
        // sets.
        if (refreshHeader != null && refreshHeader.getState() >= 3) {
            return;
        }
        setLoadingMore(true);
        loadingListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The check runs only when scrolling settles, and only once an adapter is set.
        if (state != SCROLL_STATE_IDLE || wrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager is covered by the first branch because it extends LinearLayoutManager;
        // any other layout manager leaves -1, and the check below then fails because the wrapper
        // always has at least one row.
        int lastVisible = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // A staggered grid reports one position per span; the largest of them is the last
            // visible row.
            for (int position : last) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        // The next page is asked for once the last row is on screen and the list holds more rows
        // than fit on it.
        if (lastVisible >= wrapAdapter.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            // Example: one refresh header, no header views, 10 items and a shown load-more footer
            // give 12 rows. Once row 11, the footer, is visible and the list holds more items than
            // attached children, startLoadMore runs.
            startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Seeds lastY when a gesture reaches this view without an ACTION_DOWN seen first, so the
        // first move has a zero delta.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with DRAG_RATE 2, a 40 px finger move pulls the header 20 px.
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                // isOnTop is false while the header is null, so refreshHeader is never
                // dereferenced when it does not exist.
                if (isOnTop() && pullRefreshEnabled) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    // While the header is pulled out the list does not scroll under it.
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < 3) {
                        return false;
                    }
                }
                break;
            // Up, cancel and every other action end the gesture: lastY goes back to -1, and the
            // header's release decides whether a refresh starts.
            default:
                lastY = -1;
                if (isOnTop() && pullRefreshEnabled && refreshHeader.release()) {
                    refreshHeader.recordTime();
                    if (loadingListener != null) {
                        // A refresh starts again from the first page, so the no-more mark is
                        // cleared; isLoadingData and the footer state are left for the caller to
                        // set.
                        isNoMore = false;
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * The list is at its top when the refresh header row is attached.
     */
    public boolean isOnTop() {
        return refreshHeader != null && refreshHeader.getParent() != null;
    }

    /**
     * Registered on the inner adapter only by setAdapter, after wrapAdapter has been assigned, so
     * the range callbacks always find a wrapper; each one forwards to whichever wrapper is
     * current.
     */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        // Ranges are passed on as the adapter gives them; callers that notify the inner adapter
        // add getHeadersCount() themselves.
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Puts the refresh header, header views, footer views and the load-more footer around an
     * adapter. Inner view types must stay below TYPE_REFRESH_HEADER.
     */
    public static class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * View types of 10000 and above belong to the wrapper. The refresh header and load-more
         * rows have fixed types. Header, footer and top rows use ranges starting at 10002, 20000
         * and 30000, plus the row's index in its list.
         */
        private static final int TYPE_REFRESH_HEADER = 10000;
        private static final int TYPE_LOAD_MORE = 10001;
        private static final int TYPE_HEADER_START = 10002;
        private static final int TYPE_FOOTER_START = 20000;

        private static final int TYPE_TOP_START = 30000;

        /**
         * The lists are kept as the references passed in, so changes the owner makes to them show
         * up in the counts and types.
         */
        public final Adapter adapter;
        public final List<View> topViews;
        public final View refreshHeader;
        public final List<View> headerViews;
        public final List<View> footerViews;
        public final View loadMoreView;

        /**
         * topViews sit above the refresh header; headerViews between it and the items.
         */
        public WrapAdapter(Adapter adapter, List<View> topViews, View refreshHeader, List<View> headerViews,
                           List<View> footerViews, View loadMoreView) {
            this.adapter = adapter;
            this.topViews = topViews;
            this.refreshHeader = refreshHeader;
            this.headerViews = headerViews;
            this.footerViews = footerViews;
            this.loadMoreView = loadMoreView;
        }

        /**
         * Subclasses override these to hide rows; XRecyclerView ties them to its own flags.
         */
        public boolean showsFooters() {
            return true;
        }

        public boolean showsLoadMore() {
            return true;
        }

        public Adapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * The refresh header row is always counted, so this is at least 1.
         */
        public int getHeadersCount() {
            return topViews.size() + 1 + headerViews.size();
        }

        /**
         * Example: two footer views with load-more shown give 3; with showsFooters false the
         * result is 0, even when load-more is on.
         */
        public int getFootersCount() {
            if (!showsFooters()) {
                return 0;
            }
            return footerViews.size() + (showsLoadMore() ? 1 : 0);
        }

        public boolean isRefreshHeader(int position) {
            // The refresh header sits right after the top views, so with none it is row 0.
            return position == topViews.size();
        }

        public boolean isHeader(int position) {
            return position >= 0 && position < getHeadersCount();
        }

        public boolean isFooter(int position) {
            // Footers begin right after the inner items. Example: a header count of 3 and 5 items
            // put the first footer at row 8.
            int footerStart = getHeadersCount() + adapter.getItemCount();
            return position >= footerStart && position < footerStart + getFootersCount();
        }

        @Override
        public int getItemCount() {
            return getHeadersCount() + adapter.getItemCount() + getFootersCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows are tested in display order: top views, refresh header, header views, inner
            // items, then footers. Example with no top views, two header views and 4 items: row 0
            // gives 10000, rows 1 and 2 give 10002 and 10003, rows 3 to 6 the inner types, and row
            // 7 a footer view type or 10001.
            if (position < topViews.size()) {
                return TYPE_TOP_START + position;
            }
            if (isRefreshHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isHeader(position)) {
                return TYPE_HEADER_START + position - topViews.size() - 1;
            }
            int inner = position - getHeadersCount();
            if (inner < adapter.getItemCount()) {
                int type = adapter.getItemViewType(inner);
                if (type >= TYPE_REFRESH_HEADER) {
                    throw new IllegalStateException("itemViewType in adapter must be less than " + TYPE_REFRESH_HEADER);
                }
                return type;
            }
            int footer = inner - adapter.getItemCount();
            // Positions past footerViews are the load-more row; getItemCount counts that row only
            // when showsLoadMore is true.
            return footer < footerViews.size() ? TYPE_FOOTER_START + footer : TYPE_LOAD_MORE;
        }

        @Override
        public long getItemId(int position) {
            // Only inner items carry IDs; the wrapper's own rows report NO_ID.
            int inner = position - getHeadersCount();
            if (position >= getHeadersCount() && inner < adapter.getItemCount()) {
                return adapter.getItemId(inner);
            }
            return NO_ID;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The test order follows the ranges: the fixed 10000 and 10001 first, then 30000 and
            // up before 20000 and up before 10002 and up, so each type lands in its own list;
            // anything lower goes to the inner adapter.
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(refreshHeader);
            } else if (viewType == TYPE_LOAD_MORE) {
                return new SimpleViewHolder(loadMoreView);
            } else if (viewType >= TYPE_TOP_START) {
                return new SimpleViewHolder(topViews.get(viewType - TYPE_TOP_START));
            } else if (viewType >= TYPE_FOOTER_START) {
                return new SimpleViewHolder(footerViews.get(viewType - TYPE_FOOTER_START));
            } else if (viewType >= TYPE_HEADER_START) {
                return new SimpleViewHolder(headerViews.get(viewType - TYPE_HEADER_START));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int inner = position - getHeadersCount();
            // Wrapper rows need no binding because their views are given whole; inner rows are
            // bound at their position shifted by the header count.
            if (!isHeader(position) && inner < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, inner);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            int inner = position - getHeadersCount();
            if (!isHeader(position) && inner < adapter.getItemCount()) {
                // An empty payload list means a full bind, so the two-argument form is used then.
                if (payloads.isEmpty()) {
                    adapter.onBindViewHolder(holder, inner);
                } else {
                    adapter.onBindViewHolder(holder, inner, payloads);
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                // In a grid, every header and footer row takes the full span count and each inner
                // item takes one span; this replaces any span lookup set on the manager earlier.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isHeader(position) || isFooter(position) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
            // The inner adapter is told of the attach after the span lookup is in place.
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            // Staggered grids have no span lookup, so header and footer rows are set to full span
            // as they attach.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            int position = holder.getLayoutPosition();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && (isHeader(position) || isFooter(position))) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            // The wrapper's own rows use SimpleViewHolder and are never passed to the inner
            // adapter, which did not create them.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            // Wrapper rows answer false, so a wrapper view that fails to recycle is not reused.
            return !(holder instanceof SimpleViewHolder) && adapter.onFailedToRecycleView(holder);
        }

        /**
         * Marks holders that carry the header, footer and top views, so the callbacks above can
         * tell them apart from the inner adapter's holders.
         */
        private static class SimpleViewHolder extends ViewHolder {
            SimpleViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
