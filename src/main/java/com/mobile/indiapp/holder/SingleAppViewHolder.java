package com.mobile.indiapp.holder;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import java.util.Map;

import app.home.card.SingleAppHolder;

/**
 * The single app row of the lists (specials, related apps, rankings): SingleAppHolder with the
 * list's from tag, its extra stat params and its track info given once at creation.
 */
public class SingleAppViewHolder extends SingleAppHolder {

    /** Told of a click on the row before the row opens the app or its category. */
    public interface ClickCallback {
        void onClick(View v);
    }

    public final Context context;
    public final String fromParam;
    public final Map<String, String> extraParams;
    public int position;
    public ClickCallback clickCallback;

    public SingleAppViewHolder(Context context, View itemView, RequestManager requestManager, String fromParam,
                               Map<String, String> extraParams, TrackInfo trackInfo) {
        super(itemView, requestManager);
        this.context = context;
        this.fromParam = fromParam;
        this.extraParams = extraParams;
        this.trackInfo = trackInfo;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void bind(AppDetails appDetails, int position) {
        this.position = position;
        bindData(appDetails, trackInfo, fromParam);
    }

    @Override
    public void onClick(View v) {
        if (clickCallback != null) {
            clickCallback.onClick(v);
        }
        super.onClick(v);
    }
}
