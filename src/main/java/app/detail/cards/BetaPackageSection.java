/*
 * Binds one beta package row on the app detail page. The PackageBeta item is turned into a
 * standalone AppDetails, which is handed with tracking data to the download button, and the icon,
 * title, version and size views are filled. When the holder has track info, a copy is made and
 * overridden with the beta's fields, the row's tracking parameter and its position. The second
 * style recolors the texts and restyles the button.
 */
package app.detail.cards;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.track.TrackInfoFactory;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.appdetail.bean.PackageBeta;
import com.mobile.indiapp.appdetail.widget.BetaDownloadBtn;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;

public class BetaPackageSection extends BaseDetailHolder {

    public String trackParam;
    public HashMap<String, String> extraParams;


    public BetaPackageSection(View view, String trackParam, HashMap<String, String> extraParams, AppDetails appDetails, TrackInfo trackInfo) {
        super(view, appDetails, trackInfo);
        this.trackParam = trackParam;
        this.extraParams = extraParams;

    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData data, int position) {
        // The row's data must be a PackageBeta; any other type throws ClassCastException here.
        PackageBeta packageBeta = (PackageBeta) data.data;

        ImageView icon = itemView.findViewById(R.id.icon);
        TextView title = itemView.findViewById(R.id.beta_title);
        TextView version = itemView.findViewById(R.id.version);
        TextView size = itemView.findViewById(R.id.size);
        // The view must be a BetaDownloadBtn, or this cast throws.
        DownloadButton downloadButton = (BetaDownloadBtn) itemView.findViewById(R.id.download_button);

        // A fresh object is built on each bind, so the download targets the beta package rather
        // than the app the page shows.
        final AppDetails downloadapp = new AppDetails();
        downloadapp.setTitle(packageBeta.title);
        downloadapp.setDownloadAddress(packageBeta.download_address);
        downloadapp.setFileMd5(packageBeta.fileMd5);
        downloadapp.setIcon(packageBeta.icon);
        downloadapp.setFileSize(packageBeta.fileSize);
        downloadapp.setSize(packageBeta.size);
        downloadapp.setPackageName(packageBeta.packageName);
        downloadapp.setVersionName(packageBeta.versionName);
        // The beta's own publish id is used as is.
        downloadapp.setPublishId(packageBeta.publishId);

        if (extraParams != null) {
            // Changes the caller's map in place; repeated binds only overwrite the same key.
            extraParams.put("action", "beta");
        }

        if (null != getHolderTrackInfo()) {
            TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), downloadapp);
            trackInfo.assignFrom(downloadapp);
            trackInfo.setFParam(trackParam);
            // One-based: the row at adapter position 0 is reported as index 1.
            trackInfo.setIndex1(position + 1);
            downloadButton.setTrackInfo(trackInfo);
        }

        downloadButton.bindApp(downloadapp, trackParam, extraParams);

        requestManager.asDrawable().apply(RequestOptions.placeholderOf(R.drawable.bg_shadow_colorful)).load(packageBeta.icon).into(icon);
        title.setText(packageBeta.title);
        version.setText(version.getContext().getString(R.string.search_app_version, packageBeta.versionName));
        size.setText(packageBeta.size);

        // Second style: white title, gray version and size, and a white button with round
        // drawables.
        if (isStyleTwo()) {
            title.setTextColor(context.getResources().getColor(R.color.white));
            version.setTextColor(context.getResources().getColor(R.color.gray));
            size.setTextColor(context.getResources().getColor(R.color.gray));

            downloadButton.setProgressBarDrawable(context.getResources().getDrawable(R.drawable.bg_progress_bar_round_white));
            downloadButton.setTextViewDrawable(context.getResources().getDrawable(R.drawable.bg_shadown_round));
            downloadButton.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onRelease() {

    }
}
