/*
 * Shows a row of hot-download apps under a title on the app detail page, and sends an exposure
 * event when the holder is built. The first bind creates a HotDownloadAdapter; once an adapter is
 * set, later binds only notify it. Each adapter row loads the icon, builds a per-position track
 * string from a {position} template, registers ad views when the app has ad plugin info, and binds
 * a download button with a copied track info. Tapping a row sends a click event and opens that
 * app's detail with an icon transition. Tapping the container opens the aggregation page for
 * extraType.
 */
package app.detail.cards;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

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

public class HotDownloadSection extends RecommendHolder {
    public int extraType;

    public HotDownloadSection(View view, AppDetails appDetails, TrackInfo trackInfo) {
        // Default title and track templates; formatPosition fills {position} for each row.
        this(view, appDetails, view.getContext().getString(R.string.hot_downloads), "8_16_0_{position}_1",
                "8_16_0_{position}_0", trackInfo);
    }

    public HotDownloadSection(View view, AppDetails appDetails, String title, String logParam, String secondLogKey, TrackInfo trackInfo) {
        super(view, logParam, secondLogKey, null, appDetails, trackInfo);
        this.details = appDetails;

        setContainerClickListener(this);
        setTitle(title);
        // trackInfo must not be null here. It is filled from the app before its extra goes into
        // the exposure event.
        trackInfo.assignFrom(appDetails);

        StatisticsManager.getInstance().trackWithExtra("10001", "8_16_0_0_0", trackInfo.getExtra());
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData data, int position) {

        // Once an adapter exists, the data is only refreshed, so the list and extra passed to a
        // later bind are ignored.
        if (appsView.getAdapter() != null) {
            appsView.getAdapter().notifyDataSetChanged();
        } else {
            // extraType stays 0 when the extra is missing or not an Integer, and onClick passes
            // that value on.
            if (data.extra instanceof Integer) {
                extraType = (Integer) data.extra;
            }

            List<AppDetails> appDetails = (List<AppDetails>) data.data;
            // By argument order, the adapter's trackFormat comes from secondLogKey and its
            // clickTrackFormat from firstLogKey. The holder's position becomes the adapter offset.
            HotDownloadAdapter recommendAdapter = new HotDownloadAdapter(requestManager, appDetails, logParams, secondLogKey, firstLogKey, position, getHolderTrackInfo());
            appsView.setAdapter(recommendAdapter);

            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        TrackInfo trackInfo = TrackInfoFactory.createFromDetails(details);
        StatisticsManager.getInstance().trackWithExtra("10001", "8_16_0_1_0", trackInfo.getExtra());
        // Opens the aggregation page for the type read from the row's extra at bind time.
        AggregationRecActivity.startWithSourceId(itemContext, extraType, "8_16_0_{position}_2");
    }

    public static class HotDownloadAdapter extends BaseTrackAdapter<HotDownloadViewHolder> implements View.OnClickListener {

        public List<AppDetails> apps = new ArrayList<>();
        public RequestManager requestManager;
        public HashMap<String, String> extraParams;
        public String trackFormat;
        public String clickTrackFormat;
        /**
         * Adapter position of the owning holder, reported as index1 after adding one.
         */
        public int offset;

        public HotDownloadAdapter(RequestManager requestManager, List<AppDetails> apps, HashMap<String, String> extras,
                                  String firstTrackFormat, String secondTrackFormat, int offset, TrackInfo trackInfo) {
            super(trackInfo);
            this.apps = apps;
            this.requestManager = requestManager;
            this.extraParams = extras;
            this.trackFormat = firstTrackFormat;
            this.clickTrackFormat = secondTrackFormat;
            this.offset = offset;
        }

        @Override
        public HotDownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_hot_download_app_info, null);
            return new HotDownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HotDownloadViewHolder holder, int position) {
            final AppDetails info = apps.get(position);
            requestManager.asDrawable().apply(RequestOptions.placeholderOf(R.drawable.bg_shadow_colorful)).load(info.getIcon()).into(holder.iconImage);

            // One-based: with the default template, position 0 gives 8_16_0_1_0. The result is
            // then passed through appendAdPluginType with the app's ad plugin info.
            String trackType = formatPosition(trackFormat, position + 1);
            trackType = TrackHelper.appendAdPluginType(trackType, info.getAdPluginInfo());
            if (null != info.getAdPluginInfo()) {
                info.getAdStaticsHelper().registerView(holder.wrapperView, info.getAdPluginInfo());
            }
            if (null != getTrackInfo()) {
                // Skipped when the adapter has no track info, which leaves the button's track info
                // unset.
                TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getTrackInfo(), info);
                trackInfo.assignFrom(info);
                trackInfo.setFParam(trackType);
                trackInfo.setIndex1(offset + 1);
                trackInfo.setIndex2(position + 1);
                holder.downloadButton.setTrackInfo(trackInfo);
            }
            // The first item gets 12dp on the left so the row starts inset. Every other item gets
            // 5dp on each side, which gives 10dp between neighbors.
            if (position == 0) {
                int paddingLeft = DisplayUtil.dp2px(holder.itemView.getContext(), 12.0F);
                int paddingRight = DisplayUtil.dp2px(holder.itemView.getContext(), 5.0F);
                holder.itemView.setPadding(paddingLeft, 0, paddingRight, 0);
            } else {
                int padding = DisplayUtil.dp2px(holder.itemView.getContext(), 5.0F);
                holder.itemView.setPadding(padding, 0, padding, 0);
            }

