/*
 * Shows a "top search" row of apps on the detail page, each with an icon, a title and a download
 * button, inside a RecommendHolder. The first bind builds a TopSearchAdapter over the list in the
 * wrap data; later binds only refresh that adapter. Log keys carry a {position} placeholder that
 * the adapter fills with the one-based item position. Tapping an item reports a click and opens
 * that app's detail screen, while tapping the card header opens a recommendation list.
 */
package app.detail.cards;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.stat2.StatisticsManager;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.track.base.BaseTrackAdapter;
import app.util2.DisplayUtil;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.appdetail.activity.AggregationRecActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopSearchCard extends RecommendHolder {

    public TopSearchCard(View itemView, AppDetails details, TrackInfo trackInfo) {
        // Both keys keep a {position} placeholder that the adapter replaces per item, so item
        // position 0 turns "8_7_0_{position}_0" into "8_7_0_1_0".
        this(itemView, details, itemView.getContext().getString(R.string.top_search),
                "8_7_0_{position}_1", "8_7_0_{position}_0", trackInfo);
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs before this card's own report and navigation.
        super.onClick(v);
        TrackInfo trackInfo = TrackInfoFactory.createFromDetails(details);
        StatisticsManager.getInstance().reportClick("10001","8_7_0_1_0",trackInfo.getExtra());
        AggregationRecActivity.startWithLogF(context, "8_7_0_{position}_2");
    }

    public TopSearchCard(View itemView, AppDetails details, String title,
                         String firstLogKey, String secondLogKey, TrackInfo trackInfo) {
        super(itemView, firstLogKey, secondLogKey, null, details, trackInfo);
        this.details = details;
        // Registers this card's onClick for the container through the base class.
        setContainerClickListener(this);
        setTitle(title);
        StatisticsManager.getInstance().reportExposure("10010","8_7_0_0_0");
    }

    @Override
    public void bind(com.bumptech.glide.RequestManager requestManager, DetailWrapData wrapData, int position) {
        // Once an adapter is attached, later binds call notifyDataSetChanged() on it and stop here. A list in a later
        // wrapData is not used, and the title drawables are cleared only on the first bind.
        if (null != appsView.getAdapter()) {
            appsView.getAdapter().notifyDataSetChanged();
            return;
        }

        // Raw cast: the wrap data must be a list of AppDetails, since the adapter reads each entry
        // as one.
        List list = (List) wrapData.data;
        TopSearchAdapter adapter = new
                TopSearchAdapter(requestManager, list, logParams,
                secondLogKey, firstLogKey, position, getHolderTrackInfo());
        appsView.setAdapter(adapter);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }


    public static class TopSearchAdapter extends BaseTrackAdapter<TopSearchHolder>
            implements View.OnClickListener {

        public List<AppDetails> apps = new ArrayList<>();
        public com.bumptech.glide.RequestManager requestManager;
        public HashMap<String, String> trackParams;
        public String exposurePattern;
        public String clickPattern;
        /**
         * The card's position in the page; tracking reports it one-based as index1.
         */
        public int index = 0;

        @Override
        public TopSearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_top_search_recommend, null);
            return new TopSearchHolder(view);
        }

        @Override
        public void onBindViewHolder(TopSearchHolder recommendHolder, int position) {
            AppDetails app = apps.get(position);
            requestManager.asDrawable()
                    .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.holder_gray_bg))
                    .load(app.getIcon())
                    .into(recommendHolder.iconView);
            // The first item gets 12dp left and 5dp right padding, every other item 5dp on both
            // sides, converted to pixels by dp2px.
            if (position == 0) {
                int paddingLeft = DisplayUtil.dp2px(recommendHolder.itemView.getContext(), 12f);
                int paddingRight = DisplayUtil.dp2px(recommendHolder.itemView.getContext(), 5f);
                recommendHolder.itemView.setPadding(paddingLeft, 0, paddingRight, 0);
            } else {
                int padding = DisplayUtil.dp2px(recommendHolder.itemView.getContext(), 5f);
                recommendHolder.itemView.setPadding(padding, 0, padding, 0);
            }
            if (app.getAdPluginInfo() != null) {
                app.getAdStaticsHelper().registerView(recommendHolder.container, app.getAdPluginInfo());
            }
            // One-based key: item 0 with the default pattern gives "8_7_0_1_0", and then any ad
            // plugin type is appended.
            String fParameter = formatPosition(exposurePattern, position + 1);
            fParameter = TrackHelper.appendAdPluginType(fParameter, app.getAdPluginInfo());
            // Items get a per-app TrackInfo only when the adapter has a base one; index2 is the
            // one-based item position.
            if (null != getTrackInfo()) {
                TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getTrackInfo(), app);
                trackInfo.assignFrom(app);
                trackInfo.setFParam(fParameter);
                trackInfo.setIndex1(index + 1);
                trackInfo.setIndex2(position + 1);
                recommendHolder.downloadButton.setTrackInfo(trackInfo);
            }
            recommendHolder.downloadButton.setFromTag("topSearch");
            recommendHolder.downloadButton.setImageView(recommendHolder.iconView);
            recommendHolder.downloadButton.bindApp(app, fParameter, trackParams);
            recommendHolder.titleView.setText(app.getTitle());
            // The container carries the app as its plain tag and the position under log_f; onClick
            // reads both back, so these must stay set together.
            recommendHolder.container.setTag(app);
            recommendHolder.container.setOnClickListener(this);
            recommendHolder.container.setTag(R.id.log_f, position);
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }

        /**
         * Returns null for a null or empty pattern; otherwise every {position} is replaced, so
         * position 3 with the click pattern gives "8_7_0_3_1".
         */
        public final String formatPosition(String formatStr, int position) {
            if (!TextUtils.isEmpty(formatStr)) {
                return formatStr.replace("{position}", String.valueOf(position));
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            Integer logF = (Integer) v.getTag(R.id.log_f);
            AppDetails app = (AppDetails) v.getTag();
            // The stored zero-based position is made one-based here; the click report uses the
            // click pattern, while the detail screen gets the exposure-pattern key.
            String fParameter = formatPosition(clickPattern, logF + 1);
            fParameter = TrackHelper.appendAdPluginType(fParameter, app.getAdPluginInfo());

            TrackInfo trackInfo = TrackInfoFactory.createFromDetails(app);
            StatisticsManager.getInstance().reportClick("10001",fParameter,trackInfo.getExtra());
            AppDetailActivity.startDetailWithTransitionAndMap(v.getContext(), app,
                    (ViewGroup) v, v.findViewById(R.id.icon),
                    TrackHelper.appendAdPluginType(formatPosition(exposurePattern,
                            logF + 1), app.getAdPluginInfo()), null);
        }

        public TopSearchAdapter(com.bumptech.glide.RequestManager requestManager, List<AppDetails> apps,
                                HashMap<String, String> trackParams, String exposurePattern,
                                String clickPattern, int index, TrackInfo trackInfo) {
            super(trackInfo);
            this.apps = apps;
            this.requestManager = requestManager;
            this.trackParams = trackParams;
            this.exposurePattern = exposurePattern;
            this.clickPattern = clickPattern;
            this.index = index;
        }

    }

    public static class TopSearchHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView iconView;
        public TextView titleView;
        public DownloadButton downloadButton;

        public TopSearchHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            downloadButton = itemView.findViewById(R.id.btn_download);
            // Sets the download button text size to 11 for this item layout.
            downloadButton.setBtnTextSize(11);
        }
    }
}
