/*
 * Binds a content card into a composite tile: an embedded video holder for the banner, an app-info
 * holder, a rating and size row, and an author line for cards with an avatar. bind feeds the same
 * card to both inner holders and attaches tracking; the nested AvatarVideoCardHolder adds the
 * avatar as a round icon once the cover has loaded. A tap on the download button opens the share
 * screen with the parameters delivered earlier through setTrackParams, then reports a click, while
 * a tap on any other view routed here only marks the card closed. Every tracking template here
 * uses card type 4.
 */
package app.contentcard.holder.app;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.contentcard.ContentCardHelper;
import app.contentcard.holder.CardBindable;
import app.contentcard.holder.VideoCardViewHolder;
import app.home.card.BaseTrackHolder;
import app.share.ShareManager;
import app.stat2.StatisticsManager;
import app.storage.prefs.ScreenUtils;
import app.track.TrackInfoFactory;
import app.util2.ListUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.biz.contentcard.holder.ContentCardAppInfoHolder;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackLinearLayout;


public class AvatarCardViewHolder extends BaseTrackHolder implements View.OnClickListener, CardBindable, CardBindable.TrackParamsListener {

    public View downloadButton;
    public View infoView;
    public View contentView;
    public FrameLayout bannerContainer;
    public TextView ratingView, sizeView;
    public TextView authorView;

    public Context context;
    public ContentCard card;
    public RequestManager requestManager;

    public VideoCardViewHolder videoCardHolder;
    public ContentCardAppInfoHolder appInfoHolder;
    /**
     * Set through setTrackParams and passed to the share screen; null until then.
     */
    public String trackFParam;
    public String trackSource;

    public AvatarCardViewHolder(Context context, View itemView, RequestManager requestManager, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        this.context = context;
        this.requestManager = requestManager;
        initViews();
    }

    public final void initViews() {

        bannerContainer = itemView.findViewById(R.id.banner_container);
        infoView = itemView.findViewById(R.id.navigation_app_content);
        downloadButton = itemView.findViewById(R.id.video_download);
        contentView = itemView.findViewById(R.id.content);

        infoView.setOnClickListener(this);
        bannerContainer.setOnClickListener(this);
        itemView.setBackgroundColor(Color.WHITE);

        downloadButton.setOnClickListener(this);

        ratingView = itemView.findViewById(R.id.app_rating);
        sizeView = itemView.findViewById(R.id.app_size);

        downloadButton.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);

        View videoView = itemView.findViewById(R.id.trailer_card_view);
        authorView = itemView.findViewById(R.id.trailer_author);
        // Building the video holder registers it as the click listener of bannerContainer,
        // replacing the one set above, so banner taps reach the video holder's onClick.
        videoCardHolder = new AvatarVideoCardHolder(context, bannerContainer, videoView,
                requestManager, 4);

        // Looks up the same id as infoView, so both refer to one view.
        View appInfoView = itemView.findViewById(R.id.navigation_app_content);
        appInfoHolder = new ContentCardAppInfoHolder(context, appInfoView,
                requestManager, 4);
    }

    @Override
    public void bind(ContentCard card, int position) {
        if (card == null || card.getApp() == null) return;

        this.card = card;
        // The video holder keeps its own copy of the card; its updateViews runs later, when the
        // cover has loaded.
        videoCardHolder.bind(card, position);

        // For card id 42 this gives 175_4_1_3_42.
        String browserFParam = ContentCardHelper.fillTrackPlaceholders(
                "175_{type}_1_3_{id}", card, 4);

        if (getHolderTrackInfo() != null){
            //挂载一个TrackInfo
            TrackInfo trackInfo = TrackInfoFactory.copyWithType(getHolderTrackInfo(), 1);
            trackInfo.setId(card.getId());
            trackInfo.setFParam(browserFParam);
            trackInfo.setIndex1(position + 1);
            trackInfo.setBatchId(card.getBatchId());
            trackInfo.setBizType(card.getBusinessType());

            if (itemView instanceof TrackLinearLayout) {
                ((TrackLinearLayout) itemView).setTrackInfo(trackInfo);
            }
        }

        appInfoHolder.bind(card, browserFParam);

        // Rating and size appear only when the card has no tag words; otherwise their shared
        // parent row is hidden. The score is halved, so 8 shows as 4.0.
        if (ListUtils.isListEmpty(card.getAppTagWords()) && card.getApp() != null) {
            ratingView.setText(Float.toString(card.getApp().getRateScore() / 2.0f));
            sizeView.setText(card.getApp().getSize());
            ((View) sizeView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) sizeView.getParent()).setVisibility(View.GONE);
        }

        // The author line needs both a picture URL and a name, while the nested holder shows the
        // icon with the URL alone.
        boolean hasAvatar = card.avatar != null
                && !TextUtils.isEmpty(card.avatar.picUrl)
                && !TextUtils.isEmpty(card.avatar.name);
        if (hasAvatar) {
            authorView.setText(String.format("By %s", card.avatar.name));
            authorView.setVisibility(View.VISIBLE);
        } else {
            authorView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (card == null) return;

        ContentCardHelper.markCardClosed(card.getId());

        if (view.getId() == R.id.video_download) {
            ShareManager.getInstance().startShareActivity(context, trackFParam,
                    "DEFAULT", trackSource, "1");

            // For card id 42 this gives 175_4_1_4_42, reported after the share screen has been
            // started.
            String fParam = ContentCardHelper.fillTrackPlaceholders("175_{type}_1_4_{id}", card, 4);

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
    public void setTrackParams(String fParam, String source) {
        trackFParam = fParam;
        trackSource = source;
    }


    /**
     * Video tile that also shows the card's avatar after the base views have been filled.
     */
    public static class AvatarVideoCardHolder extends VideoCardViewHolder {

        public AvatarVideoCardHolder(Context context, View itemView,
                                     View transitionView, RequestManager requestManager, int cardType) {
            super(context, itemView, transitionView, requestManager, cardType);
        }

        @Override
        public void updateViews() {
            // Runs from the cover load callback, so card is already set.
            super.updateViews();

            boolean hasAvatar = card.avatar != null
                    && !TextUtils.isEmpty(card.avatar.picUrl);
            if (hasAvatar) {
                ImageView avatarView = rootView.findViewById(R.id.trailer_author_icon);
                rootView.findViewById(R.id.trailer_author_layout).setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                ((View) avatarView.getParent()).setVisibility(View.VISIBLE);
                BaseRequestOptions options = RequestOptions.placeholderOf(R.drawable.dots_placeholder);
                // The image is resized to a 30 dp square, then circle-cropped.
                RequestOptions cOptions = (RequestOptions) options.override(ScreenUtils.dp2px(context, 30.0f));
                requestManager.asBitmap()
                        .apply(cOptions.transform(new CircleCrop()))
                        .load(card.avatar.picUrl)
                        .into(new BitmapImageViewTarget(avatarView));
                rootView.findViewById(R.id.publisher_badge).setVisibility(View.VISIBLE);
            } else {
                titleView.setText(card.getTitle());
            }
        }
    }

}
