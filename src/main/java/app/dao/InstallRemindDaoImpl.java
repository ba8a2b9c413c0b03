/*
 * Implements the install-remind DAO on a RoomDatabase. The constructor builds a reusable insert
 * adapter and a shared delete statement once. Each write runs in a transaction that commits only
 * if the statement finishes. Reads bind arguments into a pooled query and map each cursor row to a
 * record. Booleans are stored as 0/1 integers, and every statement and cursor is released in a
 * finally block.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.install.remind.InstallRemindRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InstallRemindDaoImpl implements InstallRemindDao {
  private final RoomDatabase __db;

  // Reused for every insert; the column order in its query fixes bind positions 1 to 4 below.
  private final EntityInsertionAdapter __insertionAdapterOfInstallRemindRecord;

  // Shared delete statement; each acquire must be paired with a release so later calls can reuse
  // the compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackage;

  public InstallRemindDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInstallRemindRecord = new EntityInsertionAdapter<InstallRemindRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `install_remind`(`count_down`,`single_remind`,`s_last_remind`,`pkg`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InstallRemindRecord value) {
        // Booleans are written as 1 or 0, matching the != 0 test used when rows are read back.
        stmt.bindLong(1, (value.getCountDown() ? 1 : 0));
        stmt.bindLong(2, (value.getSingleRemind() ? 1 : 0));
        stmt.bindLong(3, value.getLastRemindTime());
        // bindString does not accept null, so a missing package name is bound as SQL NULL instead.
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
      }
    };
    this.__preparedStmtOfDeleteByPackage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from install_remind where pkg =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final InstallRemindRecord record) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInstallRemindRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPackage(final String packageName) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackage.acquire();
    __db.beginTransaction();
    try {
      // Binding NULL makes pkg = ? match no row, because NULL never compares equal in SQL.
      if (packageName == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, packageName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction inside finally, so the shared statement is returned
      // even when the delete throws.
      __preparedStmtOfDeleteByPackage.release(_stmt);
    }
  }

  @Override
  public List<InstallRemindRecord> findByPackages(List<String> packageList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from install_remind where pkg in (");
    // packageList must be non-null because size() is called on it directly; three packages give
    // "in (?,?,?)" and three bound arguments.
    final int _inputSize = packageList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite arguments are 1-based, so binding starts at 1 and follows the list's iteration order.
    int _argIndex = 1;
    for (String _item : packageList) {
      // A null entry binds NULL, which never matches in an IN test.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfCountDown = _cursor.getColumnIndexOrThrow("count_down");
      final int _cursorIndexOfSingleRemind = _cursor.getColumnIndexOrThrow("single_remind");
      final int _cursorIndexOfSLastRemind = _cursor.getColumnIndexOrThrow("s_last_remind");
      final int _cursorIndexOfPkg = _cursor.getColumnIndexOrThrow("pkg");
      // With no ORDER BY, rows come back in SQLite's order rather than packageList order, and
      // packages without a row are simply absent.
      final List<InstallRemindRecord> _result = new ArrayList<InstallRemindRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InstallRemindRecord _item_1;
        final String _tmpPkg;
        _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
        // The record is built from its package name, and the other columns are set afterwards; a
        // stored 0 reads back as false.
        _item_1 = new InstallRemindRecord(_tmpPkg);
        final boolean _tmpCountDown;
        _tmpCountDown = _cursor.getInt(_cursorIndexOfCountDown) != 0;
        _item_1.setCountDown(_tmpCountDown);
        final boolean _tmpSingleRemind;
        _tmpSingleRemind = _cursor.getInt(_cursorIndexOfSingleRemind) != 0;
        _item_1.setSingleRemind(_tmpSingleRemind);
        final long _tmpSLastRemind;
        _tmpSLastRemind = _cursor.getLong(_cursorIndexOfSLastRemind);
        _item_1.setLastRemindTime(_tmpSLastRemind);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public InstallRemindRecord findByPackage(String packageName) {
    final String _sql = "select * from install_remind where pkg=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCountDown = _cursor.getColumnIndexOrThrow("count_down");
      final int _cursorIndexOfSingleRemind = _cursor.getColumnIndexOrThrow("single_remind");
      final int _cursorIndexOfSLastRemind = _cursor.getColumnIndexOrThrow("s_last_remind");
      final int _cursorIndexOfPkg = _cursor.getColumnIndexOrThrow("pkg");
      final InstallRemindRecord _result;
      // Only the first row is read; when nothing matches, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpPkg;
        _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
        _result = new InstallRemindRecord(_tmpPkg);
        final boolean _tmpCountDown;
        _tmpCountDown = _cursor.getInt(_cursorIndexOfCountDown) != 0;
        _result.setCountDown(_tmpCountDown);
        final boolean _tmpSingleRemind;
        _tmpSingleRemind = _cursor.getInt(_cursorIndexOfSingleRemind) != 0;
        _result.setSingleRemind(_tmpSingleRemind);
        final long _tmpSLastRemind;
        _tmpSLastRemind = _cursor.getLong(_cursorIndexOfSLastRemind);
        _result.setLastRemindTime(_tmpSLastRemind);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
