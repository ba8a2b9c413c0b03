/*
 * Shows a special card: a title, a "more" entry, and a horizontal RecyclerView of app tiles over a
 * background image that receives the list's scroll progress. bindSpecial stores the special, the
 * Glide request manager and tracking info, then updateAppList fills AppCardAdapter (one leading
 * "more" cell plus one SpecialCardItem per app) and loads the background bitmap. While attached to
 * a window the card is registered on the default EventBus, and each TaskQueue event pushes a list
 * refresh 80 ms into the future. Both "more" targets go through onMoreClick, which reports a
 * statistic and opens one of two activities depending on whether the special has a next page.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;
import app.ui.widget.DividerItemDecoration;
import app.stat2.StatisticsManager;
import app.track.base.BaseTrackAdapter;
import app.task.TaskQueue;

import com.prinerel.activity.special.MultiPageSpecialActivity;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 特色主题自定义的View
 * <p/>
 * Recyclerview部分和外部Scrollview兼容的问题，向左滑动的时候这个类的LayoutManager不去拦截，不向上传递Recyclerview的滑动带来的突变问题
 */
public class SpecialCardLayout extends FrameLayout implements View.OnClickListener {
    // 卡片样式类型
    public static final int CARD_STYLE_GROUP_APP = 1;
    /**
     * These values arrive as cardType in bindSpecial and are handed to each SpecialCardItem as its
     * moduleType to choose statistic templates.
     */
    public static final int CARD_STYLE_GROUP_MULTI_APP = 2;
    public static final int CARD_STYLE_GROUP_THREE_APP = 3;
    public static final int CARD_STYLE_GROUP_GAME_APP = 4;

    public ScrollImageView backgroundImage;
    public TextView titleView;
    public RecyclerView appRecycler;
    public View moreView;
    public View divider;
    public TrackInfo trackInfo;
    public RequestManager requestManager;  // glide的资源申请管理类

    /**
     * Progress is offset divided by range. With content 1000 px and extent 400 px the range is
     * 600, so an offset of 150 gives 0.25. The range is computed on the first scroll and, once
     * positive, reused on later scrolls, including after rebinding.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public float scrollRange;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (scrollRange <= 0) {
                scrollRange = appRecycler.computeHorizontalScrollRange() - appRecycler.computeHorizontalScrollExtent();
            }
            // 滑动位置与归一化的滑动最大距离的自然比例
            float scrollProgress = (float) appRecycler.computeHorizontalScrollOffset() / scrollRange;

            backgroundImage.setScrollProgress(scrollProgress);
        }
    };  // scrollListener

    /**
     * Refreshes without scrolling the list back to its start.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateAppList(false);
        }
    };

    /**
     * Mirrors window attachment and gates the event handler.
     */
    public boolean attached;  // 状态标志
    public int cardType;

    public AppSpecial data;
    /**
     * Also passed to each tile as its moduleOrderIndex and used in the click statistics.
     */
    public int outerPosition;   // 所有特色主题首页里面特色card＋应用card列表外部的序号

    public SpecialCardLayout(Context context) {
        super(context);
    }

    public SpecialCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Paired with the unregister in onDetachedFromWindow, so the bus holds this card only
        // while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        backgroundImage = findViewById(R.id.special_background_image);
        appRecycler = findViewById(R.id.recycler_view);
        titleView = findViewById(R.id.special_title_text);

