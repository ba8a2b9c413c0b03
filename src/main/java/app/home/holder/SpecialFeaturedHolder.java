/*
 * Renders the first app of a special as a featured card. bind() fills the title, rating, size,
 * download count and category, loads a rounded icon and a background image, builds the tracking
 * string, and hands the app, icon view and TrackInfo to the download button. onClick relies on the
 * app and trackParam stored by the last bind(). A card click opens the app detail with a
 * transition from the icon. A category click opens that category's screen and reports a stat
 * event.
 */
package app.home.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.home.card.BaseTrackHolder;
import app.home.card.GameViewUtils;
import app.stat.StatUrlBuilder;
import app.stat2.StatisticsManager;
import app.sp.hook.TextViewUtils;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.activity.CategoryDetailManageActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

public class SpecialFeaturedHolder extends BaseTrackHolder implements View.OnClickListener {

    public RequestManager requestManager;
    /**
     * First app of the last special that had apps. It keeps its previous value when an empty
     * special is bound.
     */
    public AppDetails app;
    public String trackParam;
    public ImageView backgroundImage;
    public ImageView iconImage;
    public TextView badgeView;
    public TextView titleView;
    public TextView ratingView;
    public TextView downloadCountView;
    public TextView sizeView;
    public TextView categoryView;
    public DownloadButton downloadButton;
    public SpecialFeaturedHolder(View itemView, RequestManager requestManager, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        this.requestManager = requestManager;
        initViews();
    }

    public final void initViews() {
        backgroundImage = itemView.findViewById(R.id.picture_view);
        iconImage = itemView.findViewById(R.id.featured_image);
        titleView = itemView.findViewById(R.id.app_title);
        ratingView = itemView.findViewById(R.id.app_rating);
        sizeView = itemView.findViewById(R.id.app_size);
        downloadCountView = itemView.findViewById(R.id.app_download_count);
        categoryView = itemView.findViewById(R.id.app_category);
        downloadButton = itemView.findViewById(R.id.featured_download_btn);
        badgeView = itemView.findViewById(R.id.featured_badge);

        // The root and the category label share this listener; onClick tells them apart by view
        // id.
        itemView.setOnClickListener(this);
        categoryView.setOnClickListener(this);
    }

    public void bind(AppSpecial appSpecial, int position) {
        // An empty app list returns before any view is touched, so the card keeps showing the
        // previous app.
        if (appSpecial.getApps().isEmpty()) {
            // bad data;
            return;
        }
        app = appSpecial.getApps().get(0);
        if (app.getAdPluginInfo() != null) {
            app.getAdStaticsHelper().registerView(itemView, app.getAdPluginInfo());
        }
        titleView.setText(app.getTitle());
        // The score is halved for display: 9 shows as "4.5" and 8 as "4.0".
        ratingView.setText(String.valueOf(app.getRateScore() / 2f));

        TextViewUtils.setTextOrGone(sizeView, app.getSize());
        TextViewUtils.setTextOrGone(downloadCountView, app.getDownloadCount());
        TextViewUtils.setTextOrGone(categoryView, app.getCategory());

        // Runs after the plain text setters, so any changes it makes to these views are the ones
        // left showing.
        GameViewUtils.bindGameInfo(app, badgeView, ratingView, sizeView, titleView);

        // The icon is rounded with a 6dp corner radius and shows the default icon while loading.
        requestManager.asDrawable().load(app.getIcon()).apply(RequestOptions.bitmapTransform(new RoundedCorners(
                DisplayUtil.dp2px(itemView.getContext(), 6.0f)))
        ).placeholder(R.drawable.app_icon_default).into(iconImage);
        String bgImageUrl;
        // H5 apps with an H5 body take the background from it. Others use the special's featured
        // picture.
        if (app.getIsH5() && app.getH5Body() != null) {
            bgImageUrl = app.getH5Body().getImage();
        } else {
            bgImageUrl = appSpecial.getHotFeaturedPicUrl();
        }
        requestManager.asDrawable().load(bgImageUrl)
                .into(backgroundImage);
        // Template 100 marks the featured card, unlike the 101 used by the list cards. The ad
        // plugin type is appended next, so the button and both click targets get the ad-aware
        // string.
        trackParam = StatUrlBuilder.buildTypedStat(
                appSpecial.getId(), "new-page-tpl", String.valueOf(100), position);
        trackParam = TrackHelper.appendAdPluginType(trackParam, app.getAdPluginInfo());
        TrackInfo trackInfo = null;
        // Without a holder TrackInfo the download button receives null tracking.
        if (this.trackInfo != null) {
            trackInfo = TrackInfoFactory.copyFromDetails(this.trackInfo, app);
            trackInfo.assignFrom(app);
            trackInfo.setFParam(trackParam);
        }
        downloadButton.setImageView(iconImage);
        downloadButton.bindApp(app, trackParam, null);
        downloadButton.setTrackInfo(trackInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The card root, registered in initViews, reaches this branch only when its id is
            // featured_item.
            case R.id.featured_item:
                AppDetailActivity.startDetailWithTransition(v.getContext(), app, (ViewGroup) itemView, iconImage, trackParam);
                break;
            case R.id.app_category:
                // The category id is passed as a string.
                CategoryDetailManageActivity.startCategory(v.getContext(), app.getCategory(), trackParam, app.getAppType(), String.valueOf(app.getCategoryId()));
                StatisticsManager.getInstance().reportEvent("10001",
                        "80_1_0_0_0");
                break;
        }
    }
}
