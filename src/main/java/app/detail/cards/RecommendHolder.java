/*
 * Card with a title and a horizontally scrolling row of recommended apps, each with an icon, a
 * title and a download button. The constructor finds the views, sets up a horizontal
 * LinearLayoutManager with item spacing and applies the style-2 colors. bind casts the model to
 * RecommendAppData and attaches a RecommendAdapter only once, so later binds keep the first list.
 * The adapter builds track info for each item from the holder's track info plus the card and item
 * positions; an item tap opens that app's detail page and reports a click under logKey. Subclasses
 * reuse the card for other data through setTitle and setContainerClickListener.
 */
package app.detail.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat2.StatisticsManager;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.track.base.BaseTrackAdapter;
import app.update.ThemeManager;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendHolder extends BaseDetailHolder {
    public View container;
    public TextView titleView;
    public Button moreButton;
    public RecyclerView appsView;
    /**
     * Passed to the adapter as logKey, the code reported on item taps and handed to the detail
     * page.
     */
    public String firstLogKey;
    /**
     * Passed to the adapter as adPosition, the base of each item's f-param.
     */
    public String secondLogKey;
    /**
     * Given to every download button; it can be null, as EditRecommendHolder passes it.
     */
    public HashMap<String, String> logParams;
    public Context itemContext;


    public RecommendHolder(final View itemView, String firstLogKey, String secondLogKey,
                           HashMap<String, String> logParams, AppDetails details, TrackInfo trackInfo) {
        super(itemView, details, trackInfo);
        this.firstLogKey = firstLogKey;
        this.secondLogKey = secondLogKey;
        this.logParams = logParams;
        itemContext = itemView.getContext();
        container = itemView.findViewById(R.id.recommend_container);
        titleView = itemView.findViewById(R.id.recommend_title);
        moreButton = itemView.findViewById(R.id.ditem_see_all);
        appsView = itemView.findViewById(R.id.ditem_recommend);
        // Replaces the inflated view's layout params so the card spans the list width and wraps
        // its content height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        );

        LinearLayoutManager layoutManager = new LinearLayoutManager(itemContext,
                LinearLayoutManager.HORIZONTAL, false);
        appsView.setLayoutManager(layoutManager);
        // Every item gets 10dp on its right, and the first item also gets 2dp on its left. With
        // three items the row reads 2dp, item, 10dp, item, 10dp, item, 10dp.
        appsView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                int itemPosition = parent.getChildLayoutPosition(view);
                // Views that are being removed or are not laid out yet have no position and keep
                // zero offsets.
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (layoutManager instanceof LinearLayoutManager) {
                    if (itemPosition == 0) {
                        outRect.set(DisplayUtil.dp2px(itemContext, 2.0F), 0,
                                DisplayUtil.dp2px(itemContext, 10.0F), 0);
                    } else {
                        outRect.set(0, 0, DisplayUtil.dp2px(itemContext, 10.0F), 0);
                    }
                }
            }
        });
        // The base onClick does nothing, so container taps have no effect until a subclass
        // overrides onClick or setContainerClickListener installs another listener.
        container.setOnClickListener(this);
        // Style is checked once, from the details given at construction.
        if (isStyleTwo()) {
            itemView.findViewById(R.id.cardView).setBackgroundResource(R.color.C19);
            moreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_moreapplicatioon_black_folding_icon, 0);
        }
        // Same recipe as the base background: theme background color, 15dp, shape 1 (oval), on both
        // sides of the title.
        Drawable lr = DrawableFactory.create(ThemeManager.from(itemContext)
                .getAttrColor(R.attr.background_color), DisplayUtil.dp2px(itemContext, 15.0F), 1);
        titleView.setCompoundDrawablesWithIntrinsicBounds(lr, null, lr, null);
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData model, int position) {
        // The adapter is attached only on the first bind; after that the holder keeps its first
        // list even if the model changes.
        if (appsView.getAdapter() != null) {
            return;
        }
        // Unchecked cast: model.data must be a RecommendAppData here.
        RecommendAppData recommendData = (RecommendAppData) model.data;

        // Argument order matters: secondLogKey goes in as adPosition and firstLogKey as logKey.
        // The holder's position becomes the card index.
        RecommendAdapter recommendAdapter = new RecommendAdapter(requestManager,
                recommendData.recommendApps, isStyleTwo(), logParams, secondLogKey, firstLogKey, position, getHolderTrackInfo());
        appsView.setAdapter(recommendAdapter);
    }

    /**
     * @param title The title of the related app recommendation card
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Replaces the container listener set in the constructor.
     */
    public void setContainerClickListener(View.OnClickListener listener) {
        this.container.setOnClickListener(listener);
    }

    @Override
    public void onRelease() {}

    /**
     * Holds the views of one recommended app; the download button's text size is fixed at 11 here.
     */
    public static class RecommendItemHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public DownloadButton downloadButton;
        public View container;

        public RecommendItemHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ditem_recommended_layout);
            iconView = itemView.findViewById(R.id.ditem_recommend_icon);
            titleView = itemView.findViewById(R.id.ditem_recommend_title);
            downloadButton = itemView.findViewById(R.id.ditem_recommend_download_btn);
            downloadButton.setBtnTextSize(11.0F);
        }
    }

    /**
     * Adapter for the app row. It is also the click listener for every item container and reads
     * the tapped app from the container's tag.
     */
    public static class RecommendAdapter extends BaseTrackAdapter<RecommendItemHolder> implements View.OnClickListener{
        /**
         * The constructor overwrites this list with the one passed in, which may be null;
         * getItemCount treats null as empty.
         */
        public List<AppDetails> apps = new ArrayList<>();
        public RequestManager requestManager;
        public boolean highlighted;
        public HashMap<String, String> logParams;
        public String adPosition;
        public String logKey;
        /**
         * Position of the card in the detail list, reported as index1.
         */
        public int index;

        public RecommendAdapter(RequestManager requestManager, List<AppDetails> apps, boolean highlighted,
                         HashMap<String, String> logParams, String adPosition, String logKey, int index, TrackInfo trackInfo) {
            super(trackInfo);
            this.apps = apps;
            this.requestManager = requestManager;
            this.highlighted = highlighted;
            this.logParams = logParams;
            this.adPosition = adPosition;
            this.logKey = logKey;
            this.index = index;
        }

        @Override
        public void onBindViewHolder(RecommendItemHolder holder, int position) {
            AppDetails appDetails = apps.get(position);
            // Icons load through the Glide RequestManager passed in from bind, with a default icon
            // shown until each load finishes.
            requestManager.asDrawable().apply(RequestOptions.placeholderOf(R.drawable.ic_default))
                    .load(appDetails.getIcon())
                    .into(holder.iconView);
            String fParam = TrackHelper.appendAdPluginType(adPosition, appDetails.getAdPluginInfo());
            // setTrackInfo is called only when the adapter was given track info; otherwise it is
            // skipped for every item.
            if(getTrackInfo() != null) {
                TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getTrackInfo(), appDetails);
                trackInfo.assignFrom(appDetails);
                trackInfo.setFParam(fParam);
                // Example: card index 3 and item position 0 give index1 4 and index2 1.
                trackInfo.setIndex1(index + 1);// 1基数
                trackInfo.setIndex2(position + 1); //1基数
                holder.downloadButton.setTrackInfo(trackInfo);
            }
            holder.downloadButton.setImageView(holder.iconView);
            holder.downloadButton.bindApp(appDetails, fParam, logParams);
            holder.titleView.setText(appDetails.getTitle());
            // The tag carries the app to onClick, which reads it back with a cast.
            holder.container.setTag(appDetails);
            holder.container.setOnClickListener(this);
            // highlighted is fixed for the adapter's life, so every item in the row gets the same
            // styling.
            if (highlighted) {
                holder.container.setBackgroundResource(R.drawable.fx_tcs_feature_bg);
                holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.black));
                Drawable drawable = holder.itemView.getResources().getDrawable(R.drawable.downloadbtn_whitebg_installed);
                holder.downloadButton.setProgressBarDrawable(drawable);
                Drawable d = holder.itemView.getResources().getDrawable(R.drawable.common_downloadbtn_white_download_bg);
                holder.downloadButton.setTextViewDrawable(d);
                holder.downloadButton.setTextColor(Color.WHITE);
            }
            // Only items that carry ad plugin info register their view for ad statistics.
            if (appDetails.getAdPluginInfo() != null) {
                appDetails.getAdStaticsHelper().registerView(holder.itemView, appDetails.getAdPluginInfo());
            }
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }

        @Override
        public RecommendItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root view's layout params from XML are not
            // applied.
            View layout = View.inflate(parent.getContext(),
                    R.layout.download_recommend_item_layout, null);
            return new RecommendItemHolder(layout);
        }

        @Override
        public void onClick(View v) {
            // The tag was set in onBindViewHolder, so v must be an item container.
            AppDetails appDetails = (AppDetails) v.getTag();
            // The container is cast to ViewGroup, and its icon serves as the shared element of the
            // transition.
            AppDetailActivity.startDetailWithTransitionAndMap(v.getContext(), appDetails,
                    (ViewGroup) v, v.findViewById(R.id.ditem_recommend_icon), logKey, null);
            TrackInfo trackInfo = TrackInfoFactory.createFromDetails(appDetails);
            StatisticsManager.getInstance().reportEventWithExtra("10001", logKey, trackInfo.getExtra());
        }
    }
}