        Drawable leftDrawable = DrawableFactory.create(Color.WHITE, DisplayUtil.dp2px(getContext(), 15f), 0x1);
        titleView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, leftDrawable, null);
        titleView.setTextColor(Color.WHITE);

        moreView = findViewById(R.id.special_more_text);
        moreView.setBackgroundResource(R.drawable.bg_special_more);
        divider = findViewById(R.id.special_divider);
        divider.setBackgroundColor(Color.TRANSPARENT);

        ParentInterceptLayoutManager layoutManager;
        // Horizontal and not reversed; the subclass stops parents from intercepting touches once a
        // drag starts.
        layoutManager = new ParentInterceptLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        appRecycler.setLayoutManager(layoutManager);

        DividerItemDecoration.ThresholdSpacing spacing;  // 应用分割线
        spacing = new DividerItemDecoration.ThresholdSpacing(DisplayUtil.dp2px(getContext(), 6f) * 2);
        appRecycler.addItemDecoration(new DividerItemDecoration(4, spacing));

        moreView.setOnClickListener(this);
    }

    /**
     * 标题栏的那个更多按钮会点击
     */
    @Override
    public void onClick(View view) {
        // Index 1 marks the title-bar "more" button in the statistics, while the cell in the list
        // uses 0.
        switch (view.getId()) {
            case R.id.special_more_text:
                onMoreClick(1);
                break;
            default:
                break;
        }
    }

    /**
     * 收到滚动状态变化事件后延迟刷新列表
     */
    @Subscribe
    public void onScrollStateChange(TaskQueue queue) {
        // Each event cancels the pending refresh and schedules a new one, so a burst of events
        // gives a single updateAppList(false) 80 ms after the last; events received while detached
        // are dropped.
        if (attached) {
            removeCallbacks(refreshRunnable);
            postDelayed(refreshRunnable, 80);
        }
    }

    public void setMoreBackground(int resId) {
        moreView.setBackgroundResource(resId);
    }

    public void setOuterPosition(int position) {
        this.outerPosition = position;
    }

    /**
     * 初始化整个条目的数据源配置上
     */
    public void bindSpecial(int cardStyleMode, AppSpecial appSpecial, RequestManager requestManager,
                            TrackInfo trackInfo) {
        // Null input or an empty app list returns early, leaving earlier content and visibility as
        // they were.
        if (appSpecial == null || requestManager == null) {  // 无效数据不处理
            return;
        }

        if (appSpecial.getApps() == null || appSpecial.getApps().isEmpty()) {
            return;
        }

        // True on the first bind or when the special's id differs; only then is the list scrolled
        // back to its start, so rebinding the same special keeps the scroll position.
        boolean dataSourceChanged = (data == null || data.getId() != appSpecial.getId());
        this.cardType = cardStyleMode;

        this.setVisibility(View.VISIBLE);
        this.trackInfo = trackInfo;
        this.data = appSpecial;
        this.requestManager = requestManager;
        titleView.setText(data.getTitle());
        titleView.setVisibility(View.VISIBLE);
        // The old background is cleared before the new one starts loading.
        backgroundImage.setBitmap(null);      // 清空转而去设置底部的主题背景的图片bitmap

        updateAppList(dataSourceChanged);
        // An exposure statistic is reported on every accepted bind.
        reportExposureStat();
    }

    /**
     * 每次数据源改变的时候进行更新
     */
    public void updateAppList(boolean changeToTop) {
        // 无效的数据源跳过
        if (data == null || requestManager == null || data.getApps() == null ||
                data.getApps().isEmpty()) {
            return;
        }

        final List<AppDetails> apps = data.getApps();
        if (apps == null || apps.isEmpty()) {
            return;
        }

        // Created once per card with the first bind's TrackInfo; later binds reuse it and only
        // swap in the new list.
        AppCardAdapter adapter = (AppCardAdapter) appRecycler.getAdapter();
        if (adapter == null) {
            adapter = new AppCardAdapter(trackInfo);  // 内部Recyclerview对应的布局优化Adapter，兼容ViewHolder
            appRecycler.setAdapter(adapter);  // 这里是在Recyclerview中设置的Adapter
        }
        // The adapter keeps the same list object that data returns, not a copy.
        adapter.setApps(apps);  // 重新设置，然后刷新下Adapter
        adapter.notifyDataSetChanged();

        // The background bitmap is set only if Glide delivers a non-null resource.
        requestManager
                .asBitmap().load(data.getHotFeaturedPicUrl())
                .into(new ViewTarget<ScrollImageView, Bitmap>(backgroundImage) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            backgroundImage.setBitmap(resource);
                        }
                    }
                });

        // Installs the same listener instance on every update, replacing any earlier one.
        appRecycler.setOnScrollListener(scrollListener);
        if (changeToTop) {   // 特色主题整体切换了，标记复位到前面，如果翻页刷新则为false
            appRecycler.scrollToPosition(0);
        }
    }

    // 曝光统计上报
    public final void reportExposureStat() {
        String fValue = null;
        // Only the group-app type produces a value, e.g. id 7 gives "101_0_0_7_0"; other types
        // report nothing.
        switch (cardType) {
            case CARD_STYLE_GROUP_APP:
                fValue = "101_0_0_{ID}_0";
                fValue = fValue.replace("{ID}", String.valueOf(data.getId()));
                break;
        }
        if (!TextUtils.isEmpty(fValue)) {
            StatisticsManager.getInstance().report("10010", fValue);
        }
    }

    /**
     * 多个应用的Recyclerview
     */
    public class AppCardAdapter extends BaseTrackAdapter<CardItemHolder> {

        public List<AppDetails> apps;

        public AppCardAdapter(TrackInfo info) {
            super(info);
        }

        public void setApps(List<AppDetails> apps) {
            this.apps = apps;
        }

        @Override
        public CardItemHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
            // Position 0 is a blank clickable cell 126 dp wide that calls onMoreClick(0).
            if (itemViewType == 0) {
                View viewMore = new View(getContext());
                int mw = DisplayUtil.dp2px(getContext(), 126f);
                int mh = ViewGroup.LayoutParams.MATCH_PARENT;
                viewMore.setLayoutParams(new RecyclerView.LayoutParams(mw, mh));
                viewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMoreClick(0);   // 进入专辑列表
                    }
                });
                return new CardItemHolder(viewMore);
            }
            final SpecialCardItem cardItem = (SpecialCardItem) LayoutInflater.from(getContext())
                    .inflate(R.layout.view_special_card, null, false);
            return new CardItemHolder(cardItem);
        }

        @Override
        public int getItemCount() {
            // One extra cell for "more": 5 apps give 6 items, and no list gives 0.
            return apps == null ? 0 : apps.size() + 1;   // 默认附加一个专题热点更多入口
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? 0 : 1;   // 0->专题热点更多
        }

        /**
         * 在这里面将Card与数据源进行绑定，兼容了Recyclerview的优化ViewHolder
         */
        @Override
        public void onBindViewHolder(CardItemHolder holder, int position) {
            if (holder.cardItem != null) {
                // Position - 1 maps back to the list, so position 1 binds apps[0]. The special's
                // id, cardType and outerPosition are passed as the tile's appId, moduleType and
                // moduleOrderIndex.
                AppDetails appDetails = apps.get(position - 1);
                holder.cardItem.bindAppDetails(requestManager, appDetails, data.getId(),
                        cardType, outerPosition, position, getTrackInfo());
            }
        }
    }

    public class CardItemHolder extends RecyclerView.ViewHolder {
        public SpecialCardItem cardItem;

        public CardItemHolder(View itemView) {
            super(itemView);
            // The "more" cell is a plain View, so its holder keeps cardItem null, and
            // onBindViewHolder skips it.
            if (itemView instanceof SpecialCardItem) {
                cardItem = (SpecialCardItem) itemView;
            }
        }
    }

    public class ParentInterceptLayoutManager extends LinearLayoutManager {
        public ParentInterceptLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onScrollStateChanged(int state) {
            // requestDisallowInterceptTouchEvent here is SpecialCardLayout's own method, which
            // passes the request up to its parents, so a horizontal drag stays with the list.
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                requestDisallowInterceptTouchEvent(true);  // 禁止父View的截获事件
            }
        }
    }

    public void onMoreClick(int index) {
        // Does nothing when there is no data or the data source is empty. The statistic is
        // reported first; then the click value is built with pos 0 and passed to whichever
        // activity matches getPageNext.
        if (data == null) {
            return;
        }

        if (!TextUtils.isEmpty(data.getDataSource())) {
            setClickStatF(index);
            String statF = buildClickStat(index, this.cardType, 0);
            if (data.getPageNext() == null) {  // 普通专题数据
                SpecialDetailsActivity.startWithLogF(getContext(), data.getDataSource(), data.getAppCategory(), statF);
            } else {
                /* 带分页链接的专题数据使用分页专题界面显示 */
                MultiPageSpecialActivity.Companion.start(getContext(), data.getDataSource(), data.getAppCategory(),
                        data.getTitle(), data.getPageNext(), statF);
            }
        }
    }

    public final String buildClickStat(int index, int mode, int pos) {
        // Same templates as the tile's click statistic, but filled from the special's id and
        // outerPosition. Example: multi-app, index 1, id 7, outerPosition 3 gives "55_1_7_11_3".
        // Returns null for other modes.
        String fValue = null;
        if (mode == CARD_STYLE_GROUP_APP) {
            fValue = "101_0_0_{ID}_0";
            fValue = fValue.replace("{ID}", String.valueOf(data.getId()));
        } else if (mode == CARD_STYLE_GROUP_MULTI_APP) {
            fValue = "55_f2_f3_f4_{position}";
            fValue = fValue.replace("f2", String.valueOf(index));
            fValue = fValue.replace("f3", String.valueOf(data.getId()));
            fValue = fValue.replace("f4", "11");
            fValue = fValue.replace("{position}", String.valueOf(outerPosition));
        } else if (mode == CARD_STYLE_GROUP_THREE_APP) {
            fValue = "6_4_1_{moduleOrderIndex}_{position}";
            fValue = fValue.replace("{moduleOrderIndex}", String.valueOf(outerPosition));
            fValue = fValue.replace("{position}", String.valueOf(pos));
        } else if (mode == CARD_STYLE_GROUP_GAME_APP) {
            fValue = "6_5_1_{moduleOrderIndex}_{position} ";
            fValue = fValue.replace("{moduleOrderIndex}", String.valueOf(outerPosition));
            fValue = fValue.replace("{position}", String.valueOf(pos));
        }
        return fValue;
    }

    private void setClickStatF(int index) {
        // Group-app fills {type} with index, e.g. index 1 and id 7 give "101_1_1_7_0"; an unknown
        // cardType leaves the value null, and nothing is reported.
        String fValue = null;
        switch (cardType) {
            case CARD_STYLE_GROUP_MULTI_APP:
                fValue = "55_f2_f3_f4_{position}";
                fValue = fValue.replace("f2", String.valueOf(index));
                fValue = fValue.replace("f3", String.valueOf(data.getId()));
                fValue = fValue.replace("f4", "11");
                fValue = fValue.replace("{position}", String.valueOf(outerPosition));
                break;
            case CARD_STYLE_GROUP_APP:
                fValue = "101_1_{type}_{ID}_0";
                fValue = fValue.replace("{type}", String.valueOf(index));
                fValue = fValue.replace("{ID}", String.valueOf(data.getId()));
                break;
            case CARD_STYLE_GROUP_THREE_APP:
                fValue = "6_4_1_{moduleOrderIndex}_{position}";
                fValue = fValue.replace("{moduleOrderIndex}", String.valueOf(outerPosition));
                fValue = fValue.replace("{position}", String.valueOf(0));
                break;
            case CARD_STYLE_GROUP_GAME_APP:
                fValue = "6_5_1_{moduleOrderIndex}_{position} ";
                fValue = fValue.replace("{moduleOrderIndex}", String.valueOf(outerPosition));
                fValue = fValue.replace("{position}", String.valueOf(0));
                break;
        }
        if (!TextUtils.isEmpty(fValue)) {
            StatisticsManager.getInstance().report("10001", fValue);
        }
    }

}
