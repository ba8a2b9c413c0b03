package com.mobile.indiapp.holder;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

import app.home.holder.AppItemHolder;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

/**
 * One app slot of a home card (personalized and special apps cards). The binding is the app cell's;
 * a special card with a loaded background image also recolours the name and size.
 */
public class AppDataHolder extends AppItemHolder {

    public AppDataHolder(Context context, View view, RequestManager requestManager) {
        super(context, view, requestManager);
    }

    public void bindData(AppDetails appDetails, String fParam, TrackInfo trackInfo, int pos) {
        bind(appDetails, fParam, trackInfo, pos);
    }

    public void bindData(AppDetails appDetails, String fParam, int nameColor, int sizeColor, boolean bgLoaded,
                         TrackInfo trackInfo, int pos) {
        bind(appDetails, fParam, trackInfo, pos);
        if (bgLoaded && appDetails != null) {
            titleView.setTextColor(nameColor);
            sizeView.setTextColor(sizeColor);
        }
    }

    public void setOnButtonStateListener(DownloadButton.OnButtonStateListener listener) {
        setDownloadListener(listener);
    }
}
