/*
 * A list-item view holder for a content card. It splits the item into a media area, driven by a
 * VideoCardViewHolder, and an app-info strip, driven by a ContentCardAppInfoHolder. Both are built
 * once from the item layout and share the same context and Glide RequestManager. Each bind passes
 * the card to the media holder, builds a tracking string, attaches per-position tracking data to
 * the item view, and hands the same tracking string to the app-info holder.
 */
package app.contentcard.holder.app;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.contentcard.holder.CardBindable;
import app.contentcard.holder.VideoCardViewHolder;
import app.contentcard.ContentCardHelper;
import app.home.card.BaseTrackHolder;
import app.track.TrackInfoFactory;
import app.ui.widget.CurvedTabDrawable;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.biz.contentcard.holder.ContentCardAppInfoHolder;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackLinearLayout;

/**
 * 内容卡片 ITEM ViewHolder
 */

public class ContentCardItemHolder extends BaseTrackHolder implements CardBindable {

    public Context context;
    public RequestManager listener;

    public FrameLayout mediaContainer;
    public VideoCardViewHolder mediaHolder;

    public View appInfoView;
    public ContentCardAppInfoHolder appInfoHolder;

    /**
     * Views are looked up at once, so itemView must already contain the media container, media
     * view and app-info layout ids that initViews reads.
     */
    public ContentCardItemHolder(Context context, View itemView, RequestManager listener, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    public final void initViews() {
        mediaContainer = itemView.findViewById(R.id.fl_content_card_media_container);
        View mediaView = itemView.findViewById(R.id.rl_home_content_card);
        mediaHolder = new VideoCardViewHolder(context, mediaContainer, mediaView, listener, 1);

        appInfoView = itemView.findViewById(R.id.ll_content_card_app_info);
        appInfoHolder = new ContentCardAppInfoHolder(context, appInfoView, listener, 1);

        CurvedTabDrawable curvedTabDrawable = new CurvedTabDrawable();
        appInfoView.setBackground(curvedTabDrawable);
    }

    @Override
    public void bind(ContentCard card, int position) {
        // A card without an app is skipped entirely, so the holder keeps whatever it showed for
        // its previous card.
        if (card == null || card.getApp() == null) {
            return;
        }
        mediaHolder.bind(card, position);

        // The same filled-in string becomes the FParam of the item tracking and is also given to
        // the app-info holder, so both report the same card identity.
        String cardStat = ContentCardHelper.fillTrackPlaceholders("175_{type}_1_3_{id}", card, 1);

        if(getHolderTrackInfo() != null){
            TrackInfo trackInfo = TrackInfoFactory.copyWithType(getHolderTrackInfo(), 1);
            trackInfo.setId(card.getId());
            trackInfo.setFParam(cardStat);
            // The index is 1-based: the item at adapter position 0 is tracked as 1.
            trackInfo.setIndex1(position + 1);
            trackInfo.setBatchId(card.getBatchId());
            trackInfo.setBizType(card.getBusinessType());
            View view = this.itemView;
            // Tracking data is attached only when the root view is a TrackLinearLayout; other root
            // types get none.
            if (view instanceof TrackLinearLayout) {
               TrackLinearLayout layout = (TrackLinearLayout) view;

                layout.setTrackInfo(trackInfo);
            }
        }

        appInfoHolder.bind(card, cardStat);
    }
}
