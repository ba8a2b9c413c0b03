package com.mobile.indiapp.installmonitor;

import android.content.Context;
import android.util.AttributeSet;

import app.net.BaseRequest;
import app.net.request.RecommendRequest;
import app.util2.ListUtils;

import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.RecommendView;

/**
 * The apps people also like with a package just installed: asked from the store for that package and shown as a
 * recommendation grid. It stays hidden until the store answers with apps.
 */
public class PersonRecommendLayout extends RecommendView implements BaseRequest.Callback<RecommendAppData> {

    public PersonRecommendLayout(Context context) {
        this(context, null);
    }

    public PersonRecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void loadRecommendations(String packageName, TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
        RecommendRequest.create(packageName, 0, 0, (BaseRequest.Callback) this).send();
    }

    @Override
    public void onResponseSuccess(RecommendAppData data, Object requestId, boolean fromCache) {
        if (data == null || !ListUtils.isListNotEmpty(data.recommendApps)) {
            return;
        }
        setRecommendData(data, 0, null);
        setVisibility(VISIBLE);
    }

    @Override
    public void onResponseFailure(Exception exception, Object requestId) {
    }
}
