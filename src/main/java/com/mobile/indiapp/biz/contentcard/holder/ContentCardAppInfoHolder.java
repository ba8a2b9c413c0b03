/*
 * Shows a content card's app in a given root view, with its icon, title and download button, and
 * turns a tap on that root view into opening the app's detail page. The constructor looks the
 * three views up once and makes itself the root's click listener. bind stores the card and the
 * from param that onClick later reads, so a tap before the first accepted bind does nothing. Each
 * view is null-checked before use, so a layout missing one of the ids still shows the rest.
 */
package com.mobile.indiapp.biz.contentcard.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.widget.DownloadButton;

import app.contentcard.ContentCardHelper;

/**
 * The app block under a content card: the card's app icon, title and download button; a tap opens
 * the app's detail page. cardType fills {type} in the stat strings, as in VideoCardViewHolder.
 */
public class ContentCardAppInfoHolder implements View.OnClickListener {

    public final Context context;
    public final View rootView;
    public final RequestManager requestManager;
    public final int cardType;

    public ImageView iconView;
    public TextView titleView;
    public DownloadButton downloadButton;

    public ContentCard card;
    public String fParam;

    public ContentCardAppInfoHolder(Context context, View rootView, RequestManager requestManager, int cardType) {
        this.context = context;
        this.rootView = rootView;
        this.requestManager = requestManager;
        this.cardType = cardType;
        iconView = rootView.findViewById(R.id.app_icon);
        titleView = rootView.findViewById(R.id.app_title);
        downloadButton = rootView.findViewById(R.id.app_download);
        rootView.setOnClickListener(this);
    }

    public void bind(ContentCard card, String fParam) {
        // A card without an app is ignored, and whatever card was bound before stays the one a tap
        // opens.
        if (card == null || card.getApp() == null) return;
        this.card = card;
        this.fParam = fParam;
        AppDetails app = card.getApp();
        if (titleView != null) titleView.setText(app.getTitle());
        if (iconView != null) {
            // The placeholder icon shows until the app's icon has loaded into iconView.
            requestManager.asDrawable().load(app.getIcon())
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder_single_app_icon))
                    .into(iconView);
        }
        if (downloadButton != null) {
            downloadButton.bindApp(app, fParam, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (card == null) return;
        // The card is marked closed before its detail page starts. The stat string has its
        // placeholders filled from this card and this holder's cardType.
        ContentCardHelper.markCardClosed(card.getId());
        AppDetailActivity.startDetail(context, card.getApp(), false,
                ContentCardHelper.fillTrackPlaceholders("175_{type}_1_2_{id}", card, cardType));
    }
}
