/*
 * Editor-recommendation card that reuses RecommendHolder's horizontal app row. It reads a plain
 * list of AppDetails from the model instead of RecommendAppData, and it opens an aggregation
 * screen when the card container is tapped. Building it sets the title and reports an exposure
 * event; bind attaches the adapter once and then styles the title.
 */
package app.detail.cards;

import android.view.View;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.activity.AggregationRecActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;

import com.bumptech.glide.RequestManager;

import java.util.List;

public class EditRecommendHolder extends RecommendHolder {


    public EditRecommendHolder(View itemView, AppDetails details, TrackInfo trackInfo) {
        // The two codes become firstLogKey and secondLogKey. The log params are null, so item
        // download buttons bind with a null map.
        super(itemView, "41_5_0_0_2", "41_5_0_0_3",
                null, details, trackInfo);
        this.details = details;
        setContainerClickListener(this);
        setTitle(itemContext.getString(R.string.edit_rec));
        StatisticsManager.getInstance().reportEvent("10010", "41_0_0_0_5");
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData model, int position) {
        // After the first adapter is attached, later binds are ignored, so new model data for the
        // same holder is not shown.
        if (appsView.getAdapter() != null) {
            return;
        }
        // Unchecked cast: model.data must be a List of AppDetails here, unlike the parent class,
        // which expects RecommendAppData.
        List<AppDetails> recommendData = (List<AppDetails>) model.data;

        RecommendAdapter recommendAdapter = new RecommendAdapter(requestManager,
                recommendData, isStyleTwo(), logParams, secondLogKey, firstLogKey, position, getHolderTrackInfo());
        appsView.setAdapter(recommendAdapter);
        // Replaces the title decorations set by the superclass constructor with the ones for this
        // page's style type.
        applyDrawables(details.getStyleType(), titleView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        TrackInfo info = TrackInfoFactory.createFromDetails(details);
        StatisticsManager.getInstance().reportEventWithExtra("10001", "41_5_1_0_0", info.getExtra());
        // Opens the aggregation screen for this app's package and type, tagged with its own log
        // code.
        AggregationRecActivity.startWithAppType(itemContext, details.getPackageName(), details.getAppType(), "41_5_1_0_1");
    }
}
