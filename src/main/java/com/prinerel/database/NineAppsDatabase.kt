package com.prinerel.database

import androidx.room.Room
import com.mobile.indiapp.common.NineAppsApplication

@Volatile
private var database: NineAppsRoomDB? = null

/**
 * The app's Room database (install reminders and mini games), opened once. Schema changes without a migration
 * start it afresh.
 */
fun getDatabase(): NineAppsRoomDB {
    return database ?: synchronized(NineAppsRoomDB::class.java) {
        database ?: Room.databaseBuilder(NineAppsApplication.getInstance(), NineAppsRoomDB::class.java, "nineapps_room_db")
            .fallbackToDestructiveMigration()
            .build()
            .also { database = it }
    }
}
