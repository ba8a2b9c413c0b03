/*
 * Wraps a caller's RecyclerView.Adapter in WrapperAdapter, so the list shows a pull slot at
 * position 0, then the static headers, then the inner adapter's items. Positions shift by
 * getHeadCount() in both directions between the wrapper and the inner adapter. setAdapter
 * registers DataObserver on the inner adapter; it forwards change events with that offset and
 * switches between the list and the empty view. onTouchEvent turns vertical finger movement into
 * onPull and onRelease calls on the PullHeader, and initListeners passes scroll state to it.
 * Header view types live in the static headerTypes list, which every instance shares, and are
 * mapped back to headers by subtracting TYPE_HEADER_START.
 */
package com.mobile.indiapp.appdetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.detail.item.HeaderItem;
import app.detail.item.PullHeader;
import app.ui.widget.ResultListener;

import com.mobile.indiapp.widget.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加pull刷新、自定义header/foot view 的RecyclerView
 */

public class PullRecyclerView extends ObservableRecyclerView {

  /**
   * View types that the wrapper itself uses. If an inner type equals TYPE_PULL or TYPE_FOOT, or
   * matches headerTypes while headers is non-empty, getItemViewType throws IllegalStateException.
   * TYPE_NONE is returned for a position past the inner data.
   */
  private static final int TYPE_NONE = 0;
  private static final int TYPE_PULL = 10000;
  private static final int TYPE_FOOT = 10001;
  private static final int TYPE_HEADER_START = 10002;

  /**
   * Each move delta is divided by this before onPull, so at 1.0 the header receives the finger
   * distance unchanged.
   */
  private static final float DRAG_RATE = 1.0F;

  /**
   * 用来缓存 header Item 的 type 值
   */
  public static List<Integer> headerTypes = new ArrayList<>();

  /**
   * pull refresh header view
   */
  public PullHeader pullHeader;
  /**
   * foot view
   */
  public View footView;

  /**
   * static header
   */
  public ArrayList<HeaderItem> headers = new ArrayList<>();

  /**
   * setAdapter registers this on the inner adapter. setAdapter and setEmptyView also call its
   * onChanged directly to refresh the empty-view state.
   */
  public final RecyclerView.AdapterDataObserver mObserver = new DataObserver();

  /**
   * Created by setAdapter and null until then. While it is null, getAdapter returns null and
   * setLayoutManager skips the grid lookup.
   */
  public WrapperAdapter wrapperAdapter;


  /**
   * DataObserver.onChanged shows this in place of the list when the inner adapter adds no items.
   * While it is null, the list's own visibility is left alone.
   */
  public View emptyView;

  // 用来处理下拉事件
  public float lastY = -1;

  public PullRecyclerView(Context context) {
    this(context, null);
  }