            holder.downloadButton.setFromTag("topSearch");
            holder.downloadButton.setImageView(holder.iconImage);
            holder.downloadButton.bindApp(info, trackType, extraParams);
            holder.nameText.setText(info.getTitle());
            // The item goes in the default tag and its position under tag_position; onClick reads
            // both back.
            holder.wrapperView.setTag(info);
            holder.wrapperView.setOnClickListener(this);
            holder.wrapperView.setTag(R.id.tag_position, position);
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.tag_position);
            AppDetails appDetails = (AppDetails) v.getTag();
            TrackInfo trackInfo = TrackInfoFactory.createFromDetails(appDetails);
            StatisticsManager.getInstance().trackWithExtra("10001", TrackHelper.appendAdPluginType(formatPosition(this.clickTrackFormat, position + 1), appDetails.getAdPluginInfo()), trackInfo.getExtra());
            // The detail is launched with the row's trackFormat string rather than the click
            // format, and with the icon view for the transition.
            AppDetailActivity.startDetailWithTransitionAndMap(v.getContext(), appDetails, (ViewGroup) v, v.findViewById(R.id.hot_download_app_icon),
                    TrackHelper.appendAdPluginType(formatPosition(this.trackFormat, position + 1), appDetails.getAdPluginInfo()), null);
        }

        /**
         * Returns null for a null or empty template. Otherwise every {position} is replaced, so
         * 8_16_0_{position}_0 with 3 gives 8_16_0_3_0.
         */
        public final String formatPosition(String track, int position) {
            if (!TextUtils.isEmpty(track)) {
                return track.replace("{position}", String.valueOf(position));
            }
            return null;
        }
    }

    public static class HotDownloadViewHolder extends RecyclerView.ViewHolder {
        public View wrapperView;
        public ImageView iconImage;
        public TextView nameText;
        public DownloadButton downloadButton;

        public HotDownloadViewHolder(View view) {
            super(view);
            wrapperView = view.findViewById(R.id.wrapper);
            iconImage = view.findViewById(R.id.hot_download_app_icon);
            nameText = view.findViewById(R.id.hot_download_app_name);
            downloadButton = view.findViewById(R.id.download_button);
            downloadButton.setBtnTextSize(11.0F);
        }
    }
}
