/*
 * Binds a content card into a banner tile built from an embedded VideoCardViewHolder, an app-info
 * holder and a rating and size row. Every tracking template here uses card type 3. bind passes the
 * card to both inner holders and attaches a tracking record when the item view is tracking-aware.
 * The download button is the only view this holder registers for clicks; a tap on it marks the
 * card closed, opens the share screen with the parameters delivered earlier through
 * setTrackParams, and reports a click. The video holder registers itself on the banner container,
 * so banner taps go to its onClick.
 */
package app.contentcard.holder.app;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.contentcard.ContentCardHelper;
import app.contentcard.holder.CardBindable;
import app.contentcard.holder.VideoCardViewHolder;
import app.home.card.BaseTrackHolder;
import app.share.ShareManager;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.ListUtils;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.biz.contentcard.holder.ContentCardAppInfoHolder;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackLinearLayout;


public class BannerCardViewHolder extends BaseTrackHolder implements View.OnClickListener, CardBindable, CardBindable.TrackParamsListener {

    public View downloadButton;
    public FrameLayout bannerContainer;
    public View contentView;
    public TextView ratingView, sizeView;

    public Context context;
    public ContentCard card;
    public RequestManager requestManager;
    public VideoCardViewHolder videoCardHolder;
    public ContentCardAppInfoHolder appInfoHolder;
    public String trackFParam;
    public String trackSource;

    public BannerCardViewHolder(Context context, View itemView, RequestManager requestManager, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        this.context = context;
        this.requestManager = requestManager;

        initViews();
    }

    public final void initViews() {

        bannerContainer = itemView.findViewById(R.id.banner_container);
        contentView = itemView.findViewById(R.id.content);
        itemView.setBackgroundColor(Color.WHITE);

        downloadButton = itemView.findViewById(R.id.video_download);
        downloadButton.setOnClickListener(this);
        View share = itemView.findViewById(R.id.home_share_button);

        ratingView = itemView.findViewById(R.id.app_rating);
        sizeView = itemView.findViewById(R.id.app_size);

        downloadButton.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);

        View videoCardView = itemView.findViewById(R.id.trailer_card_view);
        // The plain video tile, so this banner shows no avatar.
        videoCardHolder = new VideoCardViewHolder(context, bannerContainer, videoCardView,
                requestManager, 3);

        View appInfoView = itemView.findViewById(R.id.navigation_app_content);
        appInfoHolder = new ContentCardAppInfoHolder(context, appInfoView,
                requestManager, 3);
    }

    @Override
    public void setTrackParams(String fParam, String source) {
        // Kept until the download tap; both stay null if this is never called.
        this.trackFParam = fParam;
        this.trackSource = source;
    }

    @Override
    public void onClick(View view) {
        if (card == null) return;

        ContentCardHelper.markCardClosed(card.getId());

        if (view.getId() == R.id.video_download) {
            ShareManager.getInstance().startShareActivity(context, trackFParam,
                    "DEFAULT", trackSource, "1");

            // For card id 42 this gives 175_3_1_4_42.
            String fParam = ContentCardHelper.fillTrackPlaceholders(
                    "175_{type}_1_4_{id}", card, 3);

            TrackInfo trackInfo = TrackInfoFactory.createFromDetails(card.getApp());
            trackInfo.addExtraData("card_page", ContentCardHelper.getCardPage(card));

            StatisticsManager.getInstance().report(
                    "10001",
                    fParam,
                    card.getApp().getPackageName(),
                    trackInfo.getExtra());
        }
    }

    @Override
    public void bind(ContentCard card, int position) {
        // Cards without an app are ignored and the earlier binding stays.
        if (card == null || card.getApp() == null) return;

        this.card = card;
        videoCardHolder.bind(card, position);

        // For card id 42 this gives 175_3_1_3_42. It goes both to the tracking record and to the
        // app-info holder.
        String browserFParam = ContentCardHelper.fillTrackPlaceholders(
                "175_{type}_1_3_{id}", card, 3);

        if (getHolderTrackInfo() != null){
            //挂载一个TrackInfo
            TrackInfo trackInfo = TrackInfoFactory.copyWithType(getHolderTrackInfo(), 1);
            trackInfo.setId(card.getId());
            trackInfo.setFParam(browserFParam);
            // The position is stored one-based, so the first item records 1.
            trackInfo.setIndex1(position + 1);
            trackInfo.setBatchId(card.getBatchId());
            trackInfo.setBizType(card.getBusinessType());

            if (itemView instanceof TrackLinearLayout) {
                ((TrackLinearLayout) itemView).setTrackInfo(trackInfo);
            }
        }

        appInfoHolder.bind(card, browserFParam);

        // Rating and size appear only when the card has no tag words; otherwise their shared
        // parent row is hidden. The score is halved, so 7 shows as 3.5.
        if (ListUtils.isListEmpty(card.getAppTagWords()) && card.getApp() != null) {
            ratingView.setText(Float.toString(card.getApp().getRateScore() / 2.0f));
            sizeView.setText(card.getApp().getSize());
            ((View) sizeView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) sizeView.getParent()).setVisibility(View.GONE);
        }

    }
}
