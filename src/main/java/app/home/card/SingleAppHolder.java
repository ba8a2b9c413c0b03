/*
 * Shows one app in a single-row card with icon, title, rating, size, download count, category and
 * download button. bindData stores the record, stats string and TrackInfo so that later clicks can
 * reuse them. onClick dispatches on the id of the clicked view: one id opens the app's detail
 * page, and the category view opens that category's listing and logs an event. The constructor
 * registers the holder as click listener on both the row and the category view.
 */
package app.home.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.activity.CategoryDetailManageActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;
import app.sp.hook.TextViewUtils;

public class SingleAppHolder extends BaseTrackHolder implements View.OnClickListener {


    public ImageView iconView;
    public TextView titleView;
    public TextView ratingView;
    public TextView sizeView;
    public TextView downloadCountView;
    public TextView categoryView;
    public TextView tagView;

    public DownloadButton downloadButton;

    public AppDetails appDetails;
    public String statsParam;
    public com.bumptech.glide.RequestManager requestManager;

    /**
     * This constructor takes no TrackInfo; a TrackInfo is supplied on each bindData call instead.
     */
    public SingleAppHolder(View itemView, com.bumptech.glide.RequestManager requestManager) {
        super(itemView);
        this.requestManager = requestManager;
        initViews();
    }

    public final void initViews() {
        iconView = itemView.findViewById(R.id.a98);
        titleView = itemView.findViewById(R.id.t6);
        ratingView = itemView.findViewById(R.id.t7);
        sizeView = itemView.findViewById(R.id.t9);
        downloadCountView = itemView.findViewById(R.id.t8);
        categoryView = itemView.findViewById(R.id.az);
        downloadButton = itemView.findViewById(R.id.aw);
        tagView = itemView.findViewById(R.id.gp);
        itemView.setOnClickListener(this);
        categoryView.setOnClickListener(this);
    }


    /**
     * There is no null check here: the record is dereferenced immediately, so callers must pass a
     * non-null AppDetails.
     */
    public void bindData(AppDetails appDetails, TrackInfo trackInfo, String statsParam) {
        this.appDetails = appDetails;
        // Replaces the TrackInfo inherited from BaseTrackHolder on every bind.
        this.trackInfo = trackInfo;
        this.statsParam = statsParam;
        titleView.setText(appDetails.getTitle());
        // The score is halved for display, so 10 becomes "5.0".
        ratingView.setText(String.valueOf(appDetails.getRateScore() / 2.0f));
        TextViewUtils.setTextOrGone(sizeView, appDetails.getSize());
        TextViewUtils.setTextOrGone(downloadCountView, appDetails.getDownloadCount());

        // This card's icon uses 8 dp corners, measured with the row's own context, compared with 6
        // dp in the list rows of this package.
        requestManager.asDrawable()
                .load(appDetails.getIcon())
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DisplayUtil.dp2px(itemView.getContext(), 8.0f))))
                .placeholder(R.drawable.tk)
                .into(iconView);

        TextViewUtils.setTextOrGone(categoryView, appDetails.getCategory());

        GameViewUtils.bindGameInfo(
                appDetails,
                tagView,
                ratingView,
                sizeView,
                titleView
        );

        downloadButton.setImageView(iconView);
        // No extra parameters are given to the download button. Its TrackInfo is set after binding
        // the app, the reverse of the order used in the other holders.
        downloadButton.bindApp(appDetails, statsParam, null);
        downloadButton.setTrackInfo(trackInfo);
    }


    @Override
    public void onClick(View v) {
        // The branch is chosen from the clicked view's id. R.id.az is the category view's id, and
        // any other id falls to default, which does nothing.
        switch (v.getId()){
            case R.id.ba:
                AppDetailActivity.startDetailWithTransition(v.getContext(),appDetails,(ViewGroup) itemView,iconView,statsParam);
                break;
            case R.id.az:
                // The category id is sent as a string, together with the app type and the stored
                // stats string.
                CategoryDetailManageActivity.startCategory(v.getContext(),appDetails.getCategory(),statsParam,appDetails.getAppType(),String.valueOf(appDetails.getCategoryId()));
                TrackInfo trackInfo=TrackInfoFactory.createFromDetails(appDetails);
                StatisticsManager.getInstance().trackEvent("10001","80_1_0_0_0",trackInfo.getExtra());
                break;
                default:
        }
    }

}
