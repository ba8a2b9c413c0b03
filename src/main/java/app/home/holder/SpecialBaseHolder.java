/*
 * Base for horizontally scrolling special rows that page in more apps and remember their scroll
 * spot. The constructor runs initViews, which sets a horizontal layout manager, a scroll listener,
 * the refresh layout lookup and a tinted edge glow. Scroll events use shared fields:
 * currentSpecial says which special is shown, and canLoadMore gates paging. Scrolls also save the
 * first child's position and offset into currentSpecial for restoreScrollPosition. Paging goes
 * through a weakly held SpecialViewModel, so loadMore stops once it is gone.
 */
package app.home.holder;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.card.BaseTrackHolder;
import app.util2.LogUtils;

import com.prinerel.model.home.PageNext;
import com.prinerel.viewmodel.special.SpecialViewModel;
import com.prinerel.widget.HorizontalSmoothRefreshLayout2;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.track.TrackInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class SpecialBaseHolder extends BaseTrackHolder {
    public final String className = getClass().getSimpleName();
    public AppSpecial currentSpecial;
    public Context context;
    /**
     * How many items from the end trigger the next page; with 20 items and a threshold of 3,
     * loading starts once item 17 is the last visible one.
     */
    public int preloadThreshold = 3;

    public RecyclerView recyclerView;
    public WeakReference<SpecialViewModel> viewModelRef;
    public HorizontalSmoothRefreshLayout2 refreshLayout;

    /**
     * Starts false, so the scroll listener never pages until this is set to true.
     */
    public boolean canLoadMore = false;

    public SpecialBaseHolder(View view, TrackInfo trackInfo, WeakReference<SpecialViewModel> viewModelRef) {
        super(view, trackInfo);
        this.viewModelRef = viewModelRef;
        // Context is set before initViews, which needs it for the layout manager.
        this.context = view.getContext();
        initViews();
    }

    public final void loadMore(AppSpecial appSpecial) {
        if (viewModelRef == null) return;
        SpecialViewModel viewModel = this.viewModelRef.get();
        if (viewModel == null) return;
        PageNext pageNext = appSpecial.getPageNext();
        if (pageNext != null && pageNext.getHasMore()) {
            LogUtils.logVerbose(className, "Start sliding left to load more special. specialId = " + appSpecial.getId());
            // Marked loading before the fetch so the scroll listener stops calling loadMore;
            // nothing here clears the flag.
            appSpecial.setLoading(true);
            HashMap<String, String> params = new HashMap<>();
            params.put("excludes", appSpecial.getFirstPageItemids());
            HashMap<String, String> extraMap = appSpecial.getPageNext().getMParams();
            // Page params are added after excludes, so a key named excludes in them replaces the
            // first-page ids.
            if (extraMap != null) params.putAll(extraMap);
            viewModel.fetchSpecialList(pageNext.getMPath(),
                    appSpecial.getId(),
                    pageNext.getCardId(),
                    pageNext.getCardType(),
                    appSpecial.getPage(),
                    1,
                    params);
        }
    }

    public final void saveScrollState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        // getChildAt(0) is the leftmost laid-out child, and its left edge is negative when it is
        // partly scrolled off, so a child at position 4 with left -30 saves 4 and -30.
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            currentSpecial.setLastOffset(topView.getLeft());
            currentSpecial.setLastPosition(layoutManager.getPosition(topView));
        }
    }

    public final void initViews() {
        this.recyclerView = itemView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll events before a special is set are ignored, which also keeps
                // saveScrollState from using a null currentSpecial.
                if (currentSpecial == null) return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // Load the next page when scrolling forward close to the end of the list
                if (!currentSpecial.isLoading()) {
                    if (lastVisible >= itemCount - SpecialBaseHolder.this.preloadThreshold && dx > 0 && canLoadMore) {
                        loadMore(currentSpecial);
                    }
                }
                saveScrollState();
            }
        });

        this.refreshLayout = itemView.findViewById(R.id.swipe_refresh_layout);

        this.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect effect = new EdgeEffect(view.getContext());
                // EdgeEffect.setColor exists only from API 21, hence the version check; direction
                // 2 is EdgeEffectFactory.DIRECTION_RIGHT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Tint only the right edge glow
                    if (direction == 2) {
                        effect.setColor(Color.parseColor("#E92E1E"));
                    }
                }
                return effect;
            }
        });
    }

    public void restoreScrollPosition(AppSpecial appSpecial) {
        if (appSpecial == null) {
            return;
        }
        // A negative last position means nothing was saved, so the current scroll is kept;
        // otherwise the saved position and pixel offset put the same item back at the same left
        // edge.
        if (recyclerView.getLayoutManager() == null || appSpecial.getLastPosition() < 0) {
            return;
        }
        ((LinearLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(appSpecial.getLastPosition(), appSpecial.getLastOffset());
    }

}
