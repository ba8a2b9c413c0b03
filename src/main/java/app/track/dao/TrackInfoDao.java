/*
 * Room data access contract for the track_info table: findByTrackId loads one FullTrackInfo by
 * trackId, and insert adds a row, aborting on conflict.
 */
package app.track.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mobile.indiapp.track.FullTrackInfo;

/**
 * @Desc 持久化
 */
@Dao public interface TrackInfoDao {

      @Query("select * FROM track_info WHERE trackId = :id")
      FullTrackInfo findByTrackId(long id);

      @Insert(onConflict = OnConflictStrategy.ABORT)
      void insert(FullTrackInfo trackInfo);


}
