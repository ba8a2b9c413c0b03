/*
 * Reads and saves FullTrackInfo rows through the DAO of the shared TrackInfoDatabase, behind a
 * lazily created synchronized singleton. ExposeTracker.loadAndTrack calls getTrackInfo from its
 * serial executor.
 */
package app.track;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.FullTrackInfo;
import com.mobile.indiapp.track.database.TrackInfoDatabase;

import app.track.dao.TrackInfoDao;

public class TrackManager {

    public TrackInfoDao trackDao;

    public static TrackManager instance ;

    public TrackManager(){
        trackDao = TrackInfoDatabase.getInstance(NineAppsApplication.getContext()).trackInfoDao();
    }

    public static synchronized TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public FullTrackInfo getTrackInfo(long trackID) {
        // Ids of zero or below count as absent and return null without a query.
        if (trackID > 0L) {
            return trackDao.findByTrackId(trackID);
        }
        return null;
    }

    public  void saveTrackInfo(FullTrackInfo fullTrackInfo) {
        // Inserts only when the id is positive and not already stored, so repeated saves of the
        // same id keep the first row.
        if (fullTrackInfo != null && fullTrackInfo.trackId > 0L && null == trackDao.findByTrackId(fullTrackInfo.trackId)) {
            trackDao.insert(fullTrackInfo);
        }
    }

}
