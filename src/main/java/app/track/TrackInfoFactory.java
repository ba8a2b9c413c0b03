/*
 * Builds TrackInfo copies whose type decides their class: type 2 gives a FullTrackInfo built from
 * the source, and any other type gives a clone. copyFromDetails also fills the copy from an
 * AppDetails and picks type 2 when ads_platform is 1, otherwise 0. The two methods at the end are
 * other names for copyFromDetails.
 */
package app.track;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.FullTrackInfo;
import com.mobile.indiapp.track.TrackInfo;

public class TrackInfoFactory {

    public static TrackInfo copyWithType(TrackInfo trackInfo, int newType) {
        TrackInfo newTrackInfo = null;
        if (newType == 2) {
            newTrackInfo = new FullTrackInfo(trackInfo);
        } else {
            newTrackInfo = trackInfo.clone();
        }
        // The type is set after copying so that it overrides whatever type the source carried.
        newTrackInfo.setType(newType);
        return newTrackInfo;
    }

    public static TrackInfo copyFromDetails(TrackInfo trackInfo, AppDetails appDetails) {
        // For example, ads_platform 1 gives type 2, the type ExposeTracker tracks even when
        // tracking is off. A value of 0 or any other value gives type 0.
        int newType = appDetails.ads_platform == 1 ? 2 : 0;

        TrackInfo newTrackInfo = null;
        if (newType == 2) {
            newTrackInfo = new FullTrackInfo(trackInfo);
        } else {
            newTrackInfo = trackInfo.clone();
        }
        newTrackInfo.assignFrom(appDetails);
        // setType runs after assignFrom, so the chosen type wins even if assignFrom writes a type
        // of its own.
        newTrackInfo.setType(newType);
        return newTrackInfo;
    }

    public static TrackInfo createFromDetails(AppDetails appDetails) {
        // Unlike the copy methods, this leaves the type at whatever TrackInfo's constructor sets.
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.assignFrom(appDetails);
        return trackInfo;
    }

    /** The name the related-apps list uses for copyFromDetails. */
    public static TrackInfo createAppTrackInfo(TrackInfo trackInfo, AppDetails appDetails) {
        return copyFromDetails(trackInfo, appDetails);
    }

    /** The name the search hints use for copyFromDetails. */
    public static TrackInfo createFromDetails(TrackInfo trackInfo, AppDetails appDetails) {
        return copyFromDetails(trackInfo, appDetails);
    }
}
