/*
 * Declares a Room database over two entity tables at schema version 2. It registers
 * StringListConverter for column type conversion and exposes one DAO per table.
 */
package com.prinerel.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.converters.StringListConverter;
import app.dao.InstallRemindDao;
import app.dao.MiniGameDao;
import app.install.remind.InstallRemindRecord;

import com.prinerel.model.h5game.MiniGame;

@TypeConverters({StringListConverter.class})
@Database(entities = { InstallRemindRecord.class, MiniGame.class }, version = 2, exportSchema = false)
public abstract class NineAppsRoomDB extends RoomDatabase {

    public abstract InstallRemindDao installRemindDao();

    public abstract MiniGameDao myGameDao();

}
