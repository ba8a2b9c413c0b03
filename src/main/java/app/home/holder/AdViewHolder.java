/*
 * Wraps an item view for BaseAdViewHolder, building it from the view and TrackInfo given to its
 * constructor.
 */
package app.home.holder;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

import com.prinerel.ad.viewholder.BaseAdViewHolder;
import com.mobile.indiapp.track.TrackInfo;

public final class AdViewHolder extends BaseAdViewHolder {
    public AdViewHolder(Context context, RequestManager requestManager, View view, TrackInfo trackInfo) {
        super(view, trackInfo);
    }
}