  public PullRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PullRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initListeners();
  }

  public void setPullHeader(PullHeader header) {
    this.pullHeader = header;
  }


  public void addHeader(HeaderItem headerItem) {
    // headerTypes is static, so every PullRecyclerView shares it, and nothing here removes
    // entries. getItemViewType derives the type from the position with the same formula.
    headerTypes.add(headers.size() + TYPE_HEADER_START);
    headers.add(headerItem);
    if (wrapperAdapter != null) {
      wrapperAdapter.notifyDataSetChanged();
    }
  }

  public void setFootView(View footView) {
    this.footView = footView;
  }

  public View getEmptyView() {
    return emptyView;
  }

  public void setEmptyView(View emptyView) {
    this.emptyView = emptyView;
    // Recomputes visibility at once, so an empty view set after the adapter reflects the current
    // data. This only takes effect once wrapperAdapter exists.
    mObserver.onChanged();
  }

  public int getHeadCount() {
    // The pull slot (position 0, held whether or not a pull header is set) and the static
    // headers. WrapperAdapter.getHeaderCount counts static headers only.
    return 1 + headers.size();
  }

  @Override
  public RecyclerView.Adapter getAdapter() {
    if (wrapperAdapter != null) {
      return wrapperAdapter.getInnerAdapter();
    }
    return null;
  }

  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    // adapter must be non-null, because adapter.registerAdapterDataObserver(mObserver) dereferences it. onChanged runs once
    // at the end so the wrapper and empty view match the initial data.
    wrapperAdapter = new WrapperAdapter(adapter);
    super.setAdapter(wrapperAdapter);
    adapter.registerAdapterDataObserver(mObserver);
    mObserver.onChanged();
  }

  @Override
  public void setLayoutManager(RecyclerView.LayoutManager layout) {
    super.setLayoutManager(layout);
    // The lookup is installed only when an adapter is already set. Otherwise the wrapper's
    // onAttachedToRecyclerView(RecyclerView) installs the same lookup. Pull and header slots take getSpanCount() spans and every
    // other item takes 1.
    if (wrapperAdapter != null && layout instanceof GridLayoutManager) {
      GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          return wrapperAdapter.isHeaderPosition(position) || wrapperAdapter.isFootPosition(position)
              || wrapperAdapter.isPullPosition(position) ? gridLayoutManager.getSpanCount() : 1;
        }
      });
    }
  }

  /**
   * Moves inner-adapter positions to wrapper positions by adding getHeadCount(). With two headers,
   * inner position 0 is reported as wrapper position 3.
   */
  public class DataObserver extends RecyclerView.AdapterDataObserver {
    public DataObserver() {
    }

    @Override
    public void onChanged() {
      if (wrapperAdapter != null) {
        wrapperAdapter.notifyDataSetChanged();
      }
      if (wrapperAdapter != null && emptyView != null) {
        // The wrapper count equals this only when the inner adapter adds no items. For example,
        // with two headers a count of 3 means the inner list is empty, so emptyView is shown and
        // this list is set GONE.
        int emptyCount = 1 + wrapperAdapter.getHeaderCount();
        if (wrapperAdapter.getItemCount() == emptyCount) {//empty
          emptyView.setVisibility(View.VISIBLE);
          setVisibility(View.GONE);
        } else {
          emptyView.setVisibility(View.GONE);
          setVisibility(View.VISIBLE);
        }
      }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      // wrapperAdapter is already set here, because setAdapter creates it before registering this
      // observer.
      wrapperAdapter.notifyItemRangeChanged(positionStart + getHeadCount(), itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      wrapperAdapter.notifyItemRangeInserted(positionStart + getHeadCount(), itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      wrapperAdapter.notifyItemRangeRemoved(positionStart + getHeadCount(), itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
      wrapperAdapter.notifyItemRangeChanged(positionStart + getHeadCount(), itemCount, payload);
    }
  }


  /**
   * Presents pull slot, headers and inner items as one list to RecyclerView. Creation, binding,
   * ids and lifecycle calls for inner positions go to innerAdapter at position - (getHeaderCount()
   * + 1).
   */
  public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerView.Adapter innerAdapter;

    public WrapperAdapter(RecyclerView.Adapter innerAdapter) {
      this.innerAdapter = innerAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Header types get the HeaderItem's own view, TYPE_PULL the pull header's (an empty view
      // without one) and TYPE_FOOT wraps footView. Every other type is created by the inner adapter.
      if (viewType == TYPE_PULL) {
        // With no pull header set, a plain View still gives position 0 a holder.
        return pullHeader == null ? new PlaceholderViewHolder(new View(parent.getContext())) : new HeaderViewHolder(pullHeader);
      } else if (isHeaderTypeOf(PullRecyclerView.this, viewType)) {
        // getHeaderOf maps the type back to a list index, so type 10003 gives headers.get(1).
        HeaderItem header = getHeaderOf(PullRecyclerView.this, viewType);
        if (header == null) {
          return new PlaceholderViewHolder(null);
        } else {
          return new HeaderViewHolder(header);
        }
      } else if (viewType == TYPE_FOOT) {
        return new PlaceholderViewHolder(getFootViewOf(PullRecyclerView.this));
      } else {
        return innerAdapter.onCreateViewHolder(parent, viewType);
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
      // Pull and header slots only rebind their HeaderItem. The placeholder used for a missing
      // pull header has nothing to bind.
      if (isHeaderPosition(position) || isPullPosition(position)) {
        if (holder instanceof HeaderViewHolder) {
          ((HeaderViewHolder) holder).bindHeader();
        }
      } else {
        // With two headers, position 3 maps to inner position 0. Positions past the inner count
        // are left unbound.
        int newPosition = position - (getHeaderCount() + 1);
        if (innerAdapter != null && newPosition < innerAdapter.getItemCount()) {
          // An empty payload list means a full bind, so the two-argument form is used. Otherwise
          // the payloads are passed on for a partial bind.
          if (payloads.isEmpty()) {
            innerAdapter.onBindViewHolder(holder, newPosition);
          } else {
            innerAdapter.onBindViewHolder(holder, newPosition, payloads);
          }
        }
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Uses the same mapping as the payload overload, for binds made without payloads.
      if (isHeaderPosition(position) || isPullPosition(position)) {
        if (holder instanceof HeaderViewHolder) {
          ((HeaderViewHolder) holder).bindHeader();
        }
      } else {
        int newPosition = position - (getHeaderCount() + 1);
        if (innerAdapter != null && newPosition < innerAdapter.getItemCount()) {
          innerAdapter.onBindViewHolder(holder, newPosition);
        }
      }
    }

    @Override
    public int getItemCount() {
      if (innerAdapter != null) {
        // getHeadCount already includes the pull slot, so one header plus five inner items gives
        // 7.
        return getHeadCount() + innerAdapter.getItemCount();
      } else {
        return getHeadCount();
      }
    }

    @Override
    public long getItemId(int position) {

      // Pull, header and out-of-range positions return -1, and only inner positions get a real id.
      int newPosition = position - (getHeaderCount() + 1);
      if (innerAdapter != null && position >= getHeaderCount() + 1
          && newPosition < innerAdapter.getItemCount()) {
        return innerAdapter.getItemId(newPosition);
      } else {
        return -1;
      }
    }

    /**
     * Counts static headers only, so callers add 1 for the pull slot.
     */
    public int getHeaderCount() {
      return headers.size();
    }

    public boolean isPullPosition(int position) {
      return position == 0;
    }

    public boolean isHeaderPosition(int position) {
      // Headers fill positions 1 through headers.size(), for example 1 and 2 when there are two.
      return 1 <= position && position < 1 + headers.size();
    }

    public boolean isFootPosition(int position) {
      // Returns false for every position, so the foot checks that call it never match.
      return false;
    }

    @Override
    public int getItemViewType(int position) {
      int newPosition = position - (getHeaderCount() + 1);
      if (isPullPosition(position)) {
        return TYPE_PULL;
      } else if (isHeaderPosition(position)) {
        // Position 1 gives 10002, the value addHeader stored in headerTypes for the first header,
        // so isHeaderType and getHeader recognise it.
        return TYPE_HEADER_START + position - 1;
      } else if (isFootPosition(position)) {
        return TYPE_FOOT;
      } else if (innerAdapter != null && newPosition < innerAdapter.getItemCount()) {
        int type = innerAdapter.getItemViewType(newPosition);
        // A colliding inner type is rejected, because onCreateViewHolder would send it to the
        // pull, header or foot branch instead of the inner adapter.
        if (isSpecialTypeOf(PullRecyclerView.this, type)) {
          throw new IllegalStateException("require itemViewType in adapter should be less than "
              + PullRecyclerView.TYPE_PULL + " ");
        } else {
          return type;
        }
      } else {
        return TYPE_NONE;
      }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
      RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
      // Gives pull and header slots the full grid width when the layout manager was set before the
      // adapter.
      if (manager instanceof GridLayoutManager) {
        final GridLayoutManager gridManager = ((GridLayoutManager) manager);
        gridManager.setSpanSizeLookup(
            new GridLayoutManager.SpanSizeLookup() {
              @Override
              public int getSpanSize(int position) {
                return (isHeaderPosition(position) || isFootPosition(position)
                        || isPullPosition(position))
                    ? gridManager.getSpanCount() : 1;
              }
            });
      }
      // Forwarded so the inner adapter receives the same attach call it would get without the
      // wrapper.
      innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
      return innerAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
      super.registerAdapterDataObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
      // Only the inner adapter is told; super is not called here.
      innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
      super.onViewAttachedToWindow(holder);
      ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
      // On a staggered grid, pull, header and foot slots span the full width. holder.getLayoutPosition() supplies
      // the position tested.
      if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
          && (isHeaderPosition(holder.getLayoutPosition()) || isPullPosition(holder.getLayoutPosition())
          || isFootPosition(holder.getLayoutPosition()))) {
        ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
      }
      // Forwarded for every holder, including header and pull holders.
      innerAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
      super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
      innerAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      // PlaceholderViewHolder and its subclass HeaderViewHolder are created by the wrapper, so the
      // inner adapter does not see them being recycled.
      if (!(holder instanceof PlaceholderViewHolder)) {
        innerAdapter.onViewRecycled(holder);
      }
    }

    public RecyclerView.Adapter getInnerAdapter() {
      return innerAdapter;
    }

    /**
     * Holder for views the wrapper owns. Its subclass marks header holders, so the bind methods
     * know to call bindHeader.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

      public PlaceholderViewHolder(View itemView) {
        super(itemView);
      }
    }

    public class HeaderViewHolder extends PlaceholderViewHolder {
      public HeaderItem headerItem;

      public HeaderViewHolder(HeaderItem headerItem) {
        // The HeaderItem's own view becomes itemView, so each holder made for this header wraps
        // the same view instance.
        super(headerItem.getView());
        this.headerItem = headerItem;
      }

      public void bindHeader() {
        // Runs on every bind of a pull or header position.
        headerItem.onBind();
      }
    }
  }

  // 将滚动状态分发给 pull header
  private void initListeners() {
    // No overscroll effect is drawn at either end of the list.
    setOverScrollMode(OVER_SCROLL_NEVER);
    // The header is looked up at each state change, so a pull header set after construction still
    // receives scroll states.
    addScrollStateListener(new ResultListener() {
      @Override public void onStateChanged(int state, boolean fastScrolling) {
        if (pullHeader != null) {
          pullHeader.onScrollStateChanged(state);
        }
      }
    });
  }

  @Override public boolean onTouchEvent(MotionEvent e) {
    // -1 means no gesture is being tracked. Setting lastY from the first event seen makes a MOVE
    // without a prior DOWN give a zero delta.
    if (lastY == -1) {
      lastY = e.getRawY();
    }

    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastY = e.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Positive when the finger moves down. For example, rawY 300 after 280 gives 20, which
        // onPull receives unchanged at DRAG_RATE 1.0.
        final float deltaY = e.getRawY() - lastY;
        lastY = e.getRawY();

        if (pullHeader != null && pullHeader.canPull()) {
          pullHeader.onPull(deltaY / DRAG_RATE);
          if (pullHeader.getPullDistance() > 0) {
            // While the header is pulled open, super.onTouchEvent is skipped, so the list does not
            // also scroll for this move.
            return false;
          }
        }
        break;
      default:
        // Any other action, such as UP or CANCEL, ends the gesture: tracking resets and the header
        // gets onRelease.
        lastY = -1;
        if (pullHeader != null && pullHeader.canPull()) {
          pullHeader.onRelease();
        }
    }

    return super.onTouchEvent(e);
  }

  /**
   * HeaderItem that returns a fixed view and has nothing to update on bind.
   */
  public static class StaticHeader implements HeaderItem {
    public View view;

    public StaticHeader(View view) {
      this.view = view;
    }

    @Override public View getView() {
      return view;
    }

    @Override
    public void onBind() {

    }
  }

  /**
   * Static accessors that expose instance fields; WrapperAdapter uses the type, header and foot
   * lookups.
   */
  public static PullHeader getPullHeader(PullRecyclerView recyclerView) {
    return recyclerView.pullHeader;
  }

  public static List getHeaderTypes() {
    return headerTypes;
  }

  public static boolean isHeaderTypeOf(PullRecyclerView recyclerView, int type) {
    return recyclerView.isHeaderType(type);
  }

  public static boolean isSpecialTypeOf(PullRecyclerView recyclerView, int type) {
    return recyclerView.isSpecialType(type);
  }

  public static HeaderItem getHeaderOf(PullRecyclerView recyclerView, int headerType) {
    return recyclerView.getHeader(headerType);
  }

  public static WrapperAdapter getWrapperAdapter(PullRecyclerView recyclerView) {
    return recyclerView.wrapperAdapter;
  }

  public static View getEmptyViewOf(PullRecyclerView recyclerView) {
    return recyclerView.emptyView;
  }

  public static ArrayList getHeaders(PullRecyclerView recyclerView) {
    return recyclerView.headers;
  }

  public static View getFootViewOf(PullRecyclerView recyclerView) {
    return recyclerView.footView;
  }

  /**
   * 获取 headerPosition 对应的 Header Item，没有则返回空
   */
  public final HeaderItem getHeader(int headerPosition) {
    // The argument is a view type, not a position: type 10002 + i returns headers.get(i), and any
    // non-header type returns null.
    if (!isHeaderType(headerPosition)) {
      return null;
    }
    return headers.get(headerPosition - TYPE_HEADER_START);
  }

  public final boolean isSpecialType(int type) {
    return type == TYPE_PULL || type == TYPE_FOOT || isHeaderType(type);
  }

  /**
   * Matches against the shared headerTypes list, and never while this list has no headers.
   */
  public final boolean isHeaderType(int type) {
    return headers.size() > 0 && headerTypes.contains(type);
  }
}
