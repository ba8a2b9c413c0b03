/*
 * Binds a content card into a video-style tile with a cover image, a title, a play button with
 * duration and a more label, and opens the card's video or destination on tap. bind stores the
 * card and its app and starts a Glide load of the card background into the cover; only when that
 * load succeeds does updateViews fill the title and controls. A card with no background URL is
 * stored, but its views are not refreshed. A tap marks the card closed, reports a click with a
 * filled tracking template, then plays the video when a URL exists or routes through navigate.
 */
package app.contentcard.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contentcard.ContentCardHelper;
import app.image.transform.RoundedCornersTransform;
import app.storage.prefs.ScreenUtils;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.AppUtils;
import link.router.LinkIntents;
import link.router.UrlRouter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.activity.ContentCardVideoActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;

public class VideoCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View backgroundView;
    public View videoPlayView;
    public TextView durationView;
    public ImageView coverView;
    public TextView titleView, moreView;

    public RequestManager requestManager;
    public View rootView;

    /**
     * Shared-element view for the detail screen transition; bind also scales its height.
     */
    public View transitionView;
    public Context context;
    /**
     * Substituted for {type} in the click tracking template and passed on to the video screen.
     */
    public int cardType = 1;

    /**
     * Chooses both the background drawable and the cover transform.
     */
    public boolean isLarge;
    public ContentCard card;
    public AppDetails app;

    public VideoCardViewHolder(Context context, View itemView,
                               View transitionView, RequestManager requestManager, int cardType) {
        super(itemView);
        this.requestManager = requestManager;
        this.context = context;
        this.transitionView = transitionView;
        this.cardType = cardType;
        // The item view is also the click target registered by findViews.
        this.rootView = itemView;

        findViews(itemView);
    }

    public void updateViews() {

        backgroundView.setVisibility(View.VISIBLE);

        backgroundView.setBackgroundResource(isLarge ? R.drawable.bg_app_recommend
                : R.drawable.bg_recommend_border);
        titleView.setText(card.getTitle());

        // The more label is shown when there is a more-click page, but updateVideoViews hides it
        // again whenever there is a video, so a tile never shows both.
        moreView.setVisibility(TextUtils.isEmpty(card.getMoreClickShowPage())
                ? View.GONE : View.VISIBLE);

        updateVideoViews();
    }

    public final void updateVideoViews() {
        if (TextUtils.isEmpty(card.getVideoUrl())) {
            videoPlayView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.GONE);
            videoPlayView.setVisibility(View.VISIBLE);
            // An empty duration hides the duration view instead of showing blank text.
            if (TextUtils.isEmpty(card.getVideoTotalTime())) {
                durationView.setVisibility(View.GONE);
            } else {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(card.getVideoTotalTime());
            }
        }
    }

    public HashMap<String, String> getExtraMap() {
        // Null for an unbound holder; otherwise the map holds card_page only when a page name can
        // be derived.
        if (card == null) return null;
        String cardPage = getCardPage();

        HashMap<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(cardPage)) {
            hashMap.put("card_page", cardPage);
        }
        return hashMap;
    }

    public String getCardPage() {
        return ContentCardHelper.getCardPage(card);
    }

    public final void findViews(View parent) {
        backgroundView = parent.findViewById(R.id.background_view);
        coverView = parent.findViewById(R.id.trailer_cover);
        titleView = parent.findViewById(R.id.trailer_title);
        moreView = parent.findViewById(R.id.text_more);

        videoPlayView = parent.findViewById(R.id.play_video);
        View videoCutline = parent.findViewById(R.id.video_cutline);
        durationView = parent.findViewById(R.id.video_duration);

        // Registers on the whole parent, so any tap inside the tile reaches onClick.
        parent.setOnClickListener(this);
    }

    public void openVideo(String fParam) {
        ContentCardVideoActivity.start(context, card.getVideoUrl(), fParam, "", card, cardType);
    }

    @Override
    public void onClick(View view) {
        if (card == null) return;

        // Done first, so getShowCount reports 0 for this card from now on, whichever route
        // follows.
        ContentCardHelper.markCardClosed(card.getId());

        // With cardType 3 and card id 42 this gives 175_3_1_1_42, used both for the report and as
        // the log parameter when opening.
        String fParam = ContentCardHelper.fillTrackPlaceholders("175_{type}_1_1_{id}", card, cardType);

        // bind sets app together with card and skips cards without an app, so app is non-null
        // here.
        TrackInfo trackInfo = TrackInfoFactory.createFromDetails(app);
        trackInfo.addExtraData("card_page", getCardPage());

        StatisticsManager.getInstance().report(
                "10001",
                fParam,
                app.getPackageName(),
                trackInfo.getExtra());

        if (!TextUtils.isEmpty(card.getVideoUrl())) {
            openVideo(fParam);
        } else {
            navigate(fParam);
        }
    }

    public void bind(ContentCard card, int moduleDataIndex) {
        // Cards without an app are ignored and any earlier card stays bound.
        if (card == null || card.getApp() == null) return;

        this.card = card;
        this.app = this.card.getApp();
        // Nothing is loaded and the views are not refreshed when the card has no background URL.
        if (!TextUtils.isEmpty(this.card.getCardBg())) {
            BaseRequestOptions baseOptions = RequestOptions.placeholderOf(R.drawable.bg_app_item_loading);
            RequestOptions options;
            if (isLarge) {
                options = (RequestOptions) baseOptions.transform(new RoundedCornersTransform(context,
                        ScreenUtils.dp2px(context, 2.0f)));
            } else {
                options = (RequestOptions) baseOptions.centerCrop();
            }
            // Scale the height to the 672:274 background ratio
            if (transitionView.getLayoutParams() != null && transitionView.getLayoutParams().width > 0) {
                // Example: width 672 px gives 274 and width 336 gives 137. Non-positive widths,
                // such as match_parent or wrap_content, are left alone.
                transitionView.getLayoutParams().height = (int)((float)transitionView.getLayoutParams().width / 672f * 274f);
            }
            this.requestManager.asDrawable()
                    .apply(options)
                    .load(this.card.getCardBg())
                    .into(new DrawableImageViewTarget(coverView) {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            super.onResourceReady(drawable, transition);

                            // The text views change only after the image has arrived, so the title
                            // appears together with the cover.
                            VideoCardViewHolder.this.updateViews();
                        }
                    });
        }
    }

    /**
     * Tries three destinations in order: the card's deep link opened in the app's package when
     * that package is installed, then the more-click URL, then the app detail screen, using
     * rootView and transitionView for the transition.
     */
    public void navigate(String fParmas) {
        String packageName = app.getPackageName();
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(card.deeplink)
                && AppUtils.isPackageInstalled(context, packageName)) {
            LinkIntents.openLinkWithPackage(context, card.deeplink,
                    packageName, null);
        } else if (!TextUtils.isEmpty(card.getMoreClickShowPage())) {
            UrlRouter.openUrlWithLog(context, card.getMoreClickShowPage(), fParmas);
        } else {
            HashMap<String, String> hashMap = getExtraMap();
            AppDetailActivity.startDetailWithTransitionAndMap(context, app, (ViewGroup) rootView,
                    transitionView, fParmas, hashMap);
        }
    }

}
