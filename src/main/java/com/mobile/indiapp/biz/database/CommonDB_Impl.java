/*
 * Implements the abstract database on Room's open helper: createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops and validates the two tables, and Room calls it when the database
 * is opened. On open, the delegate stores the database and starts change tracking on the two
 * tables that createInvalidationTracker names. Each DAO getter creates its implementation once per
 * database object and shares it across threads.
 */
package com.mobile.indiapp.biz.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.update.db.IgnoredAppDao;
import app.update.db.IgnoredAppDaoImpl;
import app.alvalix.cache.AlvaLixDao;
import app.alvalix.cache.AlvaLixDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class CommonDB_Impl extends CommonDB {
  /**
   * Volatile so the unlocked null check in the getter sees a DAO that was fully built under the
   * lock.
   */
  public volatile IgnoredAppDao ignoredAppDao;

  public volatile AlvaLixDao alvaLixDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 must match the annotation's version; RoomOpenHelper checks it and the identity
    // hash in room_master_table against the file on disk before it creates, migrates or validates.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability must match the TableInfo built in validateMigration, or
        // validation of an opened database fails; in this table only id is NOT NULL and
        // auto-incremented.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ignored_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pkgName` TEXT, `version` TEXT)");
        // Primitive fields become INTEGER NOT NULL columns and reference fields nullable TEXT; id
        // is the primary key but, unlike in ignored_apps, is not auto-incremented, so callers
        // supply it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `own_ads_cache` (`picture` TEXT, `publishId` TEXT, `newVersionContent` TEXT, `id` INTEGER NOT NULL, `detail` TEXT, `beginTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `bannerType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `cardPosition` TEXT, `appIconUrl` TEXT, `businessType` INTEGER NOT NULL, `invalidLimit` INTEGER NOT NULL, `packageName` TEXT, `showedTimes` INTEGER NOT NULL, `isFilterApp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in row 42 so a later open can tell whether the schema on
        // disk matches this code; INSERT OR REPLACE keeps that single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f1754bc9514f8e7767a2d93b10e37e34\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity tables; createAllTables then overwrites the room_master_table row.
        _db.execSQL("DROP TABLE IF EXISTS `ignored_apps`");
        _db.execSQL("DROP TABLE IF EXISTS `own_ads_cache`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to the callbacks registered on the builder, in registration order; a
        // null list means none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database for the base class and starts change tracking on it before
        // any registered callback sees it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk; the Column arguments are name, type, NOT NULL flag and position in the primary
        // key, where 0 means not part of it.
        final HashMap<String, TableInfo.Column> _columnsIgnoredApps = new HashMap<String, TableInfo.Column>(3);
        _columnsIgnoredApps.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsIgnoredApps.put("pkgName", new TableInfo.Column("pkgName", "TEXT", false, 0));
        _columnsIgnoredApps.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIgnoredApps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIgnoredApps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIgnoredApps = new TableInfo("ignored_apps", _columnsIgnoredApps, _foreignKeysIgnoredApps, _indicesIgnoredApps);
        final TableInfo _existingIgnoredApps = TableInfo.read(_db, "ignored_apps");
        // A mismatch, such as a migration that left pkgName NOT NULL, throws with both table
        // descriptions so the difference can be read from the message.
        if (! _infoIgnoredApps.equals(_existingIgnoredApps)) {
          throw new IllegalStateException("Migration didn't properly handle ignored_apps(com.mobile.indiapp.biz.appupdate.data.IgnoredApp).\n"
                  + " Expected:\n" + _infoIgnoredApps + "\n"
                  + " Found:\n" + _existingIgnoredApps);
        }
        final HashMap<String, TableInfo.Column> _columnsOwnAdsCache = new HashMap<String, TableInfo.Column>(18);
        _columnsOwnAdsCache.put("picture", new TableInfo.Column("picture", "TEXT", false, 0));
        _columnsOwnAdsCache.put("publishId", new TableInfo.Column("publishId", "TEXT", false, 0));
        _columnsOwnAdsCache.put("newVersionContent", new TableInfo.Column("newVersionContent", "TEXT", false, 0));
        _columnsOwnAdsCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOwnAdsCache.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        _columnsOwnAdsCache.put("beginTime", new TableInfo.Column("beginTime", "INTEGER", true, 0));
        _columnsOwnAdsCache.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        _columnsOwnAdsCache.put("bannerType", new TableInfo.Column("bannerType", "INTEGER", true, 0));
        _columnsOwnAdsCache.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsOwnAdsCache.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsOwnAdsCache.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsOwnAdsCache.put("cardPosition", new TableInfo.Column("cardPosition", "TEXT", false, 0));
        _columnsOwnAdsCache.put("appIconUrl", new TableInfo.Column("appIconUrl", "TEXT", false, 0));
        _columnsOwnAdsCache.put("businessType", new TableInfo.Column("businessType", "INTEGER", true, 0));
        _columnsOwnAdsCache.put("invalidLimit", new TableInfo.Column("invalidLimit", "INTEGER", true, 0));
        _columnsOwnAdsCache.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsOwnAdsCache.put("showedTimes", new TableInfo.Column("showedTimes", "INTEGER", true, 0));
        _columnsOwnAdsCache.put("isFilterApp", new TableInfo.Column("isFilterApp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOwnAdsCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOwnAdsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOwnAdsCache = new TableInfo("own_ads_cache", _columnsOwnAdsCache, _foreignKeysOwnAdsCache, _indicesOwnAdsCache);
        final TableInfo _existingOwnAdsCache = TableInfo.read(_db, "own_ads_cache");
        if (! _infoOwnAdsCache.equals(_existingOwnAdsCache)) {
          throw new IllegalStateException("Migration didn't properly handle own_ads_cache(com.mobile.indiapp.biz.ownad.OwnAdBean).\n"
                  + " Expected:\n" + _infoOwnAdsCache + "\n"
                  + " Found:\n" + _existingOwnAdsCache);
        }
      }
    }, "f1754bc9514f8e7767a2d93b10e37e34", "306d195ab748c753ac2701799d5a3129");
    // Passes the configured file name and this callback to the open-helper factory the builder was
    // given.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Changes to the tables listed here notify observers; a new entity table must be added here
    // too.
    return new InvalidationTracker(this, "ignored_apps","own_ads_cache");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread because the deletes, the checkpoint and VACUUM all block on disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ignored_apps`");
      _db.execSQL("DELETE FROM `own_ads_cache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The cursor is closed at once because only the checkpoint's effect matters; VACUUM runs
      // only when no outer transaction is still open, since SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public IgnoredAppDao getIgnoredAppDao() {
    // Double-checked locking: once the DAO is set, the fast path skips the lock, and the second
    // check under the lock stops two threads from each creating one.
    if (ignoredAppDao != null) {
      return ignoredAppDao;
    } else {
      synchronized(this) {
        if(ignoredAppDao == null) {
          ignoredAppDao = new IgnoredAppDaoImpl(this);
        }
        return ignoredAppDao;
      }
    }
  }

  @Override
  public AlvaLixDao getAlvaLixDao() {
    // Same lazy, locked creation as the ignored-app DAO, sharing the lock on this database object.
    if (alvaLixDao != null) {
      return alvaLixDao;
    } else {
      synchronized(this) {
        if(alvaLixDao == null) {
          alvaLixDao = new AlvaLixDaoImpl(this);
        }
        return alvaLixDao;
      }
    }
  }
}
