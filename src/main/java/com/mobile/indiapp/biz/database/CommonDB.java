/*
 * Defines the app's Room database holding the ignored-app and own-ad tables, reached through one
 * lazily built, process-wide instance that hands out the two DAOs.
 */
package com.mobile.indiapp.biz.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.update.db.IgnoredAppDao;
import app.alvalix.cache.AlvaLixDao;

import com.mobile.indiapp.biz.appupdate.data.IgnoredApp;
import com.mobile.indiapp.biz.ownad.OwnAdBean;

@Database(entities = {IgnoredApp.class, OwnAdBean.class}, version = 2, exportSchema = false)
public abstract class CommonDB extends RoomDatabase {

    public static CommonDB instance;

    public static CommonDB getInstance(Context context) {
        if (instance == null) {
            // Built on the first call from the application context so no activity is retained;
            // with the destructive fallback, a version change with no migration drops and
            // recreates the tables and loses their rows.
            instance = Room.databaseBuilder(context.getApplicationContext(), CommonDB.class, "common_db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public abstract IgnoredAppDao getIgnoredAppDao();

    public abstract AlvaLixDao getAlvaLixDao();

}
