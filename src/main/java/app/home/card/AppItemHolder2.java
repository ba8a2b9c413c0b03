/*
 * Binds one AppDetails record into a single app row and opens the detail screen when the row is
 * tapped. The constructor looks up the row's child views once and registers the row as its own
 * click listener. Each bindData call then fills the views, loads the icon through the shared Glide
 * RequestManager, and hands the record, stats string and TrackInfo to the DownloadButton. The
 * appDetails, statsParam and extraParams fields stored during binding are what onClick later
 * passes to AppDetailActivity. AppSpecialHolder2 and NewFeatureSpecialHolder each own several of
 * these, one per slot, and show or hide them through setItemVisibility.
 */
package app.home.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.utils.StringUtils;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;

import app.track.TrackHelper;
import app.util2.DisplayUtil;

public class AppItemHolder2 implements View.OnClickListener {


    /**
     * Passed in by the owning card, so every row in that card loads its icon through the same
     * Glide request scope.
     */
    public com.bumptech.glide.RequestManager requestManager;

    public DownloadButton downloadButton;
    public TextView downloadCountView;
    public TextView versionView;

    public AppDetails appDetails;

    public ImageView iconView;
    public TextView ratingView;
    public TextView titleView;
    public TextView tagView;

    public View itemView;

    public Context context;

    /**
     * 上次点击的时间
     */
    public long lastClickTime;

    /**
     * Holds the caller's stats string after TrackHelper.appendAdPluginType has run on it. Both the
     * download button and the detail-page click use this adjusted value, not the raw argument.
     */
    public String statsParam;

    public TextView sizeView;

    public HashMap<String, String> extraParams;


    public AppItemHolder2(Context context, View itemView, com.bumptech.glide.RequestManager requestManager) {
        initViews(context, itemView, requestManager);
    }

    /**
     * Caches each child view once at construction, so bindData only writes into views and never
     * searches the layout again.
     */
    public final void initViews(Context context, View itemView, com.bumptech.glide.RequestManager requestManager) {
        this.requestManager = requestManager;
        this.itemView = itemView;
        this.context = context;
        downloadButton = this.itemView.findViewById(R.id.iv);
        ratingView = this.itemView.findViewById(R.id.j4);
        iconView = this.itemView.findViewById(R.id.a98);
        titleView = this.itemView.findViewById(R.id.j1);
        versionView = this.itemView.findViewById(R.id.l0);
        sizeView = this.itemView.findViewById(R.id.kj);
        tagView = this.itemView.findViewById(R.id.gp);
        downloadCountView = this.itemView.findViewById(R.id.ix);
        // The listener is attached once here rather than in bindData, so rebinding a recycled row
        // does not attach it again.
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rejected clicks return before the detail screen is started, so a quick double tap opens
        // the screen only once.
        if (isFastClick()) {
            return;
        }
        AppDetailActivity.startDetailWithTransitionAndMap(context, appDetails, (ViewGroup) itemView, iconView, statsParam, extraParams);
    }


    /**
     * A null appDetails returns at once, leaving the row's previous content and visibility as they
     * were.
     */
    public void bindData(AppDetails appDetails, String statsParam, HashMap<String, String> extraParams, TrackInfo trackInfo) {
        if (appDetails == null) return;
        this.appDetails = appDetails;
        this.statsParam = TrackHelper.appendAdPluginType(statsParam, appDetails.getAdPluginInfo());
        this.extraParams = extraParams;
        // The parent card hides unused slots with setItemVisibility(View.GONE), so a slot that
        // receives data again must be made visible here.
        itemView.setVisibility(View.VISIBLE);

        // The score is halved to produce the displayed rating: a rate score of 9 is shown as
        // "4.5", and 7 as "3.5".
        ratingView.setText(String.valueOf(this.appDetails.getRateScore() / 2.0f));
        titleView.setText(this.appDetails.getTitle());

        // When compressed-package info is present, its size is shown in place of the plain package
        // size.
        if (this.appDetails.getGzInfo() != null) {
            sizeView.setText(this.appDetails.getGzInfo().getSize());
        } else {
            sizeView.setText(this.appDetails.getSize());
        }

        downloadCountView.setText(StringUtils.formatCount(this.appDetails.getDownloadCount(), context));

        downloadButton.setTrackInfo(trackInfo);
        downloadButton.setImageView(iconView);
        downloadButton.bindApp(this.appDetails, this.statsParam, extraParams);
        versionView.setText(appDetails.getVersionName());
        // These calls run after the plain text and version are set, so anything they write to the
        // tag, rating, size, title or listed views replaces the values written above.
        GameViewUtils.bindGameInfo(
                this.appDetails,
                tagView,
                ratingView,
                sizeView,
                titleView
        );
        GameViewUtils.setViewsVisibility(
                this.appDetails,
                new View[]{downloadCountView, versionView, itemView.findViewById(R.id.ks), itemView.findViewById(R.id.kt)}
        );

        // The icon is drawn with 6 dp rounded corners, converted to pixels for the current screen,
        // and the placeholder shows until loading finishes.
        requestManager.asDrawable()
                .load(this.appDetails.getIcon())
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DisplayUtil.dp2px(context, 6.0f))))
                .placeholder(R.drawable.tk)
                .into(iconView);

        // The row is registered with the ad statistics helper only for records that carry ad
        // plugin info.
        if (appDetails.getAdPluginInfo() != null) {
            appDetails.getAdStaticsHelper().registerView(itemView, appDetails.getAdPluginInfo());
        }
    }

    public void setItemVisibility(int  show) {
        if (itemView != null) {
            itemView.setVisibility(show);
        }
    }

    // Treats a second click within 200 ms as a duplicate
    public final boolean isFastClick() {
        long diffTime = System.currentTimeMillis() - lastClickTime;
        // Worked example: a click accepted at 1000 ms, then another at 1150 ms, gives a difference
        // of 150, so the second is rejected. lastClickTime stays at 1000, so a click at 1210 ms is
        // accepted. A difference of zero or below is not rejected, and the first click always
        // passes because lastClickTime starts at 0.
        if (diffTime < 200 && diffTime > 0) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
