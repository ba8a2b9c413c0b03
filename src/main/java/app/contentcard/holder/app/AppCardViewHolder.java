/*
 * Binds a content card into an app row with the app's title, rating, download count and a more
 * label, and reports and routes a tap on the row. bind attaches a tracking record to the item
 * view, hands the card to an app-info holder and fills the row. A tap marks the card closed,
 * reports a click, then opens the card's deep link, its more-click URL or the app detail screen.
 * Every tracking template here uses card type 2.
 */
package app.contentcard.holder.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.contentcard.ContentCardHelper;
import app.contentcard.holder.CardBindable;
import app.home.card.BaseTrackHolder;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.AppUtils;
import link.router.LinkIntents;
import link.router.UrlRouter;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.biz.contentcard.holder.ContentCardAppInfoHolder;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackLinearLayout;

import java.util.HashMap;

public class AppCardViewHolder extends BaseTrackHolder implements View.OnClickListener, CardBindable {

    public View rootView;
    public TextView titleView;
    public TextView moreButton;
    public ImageView iconView;
    public View hiddenView;
    public View appInfoView;
    public TextView ratingView;
    public TextView downloadCountView;
    public ContentCardAppInfoHolder appInfoHolder;

    public View clickView;
    public Context context;
    public ContentCard card;
    public RequestManager requestManager;

    public AppDetails app;

    public AppCardViewHolder(Context context, View itemView, RequestManager requestManager, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        this.requestManager = requestManager;
        this.context = context;

        initViews(context, itemView, requestManager);
    }

    public HashMap<String, String> getExtraMap() {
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

    public final void initViews(Context context, View rootView, RequestManager requestManager) {
        this.rootView = rootView;
        appInfoView = this.rootView.findViewById(R.id.app_info_view);
        ratingView = appInfoView.findViewById(R.id.app_rating);
        downloadCountView = appInfoView.findViewById(R.id.app_downloads);
        hiddenView = appInfoView.findViewById(R.id.app_hidden_view);

        clickView = this.rootView.findViewById(R.id.app_info_item_view);
        titleView = itemView.findViewById(R.id.app_info_item_title);
        moreButton = itemView.findViewById(R.id.more);

        // Only the info item view is registered here, so the id check in onClick matches it.
        clickView.setOnClickListener(this);
        hiddenView.setVisibility(View.INVISIBLE);

        appInfoHolder = new ContentCardAppInfoHolder(this.context, appInfoView, this.requestManager, 2);
    }

    @Override
    public void onClick(View v) {

        if (card == null) return;

        ContentCardHelper.markCardClosed(card.getId());

        if(v.getId() == R.id.app_info_item_view){
            // For card id 42 this gives 175_2_1_1_42.
            String fParam = ContentCardHelper.fillTrackPlaceholders("175_{type}_1_1_{id}", card, 2);

            TrackInfo trackInfo = TrackInfoFactory.createFromDetails(app);
            trackInfo.addExtraData("card_page", getCardPage());

            StatisticsManager.getInstance().report(
                    "10001",
                    fParam,
                    app.getPackageName(),
                    trackInfo.getExtra()
            );
            navigate(fParam);
        }
    }

    @Override
    public void bind(ContentCard card, int position) {
        // Rebinding the same card instance is skipped entirely, so tracking and views are not set
        // up twice.
        if (card == null || this.card == card) return;

        // For card id 42 this gives 175_2_1_3_42. It goes both to the tracking record and to the
        // app-info holder.
        String browserFParam = ContentCardHelper.fillTrackPlaceholders("175_{type}_1_3_{id}", card, 2);
        if (getHolderTrackInfo() != null){
            //挂载一个TrackInfo
            TrackInfo trackInfo = TrackInfoFactory.copyWithType(getHolderTrackInfo(), 1);
            trackInfo.setId(card.getId());
            trackInfo.setFParam(browserFParam);
            // The position is stored one-based, so the first row records 1.
            trackInfo.setIndex1(position + 1);
            trackInfo.setBatchId(card.getBatchId());
            trackInfo.setBizType(card.getBusinessType());

            // Only a tracking-aware layout can hold the record; other item views get none.
            if (itemView instanceof TrackLinearLayout) {
                ((TrackLinearLayout) itemView).setTrackInfo(trackInfo);
            }
        }


        appInfoHolder.bind(card, browserFParam);
        this.card = card;
        this.app = this.card.getApp();
        titleView.setText(this.card.getTitle());
        moreButton.setVisibility(TextUtils.isEmpty(this.card.getMoreClickShowPage())
                ? View.GONE : View.VISIBLE);

        // The score is halved for display: a stored 9 shows as 4.5.
        ratingView.setText(String.valueOf(app.getRateScore() / 2.0f));
        downloadCountView.setText(app.getDownloadCount());
    }

    /**
     * The log parameter and extra map travel in a Bundle for both link routes, while the detail
     * screen fallback takes them as arguments.
     */
    public void navigate(String fParams) {
        Bundle bundle = new Bundle();
        bundle.putString("logF", fParams);
        bundle.putSerializable("keymap", getExtraMap());
        String packageName = app.getPackageName();
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(card.deeplink)
                && AppUtils.isPackageInstalled(context, packageName)) {
            LinkIntents.openLinkWithPackage(context, card.deeplink,
                    packageName, bundle);
        } else if (!TextUtils.isEmpty(card.getMoreClickShowPage())) {
            UrlRouter.openUrlWithExtras(context, card.getMoreClickShowPage(), bundle);
        } else {
            AppDetailActivity.startDetailWithTransitionAndMap(context, app, (ViewGroup) itemView,
                    iconView, fParams, getExtraMap());
        }
    }
}
