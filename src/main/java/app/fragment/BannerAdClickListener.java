/*
 * Handles a tap on the tools-page native ad. onClick first reports a track event for the ad's
 * package, then passes the tap to the ad's statics helper together with a BannerAdListener that
 * holds this fragment and these details.
 */
package app.fragment;

import android.view.View;

import app.stat2.StatisticsManager;
import app.track.TrackHelper;

import com.mobile.indiapp.bean.AppDetails;

import java.util.HashMap;

public class BannerAdClickListener implements View.OnClickListener {

    public final ToolsFragment fragment;
    public final AppDetails details;

    public BannerAdClickListener(ToolsFragment fragment, AppDetails details) {
        this.fragment = fragment;
        this.details = details;
    }

    @Override
    public void onClick(View v) {

        HashMap<String, String> args = new HashMap<>();
        args.put("place_id", "toos_banner_ad");
        StatisticsManager.getInstance().reportTrack("10003", null, details.getPackageName()
                , TrackHelper.appendNewAdType("1020_0_0_0_0"), args);
        details.getAdStaticsHelper().handleClick(v, details.getAdPluginInfo(), new BannerAdListener(this));
    }
}
