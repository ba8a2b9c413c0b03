package com.mobile.indiapp.holder;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

import app.home.holder.AppItemHolder;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

/**
 * One app slot of a special card or of the one-click recommend view. Slots past the end of the
 * list are hidden; a bound slot shows again.
 */
public class SpecialDataHolder extends AppItemHolder {

    public SpecialDataHolder(Context context, View view, RequestManager requestManager) {
        super(context, view, requestManager);
    }

    public void bind(AppDetails appDetails, String fParam, TrackInfo trackInfo) {
        setRootVisibility(View.VISIBLE);
        bind(appDetails, fParam, trackInfo, position);
    }

    public void setRootVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }

    public void setDownloadFromTag(String fromTag) {
        if (downloadButton != null) {
            downloadButton.setFromTag(fromTag);
        }
    }
}
