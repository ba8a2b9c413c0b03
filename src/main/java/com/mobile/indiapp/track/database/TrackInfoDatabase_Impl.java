/*
 * Room implementation of TrackInfoDatabase. It builds the SQLite open helper whose callbacks
 * create, drop and validate the track_info table, attaches an invalidation tracker to that table,
 * and creates one TrackInfoDao per database instance. Room calls createOpenHelper and
 * createInvalidationTracker while building the database. When the file opens, onOpen stores the
 * handle and starts invalidation tracking before any registered callbacks run. RoomOpenHelper
 * compares the identity hash written to room_master_table with the hash passed to it, and it runs
 * validateMigration after migrations.
 */
package com.mobile.indiapp.track.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.track.dao.TrackInfoDao;
import app.track.dao.TrackInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class TrackInfoDatabase_Impl  extends TrackInfoDatabase{

    /**
     * Declared volatile so the lock-free first read in trackInfoDao sees a fully built instance
     * published by another thread.
     */
    public volatile TrackInfoDao trackInfoDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // trackId is the primary key; the five INTEGER columns are NOT NULL and the nine
                // TEXT columns allow null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `track_info` (`trackId` INTEGER NOT NULL, "
                        + "`show_url` TEXT, "
                        + "`click_url` TEXT,"
                        + " `download_surl` TEXT,"
                        + " `download_eurl` TEXT,"
                        + " `install_surl` TEXT,"
                        + " `install_eurl` TEXT,"
                        + " `packageName` TEXT,"
                        + " `batchId` TEXT,"
                        + " `title` TEXT,"
                        + " `packageId` INTEGER NOT NULL,"
                        + " `index1` INTEGER NOT NULL,"
                        + " `index2` INTEGER NOT NULL,"
                        + " `type` INTEGER NOT NULL,"
                        + " PRIMARY KEY(`trackId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                // Row id 42 holds the schema identity hash; INSERT OR REPLACE keeps a single row
                // when the tables are created again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, "
                        + "\"37f50cdc34018649fa07201509a93634\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `track_info`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Passes creation to any callbacks registered on the database, in registration
                // order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size ; _i ++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored and the invalidation tracker initialised before the
                // callbacks run, so queries they issue see a ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size ; _i ++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }



            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected schema: 14 columns, each with its type, not-null flag and
                // primary-key position (1 for trackId, 0 for the rest), and no foreign keys or
                // indices. It compares this with the table read from the file, and any difference
                // stops the open with both descriptions in the message.
                final HashMap<String, TableInfo.Column> _columnsTrackInfo =
                        new HashMap<String, TableInfo.Column>(14);
                _columnsTrackInfo.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 1));
                _columnsTrackInfo.put("show_url", new TableInfo.Column("show_url", "TEXT", false, 0));
                _columnsTrackInfo.put("click_url", new TableInfo.Column("click_url", "TEXT", false,
                        0));
                _columnsTrackInfo.put("download_surl", new TableInfo.Column("download_surl", "TEXT", false, 0));
                _columnsTrackInfo.put("download_eurl", new TableInfo.Column("download_eurl", "TEXT", false, 0));
                _columnsTrackInfo.put("install_surl", new TableInfo.Column("install_surl", "TEXT", false, 0));
                _columnsTrackInfo.put("install_eurl", new TableInfo.Column("install_eurl", "TEXT", false, 0));

                _columnsTrackInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));

                _columnsTrackInfo.put("batchId", new TableInfo.Column("batchId", "TEXT", false, 0));

                _columnsTrackInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsTrackInfo.put("packageId", new TableInfo.Column("packageId", "INTEGER", true, 0));
                _columnsTrackInfo.put("index1", new TableInfo.Column("index1", "INTEGER", true, 0));
                _columnsTrackInfo.put("index2", new TableInfo.Column("index2", "INTEGER", true, 0));
                _columnsTrackInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrackInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrackInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTrackInfo = new TableInfo("track_info", _columnsTrackInfo,
                        _foreignKeysTrackInfo, _indicesTrackInfo);
                final TableInfo _existingTrackInfo = TableInfo.read(_db, "track_info");
                if (! _infoTrackInfo.equals(_existingTrackInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle track_info(com.mobile.indiapp.track.FullTrackInfo).\n"
                            + " Expected:\n" + _infoTrackInfo + "\n"
                            + " Found:\n" + _existingTrackInfo);
                }
            }
        }, "37f50cdc34018649fa07201509a93634", "aabcff5158b30a848ceed70e9f7a7978");
        // The helper factory from the configuration creates the actual SQLite helper with the
        // configured file name and the Room callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only track_info is observed, so observers are told about writes to that table alone.
        return new InvalidationTracker(this, "track_info");
    }

    @Override
    public void clearAllTables() {
        // Deletion does disk I/O, and assertNotMainThread throws if this is called on the main
        // thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `track_info`");
            super.setTransactionSuccessful();
        } finally {
            // Once the transaction ends, a full WAL checkpoint moves pending pages into the main
            // file and VACUUM shrinks it. VACUUM is skipped while a transaction is still open
            // because SQLite cannot vacuum inside one.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public TrackInfoDao trackInfoDao() {
        // The first check skips the lock once the DAO exists, and the second check under the lock
        // stops two threads from each building one.
        if (trackInfoDao != null) {
            return trackInfoDao;
        } else {
            synchronized(this) {
                if(trackInfoDao == null) {
                    trackInfoDao = new TrackInfoDaoImpl(this);
                }
                return trackInfoDao;
            }
        }
    }
}
