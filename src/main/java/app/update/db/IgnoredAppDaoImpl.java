/*
 * Implements IgnoredAppDao on a RoomDatabase. insert and deleteByPkgName each run inside a
 * transaction that is marked successful only after the write, and endTransaction in finally rolls
 * it back on an exception. The package delete reuses one shared prepared statement that is
 * acquired per call and released afterwards. getAll maps cursor columns by name into IgnoredApp
 * objects.
 */
package app.update.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mobile.indiapp.biz.appupdate.data.IgnoredApp;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class IgnoredAppDaoImpl implements IgnoredAppDao {
  public final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and its binding for insert.
   */
  public final EntityInsertionAdapter __insertionAdapterOfIgnoredApp;

  /**
   * One prepared DELETE by package name; deleteByPkgName acquires it per call and must release it
   * afterwards.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByPkgName;

  public IgnoredAppDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIgnoredApp = new EntityInsertionAdapter<IgnoredApp>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so an IgnoredApp whose id was never set is not
        // stored with a literal key of 0.
        return "INSERT OR REPLACE INTO `ignored_apps`(`id`,`pkgName`,`version`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IgnoredApp value) {
        stmt.bindLong(1, value.id);
        // A null package name or version is bound as SQL NULL, because bindString is not given
        // null values.
        if (value.pkgName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.pkgName);
        }
        if (value.version == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.version);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<IgnoredApp>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ignored_apps` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IgnoredApp value) {
        stmt.bindLong(1, value.id);
      }
    };
    new EntityDeletionOrUpdateAdapter<IgnoredApp>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ignored_apps` SET `id` = ?,`pkgName` = ?,`version` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IgnoredApp value) {
        stmt.bindLong(1, value.id);
        if (value.pkgName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.pkgName);
        }
        if (value.version == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.version);
        }
        stmt.bindLong(4, value.id);
      }
    };
    this.__preparedStmtOfDeleteByPkgName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ignored_apps WHERE pkgName = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ignored_apps";
        return _query;
      }
    };
  }

  @Override
  public void insert(IgnoredApp data) {
    __db.beginTransaction();
    try {
      // The adapter binds the fields and executes the insert inside the open transaction.
      __insertionAdapterOfIgnoredApp.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPkgName(String pkgName) {
    // The statement is acquired before the transaction and released in finally, so it is returned
    // for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPkgName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name binds NULL, and in SQL "pkgName = NULL" matches no rows, so nothing is
      // deleted.
      if (pkgName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, pkgName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPkgName.release(_stmt);
    }
  }

  @Override
  public List<IgnoredApp> getAll() {
    final String _sql = "select * FROM ignored_apps";
    // The query is acquired with zero arguments because the SQL has no placeholders; it is
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("pkgName");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      // The list is presized to the row count, and an empty table returns an empty list, not null.
      final List<IgnoredApp> _result = new ArrayList<IgnoredApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IgnoredApp _item;
        _item = new IgnoredApp();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.pkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.version = _cursor.getString(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
