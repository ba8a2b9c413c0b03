/*
 * Lists earlier versions of an app, each row with an icon, name, version, size, update time, a
 * latest-version badge and a download button. The adapter keeps the list plus a source tag and a
 * tracking map, set through updateVersions or setVersionData, and hands those to each
 * OldVersionViewHolder when it is created. On bind the holder turns the AppOldVersionBean into an
 * AppDetails and builds a per-row TrackInfo from its own track info with a one-based index. It
 * gives both to the DownloadButton, which is put into old-version mode once per holder.
 */
package app.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.util2.DisplayUtil;
import app.home.card.BaseTrackHolder;
import app.track.TrackInfoFactory;
import app.track.base.BaseTrackAdapter;

import com.mobile.indiapp.R;
import com.mobile.indiapp.appdetail.bean.AppOldVersionBean;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;
import com.mobile.indiapp.widget.LabelImageView;

import java.util.HashMap;
import java.util.List;

public class OldVersionAdapter extends BaseTrackAdapter {
    public RequestManager requestManager;
    public LayoutInflater inflater;
    public List<AppOldVersionBean> oldVersions;
    public Context context;
    public String source;
    public HashMap<String, String> trackParams;

    public OldVersionAdapter(Context context, RequestManager RequestManager, TrackInfo parentTrackInfo) {
        super(parentTrackInfo);
        inflater = LayoutInflater.from(context);
        this.requestManager = RequestManager;
        this.context = context;
    }

    /**
     * Passes null tracking data, which clears any map set earlier.
     */
    public void updateVersions(List<AppOldVersionBean> versions, String sourceReport) {
        setVersionData(versions, sourceReport, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_old_version, parent, false);
        // source and trackParams are read here, when the holder is built, not on each bind.
        return new OldVersionViewHolder(context, view, requestManager, source, trackParams, getTrackInfo());
    }

    public AppOldVersionBean getVersion(int position) {
        // Returns null for positions at or beyond the end of the list, or before any list is set;
        // bind then ignores the null.
        if (oldVersions != null && position < oldVersions.size()) {
            return oldVersions.get(position);
        }
        return null;
    }

    public void setVersionData(List<AppOldVersionBean> versions, String sourceReport, HashMap<String, String> trackData) {
        // A null list is ignored, which keeps the earlier versions, source and tracking map.
        if (versions == null) {
            return;
        }
        this.oldVersions = versions;
        this.source = sourceReport;
        this.trackParams = trackData;

        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OldVersionViewHolder) {
            AppOldVersionBean appOldVersionBean = getVersion(position);
            ((OldVersionViewHolder) holder).bind(appOldVersionBean, position);
        }

    }

    @Override
    public int getItemCount() {
        return oldVersions != null ? oldVersions.size() : 0;
    }

    public static class OldVersionViewHolder extends BaseTrackHolder {
        public RequestManager requestManager;
        public LabelImageView iconView;
        public TextView versionText;
        public TextView titleText;
        public TextView sizeText;
        public TextView updateTimeText;
        public DownloadButton downloadButton;
        public ImageView latestBadge;

        /**
         * The last bean bound to this holder; bind compares against it to skip repeat work.
         */
        public AppOldVersionBean version;
        public Context context;
        public String fromParam;
        public HashMap<String, String> trackParams;

        /**
         * initViews is final, so this constructor call cannot reach a subclass override before the
         * subclass is set up.
         */
        public OldVersionViewHolder(Context context, View itemView, RequestManager requestManager, String source, HashMap<String, String> trackData, TrackInfo parentTrackInfo) {
            super(itemView, parentTrackInfo);
            initViews(context, requestManager, source, trackData);
        }

        public final void initViews(Context context, RequestManager requestManager, String source, HashMap<String, String> trackData) {
            this.requestManager = requestManager;
            this.context = context;
            fromParam = source;
            trackParams = trackData;


            downloadButton = itemView.findViewById(R.id.action_download);
            // Set once at creation, since every row of this list shows an older version.
            downloadButton.setAppOldVersionMode(true);

            versionText = itemView.findViewById(R.id.app_version);
            titleText = itemView.findViewById(R.id.app_name);
            sizeText = itemView.findViewById(R.id.item_size);
            iconView = itemView.findViewById(R.id.item_icon);
            latestBadge = itemView.findViewById(R.id.item_mark);
            updateTimeText = itemView.findViewById(R.id.item_newversion);

        }

        public void bind(AppOldVersionBean version, int position) {
            // This is an identity check: rebinding the very same bean object does nothing, while
            // an equal but new object from a refreshed list is bound again. A null bean leaves the
            // row showing its previous content.
            if (version == null || this.version == version) {
                return;
            }
            this.version = version;
            bindAppData(version, position);

        }

        private void bindAppData(AppOldVersionBean version, int index) {

            // The icon is drawn with corners rounded to 6 dp, converted to pixels for this screen,
            // and the default app icon is shown as placeholder.
            requestManager
                    .asDrawable()
                    .load(version.getIcon())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(context, 6.0f)))
                            .placeholder(R.drawable.default_app_icon))
                    .into(iconView);

            // Only an islatest value of exactly 1 shows the badge; 0 or any other value hides it.
            latestBadge.setVisibility(version.getIslatest() == 1L ? View.VISIBLE : View.GONE);
            versionText.setText(version.getVersionName());
            titleText.setText(version.getTitle());
            sizeText.setText(version.getSize());
            // Created lazily so bindApp always gets a map; the same map is then reused for every
            // later bind of this holder.
            if (trackParams == null) {
                trackParams = new HashMap<>();
            }
            updateTimeText.setText(version.getUpdateTime());

            AppDetails details = toAppDetails(version);
            // Without holder track info, the download button's track info is not set on this bind.
            if (getHolderTrackInfo() != null) {
                TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), details);
                trackInfo.assignFrom(details);
                trackInfo.setFParam(fromParam);
                // The index is one-based: the row at position 0 is reported as 1.
                trackInfo.setIndex1(index + 1);
                downloadButton.setTrackInfo(trackInfo);
            }
            downloadButton.bindApp(details, fromParam, trackParams);
        }

        /**
         * Copies nine fields; all other AppDetails fields stay at their defaults. The numeric
         * versionCode is turned into a string, e.g. 120 becomes "120".
         */
        public final AppDetails toAppDetails(AppOldVersionBean version) {
            AppDetails details = new AppDetails();
            details.setPackageName(version.getPackageName());
            details.setUpdatetime(version.getUpdateTime());
            details.setVersionName(version.getVersionName());
            details.setSize(version.getSize());
            details.setIcon(version.getIcon());
            details.setDownloadAddress(version.getDownloadUrl());
            details.setPackageId(version.getPackageId());
            details.setVersionCode(String.valueOf(version.getVersionCode()));
            details.setTitle(version.getTitle());
            return details;
        }


    }
}
