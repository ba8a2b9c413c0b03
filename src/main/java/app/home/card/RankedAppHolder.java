/*
 * Shows one entry of a ranked app list: icon, title, version, size, update time, rating, rank
 * badge, hot marker and a short description. The stats template fixed at construction contains an
 * {action} placeholder, and replaceAction fills it with different numbers for the download button
 * and detail page than for the click event. bindData fills the views, wires the download button
 * with a per-item TrackInfo, and registers the click listener. onClick uses the record stored by
 * the last bind to open the detail page and log an event.
 */
package app.home.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;

import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;

public class RankedAppHolder extends BaseTrackHolder implements View.OnClickListener {

    public DownloadButton downloadButton;

    public TextView versionView;
    public TextView ratingView;
    public TextView titleView;
    public TextView sizeView;

    public ImageView iconView;

    public TextView updateTimeView;
    public TextView tagView;

    public ImageView hotIconView;

    public TextView wordDetailView;
    public TextView rankView;

    public AppDetails appDetails;

    public Context context;

    /**
     * This is the template given at construction, not a finished value. Every use passes it
     * through replaceAction first.
     */
    public String statsParam;
    public HashMap<String, String> extraParams;

    public com.bumptech.glide.RequestManager requestManager;

    public RankedAppHolder(Context context, View itemView, com.bumptech.glide.RequestManager requestManager, String singleAd, HashMap<String, String> extraParams, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        initViews(context, requestManager, singleAd, extraParams);
    }

    /**
     * The constructor's singleAd string is stored as the stats template here, and the extra map is
     * kept for every later bind.
     */
    public final void initViews(Context context, com.bumptech.glide.RequestManager requestManager, String singleAd, HashMap<String, String> extraParams) {
        this.requestManager = requestManager;
        this.context = context;
        this.statsParam = singleAd;
        this.extraParams = extraParams;
        downloadButton = itemView.findViewById(R.id.iv);
        versionView = itemView.findViewById(R.id.l0);
        updateTimeView = itemView.findViewById(R.id.l_);
        ratingView = itemView.findViewById(R.id.j4);
        titleView = itemView.findViewById(R.id.j1);
        sizeView = itemView.findViewById(R.id.kj);
        iconView = itemView.findViewById(R.id.a98);
        rankView = itemView.findViewById(R.id.j3);
        wordDetailView = itemView.findViewById(R.id.ir);
        hotIconView = itemView.findViewById(R.id.lk);
        tagView = itemView.findViewById(R.id.gp);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the row itself are handled. The detail page receives the template with
        // action 3, while the logged event receives action 2.
        if (v == itemView) {
            AppDetailActivity.startDetailWithTransition(context, appDetails, (ViewGroup) itemView, iconView, replaceAction(statsParam, 3));
            TrackInfo trackInfo = TrackInfoFactory.createFromDetails(appDetails);
            StatisticsManager.getInstance().trackEvent("10001", replaceAction(statsParam, 2), trackInfo.getExtra());
        }
    }

    /**
     * A null record, or the same record object as last time, returns without updating any view.
     */
    public void bindData(AppDetails appDetails, int singleAd) {
        if (appDetails == null) return;
        if (this.appDetails == appDetails) return;
        this.appDetails = appDetails;

        requestManager.asDrawable()
                .load(this.appDetails.getIcon())
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DisplayUtil.dp2px(context, 6.0f))))
                .placeholder(R.drawable.tk)
                .into(iconView);

        // The click listener is attached during binding, so the row stays unclickable until the
        // first successful bind.
        itemView.setOnClickListener(this);

        versionView.setText(this.appDetails.getVersionName());

        if (this.appDetails.getGzInfo() != null) {
            sizeView.setText(this.appDetails.getGzInfo().getSize());
        } else {
            sizeView.setText(this.appDetails.getSize());
        }

        titleView.setText(this.appDetails.getTitle());
        updateTimeView.setText(getUpdateTimeText(appDetails));

        // The rating is half the stored score, so a score of 8 shows "4.0".
        ratingView.setText(String.valueOf(this.appDetails.getRateScore() / 2.0f));

        GameViewUtils.bindGameInfo(
                this.appDetails,
                tagView,
                ratingView,
                sizeView,
                titleView
        );

        GameViewUtils.setViewsVisibility(
                this.appDetails,
                new View[]{
                        updateTimeView,
                        versionView,
                        itemView.findViewById(R.id.ro),
                        itemView.findViewById(R.id.ro)
                }
        );

        // The download button and its TrackInfo both use the template with {action} replaced by 3.
        String statsParam = replaceAction(this.statsParam, 3);
        // The download button's TrackInfo is replaced only when the holder has one. Otherwise the
        // button keeps whatever was set on it before.
        if (getHolderTrackInfo() != null) {
            TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), appDetails);
            trackInfo.assignFrom(appDetails);
            trackInfo.setFParam(statsParam);
            trackInfo.setIndex1(singleAd + 1);
            downloadButton.setTrackInfo(trackInfo);
        }

        downloadButton.setImageView(iconView);
        downloadButton.bindApp(this.appDetails, statsParam, extraParams);

        // Rank badges are one-based. Positions 0, 1 and 2 show an image and no text; position 4
        // shows the text "5." with no image.
        int index = singleAd + 1;
        if (index == 1) {
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ok, 0, 0, 0);
        } else if (index == 2) {
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.of, 0, 0, 0);
        } else if (index == 3) {
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p9, 0, 0, 0);
        } else {
            rankView.setText(index + ".");
            rankView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (appDetails.is_hot()) {
            hotIconView.setVisibility(View.VISIBLE);
        } else {
            hotIconView.setVisibility(View.GONE);
        }

        // The description is shown only when it is non-empty and the rank is 30 or less; the 31st
        // entry and every entry after it hides it.
        if (TextUtils.isEmpty(appDetails.getaWordDetail()) || index > 30) {
            wordDetailView.setVisibility(View.GONE);
        } else {
            wordDetailView.setVisibility(View.VISIBLE);
            wordDetailView.setText(appDetails.getaWordDetail());
        }
    }


    /**
     * Returns null for a null or empty template. A template without "{action}" is returned as it
     * is.
     */
    public final String replaceAction(String statsParam, int action) {
        if (!TextUtils.isEmpty(statsParam)) {
            return statsParam.replace("{action}", String.valueOf(action));
        } else {
            return null;
        }
    }

    /**
     * Update-time type 0 uses the server's time string as it is. Types 1, 2 and 3 pick entries 0,
     * 1 and 2 of the string array, and any other type yields an empty string.
     */
    public final String getUpdateTimeText(AppDetails appDetails) {
        if (appDetails == null) return "";
        String updateTime = "";
        int timeType = appDetails.getUpdateTimeType();
        String[] updateTimeTexts = context.getResources().getStringArray(R.array.o);
        if (timeType == 0) {
            updateTime = appDetails.getUpdateTime();
        } else if (timeType == 1) {
            updateTime = updateTimeTexts[0];
        } else if (timeType == 2) {
            updateTime = updateTimeTexts[1];
        } else if (timeType == 3) {
            updateTime = updateTimeTexts[2];
        }
        return updateTime;
    }

}
