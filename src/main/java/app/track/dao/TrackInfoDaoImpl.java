/*
 * Implements TrackInfoDao directly against a RoomDatabase. insert runs one insertion adapter
 * inside a transaction and binds the fourteen track_info columns of a FullTrackInfo by position.
 * findByTrackId binds the id into a pooled query and copies the first matching row, column by
 * column, into a new FullTrackInfo, or returns null when no row matches. The placeholder order in
 * the SQL and the bind indexes must stay in step: position 1 is trackId, 2 to 10 are the nullable
 * strings and 11 to 14 are the numeric fields.
 */
package app.track.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mobile.indiapp.track.FullTrackInfo;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class TrackInfoDaoImpl implements TrackInfoDao {
      // Database used by both operations: insert opens and ends its transaction on it, and
      // findByTrackId runs its query through it.
      public final RoomDatabase __db;

      // Built once in the constructor and used by every insert call; it takes its SQL from
      // createQuery and fills each statement through bind.
      public final EntityInsertionAdapter __insertionAdapterOfFullTrackInfo;

      // Any call to insert must come after this constructor has run, because the constructor
      // builds the insertion adapter that insert depends on.
      public TrackInfoDaoImpl(RoomDatabase __db) {
            this.__db = __db;
            this.__insertionAdapterOfFullTrackInfo = new EntityInsertionAdapter<FullTrackInfo>(__db) {
                  public String createQuery() {
                        // OR ABORT makes a constraint conflict fail this statement, and the
                        // exception leaves insert before setTransactionSuccessful, so the
                        // transaction rolls back. The column list here fixes the placeholder
                        // numbers that bind uses below.
                        return "INSERT OR ABORT INTO `track_info`(`trackId`,`show_url`,`click_url`,`download_surl`,`download_eurl`,`install_surl`,`install_eurl`,`packageName`,`batchId`,`title`,`packageId`,`index1`,`index2`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                  }

                  public void bind(SupportSQLiteStatement stmt, FullTrackInfo value) {
                        // Position 1 is trackId, always bound as a long; each bind step below
                        // follows the column list of the insert SQL in order.
                        stmt.bindLong(1, value.trackId);
                        // Each nullable string gets an explicit bindNull instead of bindString
                        // with null, so a null field is stored as SQL NULL and findByTrackId reads
                        // it back as null.
                        if (value.show_url == null) {
                              stmt.bindNull(2);
                        } else {
                              stmt.bindString(2, value.show_url);
                        }

                        if (value.click_url == null) {
                              stmt.bindNull(3);
                        } else {
                              stmt.bindString(3, value.click_url);
                        }

                        if (value.download_surl == null) {
                              stmt.bindNull(4);
                        } else {
                              stmt.bindString(4, value.download_surl);
                        }

                        if (value.download_eurl == null) {
                              stmt.bindNull(5);
                        } else {
                              stmt.bindString(5, value.download_eurl);
                        }

                        if (value.install_surl == null) {
                              stmt.bindNull(6);
                        } else {
                              stmt.bindString(6, value.install_surl);
                        }

                        if (value.install_eurl == null) {
                              stmt.bindNull(7);
                        } else {
                              stmt.bindString(7, value.install_eurl);
                        }

                        // Columns 8 to 10 are read through getters rather than fields, and
                        // findByTrackId restores them through the matching setters.
                        if (value.getPackageName() == null) {
                              stmt.bindNull(8);
                        } else {
                              stmt.bindString(8, value.getPackageName());
                        }

                        if (value.getBatchId() == null) {
                              stmt.bindNull(9);
                        } else {
                              stmt.bindString(9, value.getBatchId());
                        }

                        if (value.getTitle() == null) {
                              stmt.bindNull(10);
                        } else {
                              stmt.bindString(10, value.getTitle());
                        }

                        // The last four columns have no null branch; findByTrackId reads packageId
                        // back with getLong, and index1, index2 and type with getInt.
                        stmt.bindLong(11, value.getPackageId());
                        stmt.bindLong(12, value.getIndex1());
                        stmt.bindLong(13, value.getIndex2());
                        stmt.bindLong(14, value.getType());
                  }
            };
            new EntityDeletionOrUpdateAdapter<FullTrackInfo>(__db) {
                  public String createQuery() {
                        return "DELETE FROM `track_info` WHERE `trackId` = ?";
                  }

                  public void bind(SupportSQLiteStatement stmt, FullTrackInfo value) {
                        stmt.bindLong(1, value.trackId);
                  }
            };
            new EntityDeletionOrUpdateAdapter<FullTrackInfo>(__db) {
                  public String createQuery() {
                        return "UPDATE OR ABORT `track_info` SET `trackId` = ?,`show_url` = ?,`click_url` = ?,`download_surl` = ?,`download_eurl` = ?,`install_surl` = ?,`install_eurl` = ?,`packageName` = ?,`batchId` = ?,`title` = ?,`packageId` = ?,`index1` = ?,`index2` = ?,`type` = ? WHERE `trackId` = ?";
                  }

                  public void bind(SupportSQLiteStatement stmt, FullTrackInfo value) {
                        stmt.bindLong(1, value.trackId);
                        if (value.show_url == null) {
                              stmt.bindNull(2);
                        } else {
                              stmt.bindString(2, value.show_url);
                        }

                        if (value.click_url == null) {
                              stmt.bindNull(3);
                        } else {
                              stmt.bindString(3, value.click_url);
                        }

                        if (value.download_surl == null) {
                              stmt.bindNull(4);
                        } else {
                              stmt.bindString(4, value.download_surl);
                        }

                        if (value.download_eurl == null) {
                              stmt.bindNull(5);
                        } else {
                              stmt.bindString(5, value.download_eurl);
                        }

                        if (value.install_surl == null) {
                              stmt.bindNull(6);
                        } else {
                              stmt.bindString(6, value.install_surl);
                        }

                        if (value.install_eurl == null) {
                              stmt.bindNull(7);
                        } else {
                              stmt.bindString(7, value.install_eurl);
                        }

                        if (value.getPackageName() == null) {
                              stmt.bindNull(8);
                        } else {
                              stmt.bindString(8, value.getPackageName());
                        }

                        if (value.getBatchId() == null) {
                              stmt.bindNull(9);
                        } else {
                              stmt.bindString(9, value.getBatchId());
                        }

                        if (value.getTitle() == null) {
                              stmt.bindNull(10);
                        } else {
                              stmt.bindString(10, value.getTitle());
                        }

                        stmt.bindLong(11, value.getPackageId());
                        stmt.bindLong(12, value.getIndex1());
                        stmt.bindLong(13, value.getIndex2());
                        stmt.bindLong(14, value.getType());
                        stmt.bindLong(15, value.trackId);
                  }
            };
            new SharedSQLiteStatement(__db) {
                  public String createQuery() {
                        return "DELETE FROM track_info WHERE trackId = ?";
                  }
            };
            new SharedSQLiteStatement(__db) {
                  public String createQuery() {
                        return "DELETE FROM track_info";
                  }
            };
      }

      // Runs the single-row insert in its own transaction, so a failed bind or a constraint abort
      // leaves no partial change behind.
      @Override public void insert(FullTrackInfo trackInfo) {
            this.__db.beginTransaction();

            try {
                  this.__insertionAdapterOfFullTrackInfo.insert(trackInfo);
                  // Success is marked only after the insert has returned; if insert throws, this
                  // line is skipped and endTransaction rolls back.
                  this.__db.setTransactionSuccessful();
            } finally {
                  // Placed in finally so the transaction is closed whether the insert succeeded or
                  // threw.
                  this.__db.endTransaction();
            }

      }

      // Returns the row whose trackId equals id, or null when no row matches.
      @Override public FullTrackInfo findByTrackId(long id) {
            String _sql = "select * FROM track_info WHERE trackId = ?";
            // Takes a pooled query with one argument slot; release in the finally block returns it
            // to the pool.
            RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
            int _argIndex = 1;
            // Index 1 matches the only ? in the SQL, and the id is bound as a long, the same type
            // insert uses for trackId.
            _statement.bindLong(_argIndex, id);
            // The cursor starts before the first row, so nothing is read until moveToFirst below
            // succeeds.
            Cursor _cursor = this.__db.query(_statement);

            try {
                  // Column positions are found by name, so the column order of select * does not
                  // matter; a missing column throws IllegalArgumentException before any row is
                  // read.
                  int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("trackId");
                  int _cursorIndexOfShowUrl = _cursor.getColumnIndexOrThrow("show_url");
                  int _cursorIndexOfClickUrl = _cursor.getColumnIndexOrThrow("click_url");
                  int _cursorIndexOfDownloadSurl = _cursor.getColumnIndexOrThrow("download_surl");
                  int _cursorIndexOfDownloadEurl = _cursor.getColumnIndexOrThrow("download_eurl");
                  int _cursorIndexOfInstallSurl = _cursor.getColumnIndexOrThrow("install_surl");
                  int _cursorIndexOfInstallEurl = _cursor.getColumnIndexOrThrow("install_eurl");
                  int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
                  int _cursorIndexOfBatchId = _cursor.getColumnIndexOrThrow("batchId");
                  int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                  int _cursorIndexOfPackageId = _cursor.getColumnIndexOrThrow("packageId");
                  int _cursorIndexOfIndex1 = _cursor.getColumnIndexOrThrow("index1");
                  int _cursorIndexOfIndex2 = _cursor.getColumnIndexOrThrow("index2");
                  int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                  FullTrackInfo _result;
                  // Only the first row is used: with no row the result is null, and any further
                  // matching rows are ignored.
                  if (_cursor.moveToFirst()) {
                        // Every column is copied into a fresh object: public fields are assigned
                        // directly and the rest go through setters, the mirror of how insert reads
                        // them.
                        _result = new FullTrackInfo();
                        _result.trackId = _cursor.getLong(_cursorIndexOfTrackId);
                        _result.show_url = _cursor.getString(_cursorIndexOfShowUrl);
                        _result.click_url = _cursor.getString(_cursorIndexOfClickUrl);
                        _result.download_surl = _cursor.getString(_cursorIndexOfDownloadSurl);
                        _result.download_eurl = _cursor.getString(_cursorIndexOfDownloadEurl);
                        _result.install_surl = _cursor.getString(_cursorIndexOfInstallSurl);
                        _result.install_eurl = _cursor.getString(_cursorIndexOfInstallEurl);
                        _result.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                        _result.setBatchId(_cursor.getString(_cursorIndexOfBatchId));
                        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                        _result.setPackageId(_cursor.getLong(_cursorIndexOfPackageId));
                        _result.setIndex1(_cursor.getInt(_cursorIndexOfIndex1));
                        _result.setIndex2(_cursor.getInt(_cursorIndexOfIndex2));
                        _result.setType(_cursor.getInt(_cursorIndexOfType));
                  } else {
                        _result = null;
                  }

                  return _result;
            } finally {
                  // Both the cursor and the pooled statement are released in finally, on the
                  // normal return and on any exception from the column lookups.
                  _cursor.close();
                  _statement.release();
            }
      }



}
