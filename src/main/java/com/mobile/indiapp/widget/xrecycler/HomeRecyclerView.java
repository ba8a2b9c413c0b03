/*
 * Extends the observable list with pull-to-refresh and load-more. setAdapter wraps the caller's
 * adapter in a WrapAdapter that holds the top views, the refresh header, the header views and a
 * footer, then relays the inner adapter's change events to that wrapper. Touch moves at the top
 * feed the refresh header; lifting the finger lets the header decide whether a refresh starts. A
 * scroll that comes to rest with the last row showing starts a page load. isLoadingData and
 * isNoMore hold load-more back until loadingComplete, setNoMoreData or resetNoMore change them.
 */
package com.mobile.indiapp.widget.xrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mobile.indiapp.widget.ObservableRecyclerView;

import java.util.ArrayList;

/**
 * List of the home screens: views added to the top sit above the pull-to-refresh header (which
 * can be swapped), header views below it, then the items and a load-more footer.
 */
public class HomeRecyclerView extends ObservableRecyclerView {
    /** Finger movement is divided by this before it reaches the refresh header. */
    private static final float DRAG_RATE = 2;

    /**
     * A page load stays marked as running until loadingComplete or setNoMoreData is called, so
     * onLoadMore has to end with one of them or no further page is requested.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public final ArrayList<View> topViews = new ArrayList<>();
    public final ArrayList<View> headerViews = new ArrayList<>();
    public BaseRefreshHeader refreshHeader;
    public LoadingMoreFooter loadingMoreFooter;
    public XRecyclerView.WrapAdapter wrapAdapter;
    /**
     * The caller's adapter is kept so its observer can be unregistered when another adapter
     * replaces it.
     */
    private Adapter adapter;
    public LoadingListener loadingListener;
    public boolean pullDownRefreshEnabled = true;
    public boolean loadingMoreEnabled = true;
    public boolean isLoadingData;
    public boolean isNoMore;
    /**
     * No finger is down before the first touch.
     */
    public boolean released = true;
    /**
     * -1 marks that no touch position is recorded yet.
     */
    public float lastY = -1;
    public final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full change refreshes the whole wrapper, header rows and footer included.
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        // Ranges are passed on unchanged: the home adapter adds getHeadersCount() itself.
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
    };

    public HomeRecyclerView(Context context) {
        this(context, null);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only one footer is created; every wrapper built by setAdapter reuses it.
        loadingMoreFooter = new LoadingMoreFooter(context);
    }

    /**
     * Replaces the refresh header; it shows once the adapter is set again.
     */
    public void setRefreshHeader(BaseRefreshHeader header) {
        // Only the field changes here; setAdapter reads it through getRefreshHeader when it builds
        // the next wrapper.
        refreshHeader = header;
    }

    public BaseRefreshHeader getRefreshHeader() {
        // A default header is created on first use when none was set.
        if (refreshHeader == null) {
            refreshHeader = new HomeArrowRefreshHeader(getContext());
        }
        return refreshHeader;
    }

    public void addHeaderToTop(View view) {
        // A view already in the list is not added twice, but the wrapper is still refreshed.
        if (!topViews.contains(view)) {
            topViews.add(view);
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        if (!headerViews.contains(view)) {
            headerViews.add(view);
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public int getHeadersCount() {
        // The 1 is the refresh header row, e.g. 2 top views and 1 header view give 4, so the first
        // item sits at wrapper position 4.
        return topViews.size() + 1 + headerViews.size();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullDownRefreshEnabled(boolean enabled) {
        pullDownRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            // COMPLETE hides the footer, so disabling also clears a shown loading, failed or
            // no-more footer.
            loadingMoreFooter.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
        // The footer row comes and goes with the setting.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends a pull refresh; the header shows whether it succeeded.
     */
    public void refreshComplete(boolean success) {
        // Before any adapter is set there may be no header, and then nothing happens.
        if (refreshHeader != null) {
            refreshHeader.setIsSuccess(success);
            refreshHeader.refreshComplete();
        }
    }

    /**
     * Ends a page load; a failed page leaves a footer that retries on the next scroll to the end.
     */
    public void loadingComplete(boolean loaded) {
        isLoadingData = false;
        // After setNoMoreData, the no-more footer stays until resetNoMore.
        if (!isNoMore) {
            loadingMoreFooter.setState(loaded ? LoadingMoreFooter.STATE_COMPLETE : LoadingMoreFooter.STATE_FAILED);
        }
    }

    public void setNoMoreData() {
        isLoadingData = false;
        isNoMore = true;
        loadingMoreFooter.setState(LoadingMoreFooter.STATE_NOMORE);
    }

    public void resetNoMore() {
        isNoMore = false;
        loadingMoreFooter.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * True while no finger is on the list.
     */
    public boolean isReleased() {
        return released;
    }

    /**
     * Closes the refresh header unless a refresh is running.
     */
    public void resetHeaderState() {
        if (refreshHeader != null && refreshHeader.getState() < 3) {
            refreshHeader.reset();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Setting the same adapter again (after swapping the refresh header) keeps its one
        // observer registration.
        if (this.adapter != adapter) {
            // Moves the observer from the old adapter to the new one, so only the current
            // adapter's changes reach the wrapper.
            if (this.adapter != null) {
                this.adapter.unregisterAdapterDataObserver(dataObserver);
            }
            adapter.registerAdapterDataObserver(dataObserver);
            this.adapter = adapter;
        }
        // A new wrapper is built on every call, so a replaced header or views added before this
        // call are picked up.
        wrapAdapter = new XRecyclerView.WrapAdapter(adapter, topViews, getRefreshHeader(), headerViews,
                new ArrayList<View>(), loadingMoreFooter) {
            @Override
            public boolean showsLoadMore() {
                // The footer row exists only while load-more is enabled.
                return loadingMoreEnabled;
            }
        };
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A load can start only when scrolling comes to rest, a listener is set, no load is
        // running, more data may exist and load-more is enabled.
        if (state != SCROLL_STATE_IDLE || wrapAdapter == null || loadingListener == null
                || isLoadingData || isNoMore || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // The last visible position must reach the wrapper's last row, e.g. with 25 wrapper rows
        // the load starts once position 24 shows; layout managers outside the LinearLayoutManager
        // family never trigger it.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 1
                && refreshHeader.getState() < 3) {
            // The flag is set before the callback, so another idle event cannot start a second
            // load before this one ends.
            isLoadingData = true;
            loadingMoreFooter.setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When the gesture's first event seen here is not a down, the start point is taken from
        // that event, so the first delta is 0.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                released = false;
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                released = false;
                // Raw screen Y is used; a positive delta means the finger moved down, e.g. 30 px
                // reaches the header as 15.
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (isOnTop() && pullDownRefreshEnabled) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < 3) {
                        // While the header is open, the move is not passed to the list, so the
                        // list does not scroll under the pull.
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture and clear the start point.
                released = true;
                lastY = -1;
                // When the header's release reports a refresh, the time is recorded, the no-more
                // state is cleared so paging can resume, and the listener is asked to refresh.
                if (isOnTop() && pullDownRefreshEnabled && refreshHeader.release()) {
                    refreshHeader.recordTime();
                    if (loadingListener != null) {
                        resetNoMore();
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    public boolean isOnTop() {
        // The header counts as at the top while it is attached to a parent, i.e. while its row is
        // laid out in the list.
        return refreshHeader != null && refreshHeader.getParent() != null;
    }
}
