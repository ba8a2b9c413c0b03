/*
 * Room implementation of the database. It builds the SQLite open helper whose delegate creates,
 * drops and validates the install_remind and my_games tables, registers both tables for
 * invalidation tracking, clears them, and lazily creates the two DAOs. Room calls createOpenHelper
 * and createInvalidationTracker while it builds the database. The identity hash written to
 * room_master_table and passed to RoomOpenHelper lets Room detect a schema mismatch when the
 * database opens.
 */
package com.prinerel.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.InstallRemindDao;
import app.dao.InstallRemindDaoImpl;
import app.dao.MiniGameDao;
import app.dao.MiniGameDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class NineAppsRoomDB_Impl extends NineAppsRoomDB {
  /**
   * Volatile, so a DAO created under the lock in one thread is visible to others on the unlocked
   * fast path. It is null until the first call to the getter.
   */
  public volatile InstallRemindDao _installRemindDao;

  public volatile MiniGameDao _myGameDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 2 must match the @Database version for Room to accept the opened
    // schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // pkg is the primary key, so the table holds at most one row per package. These column
        // definitions must match the expectations in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `install_remind` (`count_down` INTEGER NOT NULL, `single_remind` INTEGER NOT NULL, `s_last_remind` INTEGER NOT NULL, `pkg` TEXT NOT NULL, PRIMARY KEY(`pkg`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_games` (`id` INTEGER NOT NULL, `btnText` TEXT, `title` TEXT, `icon` TEXT, `image` TEXT, `desc` TEXT, `category` TEXT, `click_trackers` TEXT, `imp_trackers` TEXT, `online` INTEGER NOT NULL, `source` TEXT, `jumpInfo` TEXT, `jumpType` TEXT, `batchId` TEXT, `lastPlayTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes a single fixed row (id 42) holding the identity hash, which must equal the first
        // hash given to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"79c58356ffb797be74aeddb0b6f864b4\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `install_remind`");
        _db.execSQL("DROP TABLE IF EXISTS `my_games`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no database callbacks were registered, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and invalidation tracking starts before any user callback runs, so
        // callbacks already see a working database.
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
        // The last argument of TableInfo.Column is the primary key position: 1 marks pkg as the
        // key column, and 0 means a column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsInstallRemind = new HashMap<String, TableInfo.Column>(4);
        _columnsInstallRemind.put("count_down", new TableInfo.Column("count_down", "INTEGER", true, 0));
        _columnsInstallRemind.put("single_remind", new TableInfo.Column("single_remind", "INTEGER", true, 0));
        _columnsInstallRemind.put("s_last_remind", new TableInfo.Column("s_last_remind", "INTEGER", true, 0));
        _columnsInstallRemind.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstallRemind = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstallRemind = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstallRemind = new TableInfo("install_remind", _columnsInstallRemind, _foreignKeysInstallRemind, _indicesInstallRemind);
        // Reads the schema actually on disk. Any difference in columns, types, nullability, keys,
        // foreign keys or indices throws IllegalStateException and aborts the open.
        final TableInfo _existingInstallRemind = TableInfo.read(_db, "install_remind");
        if (! _infoInstallRemind.equals(_existingInstallRemind)) {
          throw new IllegalStateException("Migration didn't properly handle install_remind(com.prinerel.database.table.InstallRemindRecord).\n"
                  + " Expected:\n" + _infoInstallRemind + "\n"
                  + " Found:\n" + _existingInstallRemind);
        }
        // id is the only key column. The TEXT columns are nullable (notNull false), while online
        // and lastPlayTime are not.
        final HashMap<String, TableInfo.Column> _columnsMyGames = new HashMap<String, TableInfo.Column>(15);
        _columnsMyGames.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMyGames.put("btnText", new TableInfo.Column("btnText", "TEXT", false, 0));
        _columnsMyGames.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMyGames.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsMyGames.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsMyGames.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsMyGames.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsMyGames.put("click_trackers", new TableInfo.Column("click_trackers", "TEXT", false, 0));
        _columnsMyGames.put("imp_trackers", new TableInfo.Column("imp_trackers", "TEXT", false, 0));
        _columnsMyGames.put("online", new TableInfo.Column("online", "INTEGER", true, 0));
        _columnsMyGames.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsMyGames.put("jumpInfo", new TableInfo.Column("jumpInfo", "TEXT", false, 0));
        _columnsMyGames.put("jumpType", new TableInfo.Column("jumpType", "TEXT", false, 0));
        _columnsMyGames.put("batchId", new TableInfo.Column("batchId", "TEXT", false, 0));
        _columnsMyGames.put("lastPlayTime", new TableInfo.Column("lastPlayTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyGames = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyGames = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyGames = new TableInfo("my_games", _columnsMyGames, _foreignKeysMyGames, _indicesMyGames);
        final TableInfo _existingMyGames = TableInfo.read(_db, "my_games");
        if (! _infoMyGames.equals(_existingMyGames)) {
          throw new IllegalStateException("Migration didn't properly handle my_games(com.prinerel.model.h5game.MiniGame).\n"
                  + " Expected:\n" + _infoMyGames + "\n"
                  + " Found:\n" + _existingMyGames);
        }
      }
    }, "79c58356ffb797be74aeddb0b6f864b4", "d3cdd0e7e01f09cf27757433858f5662");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // The table names must match the created tables so that writes to them notify observers.
    return new InvalidationTracker(this, "install_remind","my_games");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, when an
      // exception skips setTransactionSuccessful, endTransaction rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `install_remind`");
      _db.execSQL("DELETE FROM `my_games`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL is checkpointed and VACUUM reclaims file space. VACUUM
      // cannot run inside a transaction, so it is skipped while an outer transaction is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InstallRemindDao installRemindDao() {
    // Double-checked locking creates exactly one DAO per database instance even under concurrent
    // first calls.
    if (_installRemindDao != null) {
      return _installRemindDao;
    } else {
      synchronized(this) {
        if(_installRemindDao == null) {
          _installRemindDao = new InstallRemindDaoImpl(this);
        }
        return _installRemindDao;
      }
    }
  }

  @Override
  public MiniGameDao myGameDao() {
    // Same double-checked creation as installRemindDao, guarded by the same lock on this database.
    if (_myGameDao != null) {
      return _myGameDao;
    } else {
      synchronized(this) {
        if(_myGameDao == null) {
          _myGameDao = new MiniGameDaoImpl(this);
        }
        return _myGameDao;
      }
    }
  }
}
