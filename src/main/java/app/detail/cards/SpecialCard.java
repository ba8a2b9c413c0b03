/*
 * Binds an AppSpecial from the wrap data into the card's SpecialCardLayout in the grouped-app
 * style, refreshes its app list and picks the more-button background by style.
 */
package app.detail.cards;

import android.view.View;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.SpecialCardLayout;

/**
 * Detail page card that shows an app special.
 */
public class SpecialCard extends BaseDetailHolder {

    public SpecialCardLayout cardLayout;

    @Override
    public void bind(com.bumptech.glide.RequestManager request, DetailWrapData wrapData, int postion) {
        // The wrap data for this card must hold an AppSpecial.
        AppSpecial special = (AppSpecial) wrapData.data;
        cardLayout.bindSpecial(SpecialCardLayout.CARD_STYLE_GROUP_APP, special, request, getHolderTrackInfo());
        cardLayout.updateAppList(true);
        if (isStyleTwo()) {
            cardLayout.setMoreBackground(R.drawable.shape_setting_detailbaseline);
        } else {
            cardLayout.setMoreBackground(R.drawable.bg_holder);
        }
    }

    @Override
    public void onRelease() {

    }

    public SpecialCard(View view, AppDetails details, TrackInfo trackInfo) {
        super(view, details, trackInfo);
        // The item view itself must be a SpecialCardLayout; any other view type fails this cast at
        // construction.
        cardLayout = (SpecialCardLayout) view;
    }
}
