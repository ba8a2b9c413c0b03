/*
 * Room database holding the FullTrackInfo table, stored in the file track_info_db and kept as a
 * process-wide instance that exposes TrackInfoDao.
 */
package com.mobile.indiapp.track.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.track.dao.TrackInfoDao;

import com.mobile.indiapp.track.FullTrackInfo;

@Database(entities = {FullTrackInfo.class},version = 1,exportSchema = false)
public abstract class TrackInfoDatabase extends RoomDatabase{

    public static TrackInfoDatabase instance;

    // The application context keeps the cached instance from holding on to whichever context was
    // passed first.
    public static TrackInfoDatabase getInstance(Context context){
        if(instance ==null){
            instance = Room.databaseBuilder(context.getApplicationContext(),TrackInfoDatabase.class,"track_info_db").build();
        }
        return instance;
    }

    public abstract TrackInfoDao trackInfoDao();

}
