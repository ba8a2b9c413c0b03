/*
 * Fills a four-slot card of recommended apps from a SearchResult.SpecialStyleApp and lets the user
 * reshuffle it. bind stores the recommendation list, source, keyword and position, then passes a
 * random pick to showApps. showApps hides every slot, fills one slot per picked app through
 * bindCard, and wires detail-page clicks and tracked download buttons. The refresh button repeats
 * the pick and show with the stored values. shownApps carries the previous batch between picks, so
 * a reshuffle avoids repeating it when enough other apps remain.
 */
package app.home.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.DisplayUtil;
import app.util2.DrawableFactory;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.SystemUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.SearchResult;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.update.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RecommendAppsHolder extends BaseTrackHolder implements View.OnClickListener {
    /**
     * Corner radius in pixels for icon rounding, converted from 4dp once in initViews.
     */
    private int iconRadius;
    private Context context;
    private View rootView;

    private View[] cardViews;
    private ImageView[] iconViews;
    private TextView[] nameViews;
    private DownloadButton[] downloadButtons;
    private ImageButton refreshButton;
    private RequestManager imageManager;
    private TextView titleView;

    private List<AppDetails> recommendApps;
    private List<AppDetails> shownApps;
    private SearchResult.SpecialStyleApp specialApp;

    /**
     * Number of slots. initViews fills exactly four card ids, so the arrays sized from this value
     * only match the layout at 4.
     */
    private int cardCount = 4;

    private int position;
    private String source;
    private String keyword;

    public RecommendAppsHolder(Context context, View convertView, RequestManager imageManager,
                               TrackInfo trackInfo) {
        super(convertView, trackInfo);
        initViews(context, convertView, imageManager);
    }

    private void initViews(Context context, View convertView, RequestManager requestManager) {
        this.context = context;
        imageManager = requestManager;
        rootView = convertView;
        iconRadius = DisplayUtil.dp2px(this.context, 4.0f);
        refreshButton = rootView.findViewById(R.id.ibtn_recommend_apps_refresh);
        titleView = rootView.findViewById(R.id.tv_card_title);
        // These lookups run from the constructor and depend on context and rootView being assigned
        // just above.
        cardViews = new View[cardCount];
        cardViews[0] = rootView.findViewById(R.id.rl_recommend_apps_card1);
        cardViews[1] = rootView.findViewById(R.id.rl_recommend_apps_card2);
        cardViews[2] = rootView.findViewById(R.id.rl_recommend_apps_card3);
        cardViews[3] = rootView.findViewById(R.id.rl_recommend_apps_card4);

        // Theme main-color drawable scaled to 15dp and placed at both ends of the title.
        Drawable drawable = DrawableFactory.scaleDrawable(
                ThemeManager.getInstance(this.context).resolveDrawable(R.attr.theme_main_color),
                DisplayUtil.dp2px(this.context, 15.0f), 1);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, drawable, null);

        iconViews = new ImageView[cardCount];
        nameViews = new TextView[cardCount];
        downloadButtons = new DownloadButton[cardCount];
        for (int i = 0; i < cardCount; i++) {
            iconViews[i] = cardViews[i].findViewById(R.id.iv_recommend_apps_icon);
            nameViews[i] = cardViews[i].findViewById(R.id.tv_recommend_apps_name);
            downloadButtons[i] = cardViews[i].findViewById(R.id.dbtn_recommend_apps_download);
        }
    }

    public void bind(SearchResult.SpecialStyleApp result, String keyword,
                     String source, int position) {
        if (result == null) {
            return;
        }
        this.position = position;
        specialApp = result;
        // pickRandomApps returns null when specialApp or recommendApps is null, and showApps then
        // returns at once without touching the slots.
        recommendApps = specialApp.getRecommendApps();
        refreshButton.setOnClickListener(this);

        this.keyword = keyword;
        this.source = source;
        // Passing false means the download buttons' state is not refreshed on a first bind.
        showApps(pickRandomApps(), source, position, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_recommend_apps_refresh) {
            // Passing true makes showApps refresh each download button's state after giving it new
            // track info.
            showApps(pickRandomApps(), source, position, true);
            StatisticsManager.getInstance().logEvent("10001", "8_12_0_0_2");
        }
    }

    /**
     * 从推荐列表中随机抽取4个结果。
     *
     * @return 随机挑选出来的应用列表。
     */
    private List<AppDetails> pickRandomApps() {
        if (specialApp == null || recommendApps == null) {
            return null;
        }
        if (shownApps == null) {
            shownApps = new ArrayList<>();
        }

        Random random = new Random();
        // A batch holds min(4, list size) apps, so a list of 2 gives 2 cards.
        int listSize = Math.min(cardCount, recommendApps.size());
        List<AppDetails> list = new ArrayList<>(listSize);
        boolean ableToIgnore = false;

        // Exclusion of the last batch is dropped when too few unseen apps remain. Example: 6 apps,
        // 4 shown, batch 4: 6 − 4 = 2 < 4, so only duplicates inside the new batch are refused.
        // With 10 apps, 10 − 4 = 6 ≥ 4, so the previous four are refused as well. On the first
        // pick shownApps is empty, so this never triggers.
        if (recommendApps.size() - shownApps.size() < listSize) {
            ableToIgnore = true;
        }
        LogUtils.logInfo("mAppList.size() = " + recommendApps.size()
                + ",mShownAppList.size() = " + shownApps.size());
        // Draws random indexes until the batch is full, rejecting entries by equals through
        // contains.
        while (list.size() < listSize) {
            int index = random.nextInt(recommendApps.size());
            AppDetails appDetails = recommendApps.get(index);

            if (ableToIgnore) {
                if (!list.contains(appDetails)) {
                    list.add(appDetails);
                }
            } else {
                if (!list.contains(appDetails) && !shownApps.contains(appDetails)) {
                    list.add(appDetails);
                }
            }
        }
        // The returned list also becomes the reference batch for the next refresh.
        shownApps = list;
        return shownApps;
    }

    /**
     * 显示apps列表
     *
     * @param apps   要显示的应用列表
     * @param source 数据来源分类
     */
    private void showApps(List<AppDetails> apps, String source, int position, boolean isTodayRecommend) {
        if (ListUtils.isListEmpty(apps)) {
            return;
        }
        // All four slots become INVISIBLE first, so slots past the batch size stay blank but keep
        // their space.
        for (int i = 0; i < cardCount; i++) {
            cardViews[i].setVisibility(View.INVISIBLE);
        }
        int listSize = Math.min(cardCount, apps.size());
        for (int i = 0; i < listSize; i++) {
            final AppDetails appDetails = apps.get(i);
            bindCard(appDetails, i);
            cardViews[i].setVisibility(View.VISIBLE);

            // The map's "keyword" entry holds source, not keyword; the same map goes to the detail
            // page and to bindApp.
            final HashMap<String, String> params = new HashMap<>(1);
            params.put("keyword", source);
            // Copied into a final local so each click listener opens the detail of the slot it was
            // attached to.
            final int index = i;
            cardViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDetailActivity.startDetailWithTransitionAndMap(context, appDetails, (ViewGroup) cardViews[index],
                            iconViews[index], keyword, params);
                }
            });


            // 设置详情打点数据
            if (getHolderTrackInfo() != null) {
                // Built only when the holder has base track info. index1 is the 1-based card
                // position and index2 the 1-based slot, so slot 0 of the card at position 3 gives
                // 4 and 1.
                TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), apps.get(i));
                trackInfo.assignFrom(appDetails);
                trackInfo.setFParam("8_12_0_0_1");
                trackInfo.setIndex1(1 + position);
                trackInfo.setIndex2(i + 1);
                downloadButtons[i].setTrackInfo(trackInfo);
                if (isTodayRecommend) {
                    downloadButtons[i].refreshButtonState();
                }
            }
            // bindApp runs whether or not track info was set above.
            downloadButtons[i].bindApp(appDetails, "8_12_0_0_1", params);
        }
    }

    private void bindCard(AppDetails appDetails, int index) {
        // Skips binding when SystemUtils reports the context's activity is not alive, which leaves
        // the slot's old name and icon.
        if (!SystemUtils.isActivityAlive(this.context)) {
            return;
        }
        if (appDetails == null) {
            return;
        }
        // An empty title keeps whatever name the recycled slot showed before.
        if (!TextUtils.isEmpty(appDetails.getTitle())) {
            nameViews[index].setText(appDetails.getTitle());
        }

        // The icon loads as a center-cropped drawable with rounded corners, and the default icon
        // shows until it arrives.
        imageManager
                .asDrawable()
                .load(appDetails.getIcon())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_app_icon).centerCrop()
                        .transform(new RoundedCorners(iconRadius))).into(iconViews[index]);
    }
}
