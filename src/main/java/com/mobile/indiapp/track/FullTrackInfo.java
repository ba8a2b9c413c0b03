package com.mobile.indiapp.track;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.mobile.indiapp.bean.AppDetails;

/**
 * An ad track (type 2): besides the exposure key it carries the ad server's own track URLs for
 * show, click, download start/end and install start/end. Stored in track_info (TrackInfoDatabase)
 * so a download or install that ends later can still report to its URL.
 */
@Entity(tableName = "track_info")
public class FullTrackInfo extends TrackInfo {

    @PrimaryKey
    public long trackId;
    public String show_url;
    public String click_url;
    public String download_surl;
    public String download_eurl;
    public String install_surl;
    public String install_eurl;

    public FullTrackInfo() {
    }

    public FullTrackInfo(TrackInfo other) {
        super(other);
        if (other instanceof FullTrackInfo) {
            FullTrackInfo full = (FullTrackInfo) other;
            trackId = full.trackId;
            show_url = full.show_url;
            click_url = full.click_url;
            download_surl = full.download_surl;
            download_eurl = full.download_eurl;
            install_surl = full.install_surl;
            install_eurl = full.install_eurl;
        }
    }

    @Override
    public void assignFrom(AppDetails appDetails) {
        super.assignFrom(appDetails);
        if (appDetails == null) {
            return;
        }
        trackId = appDetails.trackId;
        show_url = appDetails.show_url;
        click_url = appDetails.click_url;
        download_surl = appDetails.download_surl;
        download_eurl = appDetails.download_eurl;
        install_surl = appDetails.install_surl;
        install_eurl = appDetails.install_eurl;
    }

    @Override
    public FullTrackInfo clone() {
        return new FullTrackInfo(this);
    }
}
