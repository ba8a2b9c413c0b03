/*
 * Shows a related-apps recommendation row titled from relevance_rec, and sends an exposure event
 * when the holder is built. Binding is left to RecommendHolder, after which the title is styled by
 * the app's style type. Tapping the container sends an event with the app's track extra and opens
 * the "also like" aggregation page for this package, titled with the same string.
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

import app.sp.hook.ResourceHelper;

public class RelevanceRecSection extends RecommendHolder {


    public RelevanceRecSection(View view, AppDetails appDetails, TrackInfo trackInfo) {
        super(view, "41_4_0_0_2", "41_4_0_0_3", null, appDetails, trackInfo);
        this.details = appDetails;
        setContainerClickListener(this);
        setTitle(itemContext.getString(R.string.relevance_rec));
        StatisticsManager.getInstance().track("10010", "41_0_0_0_4");
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData data, int position) {
        super.bind(requestManager, data, position);
        // Repeated on every bind, after the parent bind has run.
        applyDrawables(details.getStyleType(), titleView);
    }

    @Override
    public void onClick(View v) {
        TrackInfo trackInfo = TrackInfoFactory.createFromDetails(details);
        StatisticsManager.getInstance().trackWithExtra("10001", "41_4_1_0_0", trackInfo.getExtra());
        AggregationRecActivity.startAlsoLike(itemContext, details.getPackageName(), "41_4_1_0_1", ResourceHelper.getStringById(R.string.relevance_rec));
    }


}
