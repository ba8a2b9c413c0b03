/*
 * Shows recommended apps in two independent ways: a GridLayout of item cells built from a list of
 * AppDetails, and a lazily inflated stub with twelve fixed slots filled through SpecialDataHolder.
 * setRecommendData stores the list, type and stats map, rebuilds the grid through updateGridItems,
 * then reports an exposure event. updateGridItems reuses, appends or pools child cells so the
 * grid's child count matches the list, and bindItem wires each cell's icon, title, download button
 * and click handler. recommendType picks the tags and fParam templates used for downloads, clicks
 * and exposure. If trackInfo is set before binding, each item gets its own copy carrying its
 * section and position indexes.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import androidx.core.util.Pools.SimplePool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.storage.prefs.SystemInfo;
import app.track.TrackInfoFactory;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.SystemUtils;
import app.util2.DisplayUtil;
import app.stat2.StatisticsManager;
import app.track.TrackHelper;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.holder.SpecialDataHolder;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class RecommendView extends LinearLayout implements View.OnClickListener {

    public Context context;
    public LayoutInflater inflater;
    public GridLayout gridLayout;//应用布局.
    public RelativeLayout.LayoutParams imageLayoutParams;
    public TextView titleView;//标题
    public TextView moreButton;//更多
    public HashMap<String, String> statsParams;
    public List<AppDetails> recommendApps;//需要显示的应用数据.
    public int recommendType;//一键安装，一键下载，一键更新，其他界面.
    public OnMoreClickListener moreListener;
    public View viewSpace;
    /**
     * Holds up to six grid cells removed when the list shrinks, so a later growth can reuse them
     * instead of inflating new ones.
     */
    public SimplePool<View> viewPool = new SimplePool<>(6);
    /**
     * Counts cells appended during one growth pass of updateGridItems; reset to zero at the start
     * of that pass.
     */
    public int reuseCount = 0;
    public int cornerRadius;
    public int itemMargin;
    public int itemWidth;
    /**
     * Applied only in createItemView, so changing it through setDownloadBtnTextSize affects cells
     * created afterwards, not existing ones.
     */
    public float downloadBtnTextSize = 10;
    /**
     * Template copied per item in both binding paths; when it is null, items are bound with null
     * track info.
     */
    public TrackInfo trackInfo;
    public RequestManager requestManager;

    public RecommendView(Context context) {
        this(context, null);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Must complete before any binding, because the grid cells and the stub holders both read
     * inflater, requestManager, itemWidth and the margins set here.
     */
    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_one_click, this, true);
        requestManager = Glide.with(getContext());
        bindViews(this);

        itemMargin = DisplayUtil.dp2px(context, 24);
        // Four items share the screen with five margins (one left margin per item plus the last
        // item's right margin); for example a 1080px screen with a 72px margin gives (1080 - 360)
        // / 4 = 180px.
        itemWidth = (DisplayUtil.getScreenWidth(context) - 5 * itemMargin) / 4;
        // One square params object is shared by every cell's icon, so all icons are itemWidth by
        // itemWidth.
        imageLayoutParams = new android.widget.RelativeLayout.LayoutParams(itemWidth, itemWidth);
        cornerRadius = DisplayUtil.dp2px(context, 4);
    }

    public final void bindViews(View rootView) {
        viewSpace = rootView.findViewById(R.id.view_space);
        titleView = rootView.findViewById(R.id.tv_title);
        moreButton = rootView.findViewById(R.id.tv_more);
        RelativeLayout linearContext = rootView.findViewById(R.id.rl_content);
        gridLayout = rootView.findViewById(R.id.recommendGridLayout);
        // The stub stays uninflated here; inflateAndBind inflates it on first use.
        viewStub = rootView.findViewById(R.id.layout_special_data_recommend);

        moreButton.setOnClickListener(this);
    }

    public ViewStub viewStub;
    public View inflatedView;
    public TextView sectionTitle;
    public View slotView0;
    public View slotView1;
    public View slotView2;
    public View slotView3;
    public View slotView4;
    public View slotView5;
    public View slotView6;
    public View slotView7;
    public View slotView8;
    public View slotView9;
    public View slotView10;
    public View slotView11;
    public SpecialDataHolder itemHolder0;
    public SpecialDataHolder itemHolder1;
    public SpecialDataHolder itemHolder2;
    public SpecialDataHolder itemHolder3;
    public SpecialDataHolder itemHolder4;
    public SpecialDataHolder itemHolder5;
    public SpecialDataHolder itemHolder6;
    public SpecialDataHolder itemHolder7;
    public SpecialDataHolder itemHolder8;
    public SpecialDataHolder itemHolder9;
    public SpecialDataHolder itemHolder10;
    public SpecialDataHolder itemHolder11;


    /**
     * Looks up the twelve slot views inside the inflated stub and wraps each in a
     * SpecialDataHolder sharing this view's Glide RequestManager. sectionTitle is found within the
     * stub's own view, so it is a different TextView from titleView even though both use tv_title.
     */
    public final void bindHolderViews(View rootView) {
        sectionTitle = rootView.findViewById(R.id.tv_title);
        slotView0 = rootView.findViewById(R.id.view_special_data_0);
        slotView1 = rootView.findViewById(R.id.view_special_data_1);
        slotView2 = rootView.findViewById(R.id.view_special_data_2);
        slotView3 = rootView.findViewById(R.id.view_special_data_3);
        slotView4 = rootView.findViewById(R.id.view_special_data_4);
        slotView5 = rootView.findViewById(R.id.view_special_data_5);
        slotView6 = rootView.findViewById(R.id.view_special_data_6);
        slotView7 = rootView.findViewById(R.id.view_special_data_7);
        slotView8 = rootView.findViewById(R.id.view_special_data_8);
        slotView9 = rootView.findViewById(R.id.view_special_data_9);
        slotView10 = rootView.findViewById(R.id.view_special_data_10);
        slotView11 = rootView.findViewById(R.id.view_special_data_11);

        itemHolder0 = new SpecialDataHolder(context, slotView0, requestManager);
        itemHolder1 = new SpecialDataHolder(context, slotView1, requestManager);
        itemHolder2 = new SpecialDataHolder(context, slotView2, requestManager);
        itemHolder3 = new SpecialDataHolder(context, slotView3, requestManager);
        itemHolder4 = new SpecialDataHolder(context, slotView4, requestManager);
        itemHolder5 = new SpecialDataHolder(context, slotView5, requestManager);
        itemHolder6 = new SpecialDataHolder(context, slotView6, requestManager);
        itemHolder7 = new SpecialDataHolder(context, slotView7, requestManager);
        itemHolder8 = new SpecialDataHolder(context, slotView8, requestManager);
        itemHolder9 = new SpecialDataHolder(context, slotView9, requestManager);
        itemHolder10 = new SpecialDataHolder(context, slotView10, requestManager);
        itemHolder11 = new SpecialDataHolder(context, slotView11, requestManager);

        itemHolder0.setDownloadFromTag("SpecialDataRecommend");
        itemHolder1.setDownloadFromTag("SpecialDataRecommend");
        itemHolder2.setDownloadFromTag("SpecialDataRecommend");
        itemHolder3.setDownloadFromTag("SpecialDataRecommend");
        itemHolder4.setDownloadFromTag("SpecialDataRecommend");
        itemHolder5.setDownloadFromTag("SpecialDataRecommend");
        itemHolder6.setDownloadFromTag("SpecialDataRecommend");
        itemHolder7.setDownloadFromTag("SpecialDataRecommend");
        itemHolder8.setDownloadFromTag("SpecialDataRecommend");
        itemHolder9.setDownloadFromTag("SpecialDataRecommend");
        itemHolder10.setDownloadFromTag("SpecialDataRecommend");
        itemHolder11.setDownloadFromTag("SpecialDataRecommend");
    }

    /**
     * inflatedView being non-null marks the stub as already inflated, so only the first call
     * inflates and creates holders; later calls just rebind.
     */
    public void inflateAndBind(RecommendAppData appData, String fParam) {
        if (inflatedView == null) {
            inflatedView = viewStub.inflate();
            bindHolderViews(inflatedView);
        }
        bindRecommendItems(appData, fParam);
    }

    /**
     * Null data or an empty list returns without touching the slots, leaving whatever they showed
     * before. Otherwise the first min(size, 12) apps are bound and the rest of the slots are
     * hidden; with 5 apps, slots 0 to 4 are bound and 5 to 11 set to GONE.
     */
    public void bindRecommendItems(RecommendAppData appData, String fParam) {
        if (appData == null) {
            return;
        }
        List<AppDetails> recommendApps = appData.recommendApps;
        if (ListUtils.isListEmpty(recommendApps)) {
            return;
        }
        sectionTitle.setText(appData.title);

        int size = recommendApps.size();
        int minBoundSize = Math.min(size, 12);
        for (int i = 0; i < 12; i++) {
            SpecialDataHolder dummyHolder = getItemHolder(i);
            if (i < minBoundSize) {
                AppDetails appDetails = recommendApps.get(i);
                TrackInfo copy = null;
                if (trackInfo != null) {
                    copy = TrackInfoFactory.copyFromDetails(trackInfo, appDetails);
                    copy.assignFrom(appDetails);
                    copy.setFParam(fParam);
                    // Index1 is 2 for the stub slots, while bindItem uses 1 for grid cells; index2
                    // is the 1-based slot position.
                    copy.setIndex1(2);
                    copy.setIndex2(i + 1);
                }
                dummyHolder.bind(appDetails, fParam, copy);
            } else {
                dummyHolder.setRootVisibility(View.GONE);
            }
        }
    }


    /**
     * Maps 0 to 11 onto the twelve holder fields; any other index returns null.
     */
    public final SpecialDataHolder getItemHolder(int index) {
        SpecialDataHolder holder = null;
        switch (index) {
            case 0:
                holder = itemHolder0;
                break;
            case 1:
                holder = itemHolder1;
                break;
            case 2:
                holder = itemHolder2;
                break;
            case 3:
                holder = itemHolder3;
                break;
            case 4:
                holder = itemHolder4;
                break;
            case 5:
                holder = itemHolder5;
                break;
            case 6:
                holder = itemHolder6;
                break;
            case 7:
                holder = itemHolder7;
                break;
            case 8:
                holder = itemHolder8;
                break;
            case 9:
                holder = itemHolder9;
                break;
            case 10:
                holder = itemHolder10;
                break;
            case 11:
                holder = itemHolder11;
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * appData must be non-null. The list object is kept as is, so the removal of this app's own
     * package in updateGridItems changes the caller's list too. A null params map is replaced by
     * an empty one because bindItem writes into it.
     */
    public void setRecommendData(RecommendAppData appData, int recommendType, HashMap<String, String> params) {
        recommendApps = appData.recommendApps;
        this.recommendType = recommendType;
        statsParams = params;
        if (statsParams == null) {
            statsParams = new HashMap<>();
        }
        updateGridItems();
        reportExposure();
    }

    /**
     * Types 100 to 103 each map to a fixed fParam reported as event 10010; any other type leaves
     * fParam null and nothing is reported.
     */
    @Deprecated
    public final void reportExposure() {
        String fParam = null;
        switch (recommendType) {
            case 100:
                fParam = "42_0_0_0_1";
                break;
            case 101:
                fParam = "105_0_0_0_1";
                break;
            case 102:
                fParam = "41_0_0_0_1";
                break;
            case 103:
                fParam = "83_0_0_0_0";
                break;
        }
        if (!TextUtils.isEmpty(fParam)) {
            StatisticsManager.getInstance().reportEvent("10010", fParam, null, null);
        }
    }

    /**
     * Does nothing without a non-empty list, a context or a grid. Otherwise it registers ad views,
     * drops this app's own entry, then compares the list size with the grid's child count to
     * rebind, grow or shrink.
     */
    public final void updateGridItems() {
        if (!ListUtils.isListNotEmpty(recommendApps) || context == null || gridLayout == null) {
            return;
        }

        ListIterator<AppDetails> itemList = recommendApps.listIterator();
        while (itemList.hasNext()) {
            AppDetails item = itemList.next();
            if (item.getAdPluginInfo() != null) {
                // The whole RecommendView, not the single cell, is registered with the ad
                // statistics helper for each item carrying ad plugin info.
                item.getAdStaticsHelper().registerView(this, item.getAdPluginInfo());
            }
        }

        // 移除自身应用
        itemList = recommendApps.listIterator();
        while (itemList.hasNext()) {
            // Only the first entry matching this app's package name is removed; the break stops
            // the scan after it.
            String pkg = SystemInfo.getPackageName(context);
            if (pkg.equals(itemList.next().getPackageName())) {
                itemList.remove();
                break;
            }
        }
        final int newSize = recommendApps.size();
        final int oldSize = gridLayout.getChildCount();
        if (oldSize == 0) {
            // 视图上无子项
            LogUtils.logInfo("第一次创建：" + newSize);
            // Empty grid: every cell is created fresh and nothing is taken from the pool.
            addItemViews(newSize);
            return;
        }

        if (oldSize > 0) {
            // 视图上有子项
            if (newSize == oldSize) {
                // 个数相等，刷新数据就行了
                LogUtils.logInfo("集合大小：" + newSize + ",当前集合个数与view中绑定个数一样，只需更新数据:" + oldSize);
                for (int i = 0; i < oldSize; i++) {
                    final View view = gridLayout.getChildAt(i);
                    // Cells are recognised by their RecommendItemHolder tag; a child without one
                    // is skipped and keeps its old content.
                    RecommendItemHolder holder = (RecommendItemHolder) view.getTag();
                    if (holder == null) {
                        continue;
                    }
                    bindItem(i, view, holder);
                }
                return;
            }

            if (oldSize < newSize) {
                // 当前集合的个数大于view中绑定的子view
                // 更新这些子view进行数据绑定
                final int newCount = newSize - oldSize;
                LogUtils.logInfo("集合大小：" + newSize + ",当前集合个数大于view中绑定个数，" + newCount + "个使用缓存中的view或是创建新view");
                reuseCount = 0;
                for (int i = 0; i < newSize; i++) {
                    if (i < oldSize) {
                        View view = gridLayout.getChildAt(i);
                        RecommendItemHolder holder = (RecommendItemHolder) view.getTag();
                        if (holder != null) {
                            bindItem(i, view, holder);
                        }
                    } else if (newCount > reuseCount) {
                        reuseCount++;
                        // 复用缓存池中的view
                        View view = viewPool.acquire();
                        if (view != null) {
                            LogUtils.logInfo("使用缓存池中的view:" + reuseCount);
                            RecommendItemHolder holder = (RecommendItemHolder) view.getTag();
                            if (holder != null) {
                                bindItem(i, view, holder);
                            }
                            // A pooled view is added back with the GridLayout.LayoutParams it had
                            // before it was removed, with right and top margins set for its new index.
                            GridLayout.LayoutParams pooledParams = (GridLayout.LayoutParams) view.getLayoutParams();
                            // Only the right and top margins depend on position, so they are
                            // recomputed; left and bottom margins stay as set when the cell was
                            // created. The last column gets a right margin and the first row half
                            // a margin on top.
                            pooledParams.rightMargin = (i % 4 == 3) ? itemMargin : 0;
                            pooledParams.topMargin = (i < 4) ? itemMargin / 2 : 0;
                            gridLayout.addView(view);
                        } else {
                            // 创建新的
                            LogUtils.logInfo("创建新的view:" + reuseCount);
                            RecommendItemHolder holder = new RecommendItemHolder();
                            View itemView = createItemView(holder);
                            bindItem(i, itemView, holder);

                            // Width is fixed at itemWidth and height wraps the cell's content.
                            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(new FrameLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
                            layoutParams.leftMargin = itemMargin;
                            layoutParams.bottomMargin = itemMargin;
                            if (i % 4 == 3) {
                                layoutParams.rightMargin = itemMargin;
                            }
                            if (i == 0 || i == 1 || i == 2 || i == 3) {
                                layoutParams.topMargin = itemMargin / 2;
                            }
                            gridLayout.addView(itemView, layoutParams);
                        }
                    }
                }
                return;
            }

            if (newSize < oldSize) {
                // 当前集合个数小于view中，需要从view中移除，且放进缓存池中
                for (int i = 0; i < oldSize; i++) {
                    // 移除后剩余的子view会前移到newSize位置
                    View view = gridLayout.getChildAt(i < newSize ? i : newSize);
                    if (i < newSize) {
                        RecommendItemHolder holder = (RecommendItemHolder) view.getTag();
                        if (holder == null) {
                            continue;
                        }

                        bindItem(i, view, holder);
                    } else {
                        LogUtils.logInfo("集合个数：" + newSize + ",当前集合的个数小于view中子view的个数，需要从viwe中移除，且放进缓存池中,子view个数："
                                + oldSize);
                        // The view goes to the pool before it is removed; when the pool already
                        // holds six views it is not kept.
                        viewPool.release(view);
                        try {
                            gridLayout.removeView(view);
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Appends itemCount new cells in list order, each with margins chosen by its index the same
     * way as in the growth path.
     */
    public final void addItemViews(final int itemCount) {
        RecommendItemHolder holder = null;
        for (int i = 0; i < itemCount; i++) {
            holder = new RecommendItemHolder();
            View itemView = createItemView(holder);
            bindItem(i, itemView, holder);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(new FrameLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = itemMargin;
            layoutParams.bottomMargin = itemMargin;
            if (i == 0 || i == 1 || i == 2 || i == 3) {
                layoutParams.topMargin = itemMargin / 2;
            }
            if (i % 4 == 3) {
                layoutParams.rightMargin = itemMargin;
            }
            gridLayout.addView(itemView, layoutParams);
        }
    }

    /**
     * Returns null for a null holder. The cell is inflated without a parent, so the caller
     * supplies its layout params. Types 100 to 103 set a download tag; any other type leaves the
     * button's default.
     */
    public final View createItemView(RecommendItemHolder holder) {
        if (holder == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.layout_one_click_item, null);
        holder.icon = view.findViewById(R.id.miv_icon);
        holder.title = view.findViewById(R.id.tv_app_name);
        holder.downloadButton = view.findViewById(R.id.btn_install);

        switch (recommendType) {
            case 100:
                holder.downloadButton.setFromTag("RecommendViewDownload");
                break;
            case 101:
                holder.downloadButton.setFromTag("RecommendViewUpdate");
                break;
            case 102:
                holder.downloadButton.setFromTag("RecommendViewDetail");
                break;
            case 103:
                holder.downloadButton.setFromTag("RecommendViewInstaller");
                break;
            default:
                break;
        }

        // The holder is stored as the tag so later passes of updateGridItems can find the cell's
        // widgets again.
        view.setTag(holder);
        holder.downloadButton.setBtnTextSize(downloadBtnTextSize);
        holder.icon.setLayoutParams(imageLayoutParams);
        return view;
    }

    /**
     * Skips binding when the activity behind context is no longer alive, so a late refresh does
     * not touch a finishing screen.
     */
    public final void bindItem(int index, View view, RecommendItemHolder holder) {
        if (holder == null || view == null || index > recommendApps.size() || context == null || !SystemUtils.isActivityAlive(context)) {
            return;
        }
        final AppDetails item = recommendApps.get(index);
        if (item == null) {
            return;
        }

        String fParam;

        // 图标
        if (!TextUtils.isEmpty(item.getIcon()) && holder.icon != null) {
            // Loads the icon with a placeholder, center crop and corners rounded by cornerRadius.
            Glide.with(context).asDrawable().load(item.getIcon())
                    .apply(RequestOptions.placeholderOf(R.drawable.default_icon_special_data).centerCrop().transform(new RoundedCorners(cornerRadius)))
                    .into(holder.icon);
        }

        // 名称
        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.title.setText(item.getTitle());
        }

        if (recommendType == 102) {
            // Once set for type 102, page stays in the shared map for every later item.
            statsParams.put("page", "detail");
        }

        // statsParams is one map shared by all cells, so each bind overwrites userBucket and
        // batchId before handing the map to the download button.
        statsParams.put("userBucket", item.getDataBucket() + "");
        statsParams.put("batchId", item.getBatchId());

        fParam = buildFParam(item);

        // The ad plugin type, if any, is added to fParam before it is copied into the track info
        // and given to the button.
        fParam = TrackHelper.appendAdPluginType(fParam, item.getAdPluginInfo());
        TrackInfo copy = null;
        if (trackInfo != null) {
            copy = TrackInfoFactory.copyFromDetails(trackInfo, item);
            copy.assignFrom(item);
            copy.setFParam(fParam);
            copy.setIndex1(1);
            copy.setIndex2(index + 1);
        }

        holder.downloadButton.setTrackInfo(copy);
        holder.downloadButton.setImageView(holder.icon);
        holder.downloadButton.bindApp(item, fParam, statsParams);
        // A new listener replaces the old one on each bind, so a reused cell opens the item it was
        // bound to last.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cell acts as the transition container and its icon as the shared element;
                // fParam is rebuilt at click time from the current recommendType.
                AppDetailActivity.startDetailWithTransition(context, item, (ViewGroup) v, holder.icon,
                        buildFParam(RecommendView.this, item));
                reportAppClick(item);
            }
        });
    }

    /**
     * Static form that simply delegates to the instance method for the given view.
     */
    public static String buildFParam(RecommendView $this, AppDetails item) {
        return $this.buildFParam(item);
    }

    /**
     * Types 100 to 103 each pick a template whose {type} is filled with the item's pack type; for
     * type 102 and pack type 3 the result is "41_3_0_0_3". Any other type returns null.
     */
    public final String buildFParam(AppDetails item) {
        String fParam = null;
        switch (recommendType) {
            case 100:
                fParam = fillTypePlaceholder(item, "42_{type}_0_0_3");
                break;
            case 102:
                fParam = fillTypePlaceholder(item, "41_{type}_0_0_3");
                break;
            case 101:
                fParam = fillTypePlaceholder(item, "105_{type}_0_0_3");
                break;
            case 103:
                fParam = fillTypePlaceholder(item, "83_{type}_2_1_0");
                break;
            default:
                break;
        }
        return fParam;
    }

    /**
     * Reports event 10001 with a fresh params map that always carries page=detail, the item's
     * package name, and a type-specific fParam; for types 100 to 102 the template ends in _2
     * instead of the _3 used for downloads.
     */
    public final void reportAppClick(AppDetails item) {
        if (item == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "detail");
        params.put("userBucket", item.getDataBucket() + "");
        params.put("batchId", item.getBatchId());
        switch (recommendType) {
            case 100:
                StatisticsManager.getInstance().reportEvent("10001", fillTypePlaceholder(item, "42_{type}_0_0_2"), item.getPackageName(), params);
                break;
            case 101:
                StatisticsManager.getInstance().reportEvent("10001", fillTypePlaceholder(item, "105_{type}_0_0_2"), item.getPackageName(), params);
                break;
            case 102:
                StatisticsManager.getInstance().reportEvent("10001", fillTypePlaceholder(item, "41_{type}_0_0_2"), item.getPackageName(), params);
                break;
            case 103:
                StatisticsManager.getInstance().reportEvent("10001", fillTypePlaceholder(item, "83_{type}_2_1_0"), item.getPackageName(), params);
                break;
            default:
                break;
        }
    }

    /**
     * Every occurrence of {type} in the template is replaced with the item's pack type.
     */
    public final String fillTypePlaceholder(AppDetails item, String fParam) {
        return fParam.replace("{type}", String.valueOf(item.getPackType()));
    }

    @Override
    public void onClick(View v) {
        // Only the more button is registered with this listener, so other ids are ignored.
        switch (v.getId()) {
            case R.id.tv_more:
                notifyMoreClicked();
                break;
        }
    }

    public void notifyMoreClicked() {
        // Without a registered listener, a tap on the more button does nothing.
        if (moreListener != null) {
            moreListener.onMoreClicked();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (statsParams != null) {
            // Only the entries are cleared; the map object stays, and the next bindItem fills it
            // again.
            statsParams.clear();
        }
    }

    public View getViewSpace() {
        return viewSpace;
    }

    public void setDownloadBtnTextSize(float downloadBtnTextSize) {
        this.downloadBtnTextSize = downloadBtnTextSize;
    }

    public void setOnClickMoreListener(OnMoreClickListener moreClickListener) {
        this.moreListener = moreClickListener;
    }

    public void setTitle(String title) {
        // A null or empty title leaves the current title text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setTrackInfo(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    /**
     * Stored as each grid cell's tag and read back by updateGridItems when rebinding.
     */
    public static class RecommendItemHolder {
        public ImageView icon;
        public TextView title;
        public DownloadButton downloadButton;
    }

    public interface OnMoreClickListener {
        public void onMoreClicked();
    }

}
