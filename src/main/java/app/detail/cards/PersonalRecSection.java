/*
 * Shows a personal recommendation row under a title on the app detail page, and sends an exposure
 * event when the holder is built. The first bind creates a RecommendAdapter with the style flag,
 * log keys, position and holder track info, then styles the title by the app's style type. Tapping
 * the container sends an event and opens the aggregation page for this app's package with the
 * stored section title.
 */
package app.detail.cards;

import android.view.View;

import com.bumptech.glide.RequestManager;

import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.activity.AggregationRecActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

public class PersonalRecSection extends RecommendHolder {
    public String sectionTitle;

    public PersonalRecSection(View view, AppDetails appDetails, TrackInfo trackInfo) {
        this(view, appDetails, view.getContext().getString(R.string.personal_rec), "41_7_0_0_2",
                "41_7_0_0_3", trackInfo);
    }

    public PersonalRecSection(View view, AppDetails appDetails, String title,
                              String logParam, String secondLogKey, TrackInfo trackInfo) {
        super(view, logParam, secondLogKey, null, appDetails, trackInfo);
        this.details = appDetails;

        setContainerClickListener(this);
        setTitle(title);
        // Kept so that onClick can pass the same title to the aggregation page.
        this.sectionTitle = title;
        StatisticsManager.getInstance().track("10010", "41_0_0_0_7");
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData data, int position) {

        // Once an adapter is set, later binds keep the first data list.
        if (appsView.getAdapter() != null) {
            return;
        }

        List<AppDetails> appDetails = (List<AppDetails>) data.data;
        RecommendAdapter recommendAdapter = new RecommendAdapter(requestManager, appDetails, isStyleTwo(),
                logParams, secondLogKey, firstLogKey, position, getHolderTrackInfo());
        appsView.setAdapter(recommendAdapter);
        applyDrawables(details.getStyleType(), titleView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        TrackInfo trackInfo = TrackInfoFactory.createFromDetails(details);
        StatisticsManager.getInstance().trackWithExtra("10001", "41_7_1_0_0", trackInfo.getExtra());
        AggregationRecActivity.startWithTitle(itemContext, details.getPackageName(), sectionTitle, "41_7_1_0_1");
    }
}
