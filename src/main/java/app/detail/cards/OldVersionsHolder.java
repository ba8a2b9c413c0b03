/*
 * Old-versions entry card. A tap on the oldVersions view first notifies an optional listener, then
 * reports a click whose log code contains the package name, and opens the old-versions screen for
 * this app. Every bind call reports an exposure event, so each rebind is counted again.
 */
package app.detail.cards;

import android.view.View;

import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;

import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.activity.AppOldVersionsActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

/**
 * 历史版本
 */
public class OldVersionsHolder extends BaseDetailHolder {

    /**
     * May be null; onClick checks it before calling.
     */
    public OnVersionsClickListener listener;

    public OldVersionsHolder(View itemView, AppDetails details, TrackInfo trackInfo, OnVersionsClickListener listener) {
        super(itemView, details, trackInfo);
        itemView.findViewById(R.id.oldVersions).setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData model, int position) {
        StatisticsManager.getInstance().reportEvent("10010", "214_0_0_0_0");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (listener != null){
            listener.onViewClick(v);
        }

        // The package name is spliced into the code: package "a.b" gives "214_a.b_0_0_1", and a
        // null package gives "214_null_0_0_1" through String.valueOf.
        String logCodeClick = "214_{PKGNAME}_0_0_1".replace("{PKGNAME}", String.valueOf(details.getPackageName()));
        TrackInfo info = TrackInfoFactory.createFromDetails(details);
        StatisticsManager.getInstance().reportEventWithExtra("10001", logCodeClick, info.getExtra());
        AppOldVersionsActivity.start(context, details);
    }

    @Override
    public void onRelease() {

    }

    /**
     * Callback for hosts that need to know the entry was tapped; it runs before the event report
     * and the navigation.
     */
    public interface OnVersionsClickListener{
        void onViewClick(View v);
    }
}
