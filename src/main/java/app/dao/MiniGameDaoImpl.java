/*
 * Implements the mini-game DAO on a RoomDatabase. The constructor builds an insert adapter that
 * writes all fifteen my_games columns and a delete adapter that matches rows by id; both writes
 * run inside a transaction. observeAll returns LiveData whose compute step runs on the database's
 * query executor, registers a table observer on its first run, and rebuilds the whole list
 * whenever my_games changes. The two tracker lists go through StringListConverter on every write
 * and read.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.StringListConverter;

import com.prinerel.model.h5game.MiniGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MiniGameDaoImpl implements MiniGameDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter insertionAdapter;
  private final EntityDeletionOrUpdateAdapter deletionAdapter;
  // A single converter instance serves both the insert binder and the row mapper in observeAll.
  private final StringListConverter converter = new StringListConverter();
  public MiniGameDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<MiniGame>(__db) {
      @Override
      public String createQuery() {
        // Bind positions 1 to 15 follow this column list, so adding or reordering a column means
        // changing bind() to match.
        return "INSERT OR REPLACE INTO `my_games`(`id`,`btnText`,`title`,`icon`,`image`,`desc`,`category`,`click_trackers`,`imp_trackers`,`online`,`source`,`jumpInfo`,`jumpType`,`batchId`,`lastPlayTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MiniGame value) {
        stmt.bindLong(1, value.getId());
        if (value.getBtnText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBtnText());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        if (value.getImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDesc());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCategory());
        }
        // Tracker lists are stored as one comma-joined string, so ["a","b"] becomes "a,b"; a null
        // list becomes SQL NULL.
        String _tmp = converter.listToString(value.getClick_trackers());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        String _tmp_1 = converter.listToString(value.getImp_trackers());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        // online and lastPlayTime go straight to bindLong with no null check, unlike the string
        // columns.
        stmt.bindLong(10, value.getOnline());
        if (value.getSource() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSource());
        }
        if (value.getJumpInfo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getJumpInfo());
        }
        if (value.getJumpType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getJumpType());
        }
        if (value.getBatchId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBatchId());
        }
        stmt.bindLong(15, value.getLastPlayTime());
      }
    };
    // Deletion binds only the id, so other fields of the passed game play no part in choosing the
    // row.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MiniGame>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `my_games` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MiniGame value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(final MiniGame game) {
    // The insert runs in a transaction that rolls back if it throws; OR REPLACE overwrites a row
    // that clashes on a unique key instead of failing.
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(game);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final MiniGame... game) {
    this.database.beginTransaction();
    try {
      // handleMultiple deletes each passed game inside this one transaction, so all the deletes
      // commit together or none do; an empty array commits nothing.
      this.deletionAdapter.handleMultiple(game);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<MiniGame>> observeAll() {
    final String _sql = "select * from my_games order by `lastPlayTime` desc";
    // The query is acquired once and reused by every recompute, so it is released only in finalize
    // below, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the query executor when the LiveData becomes active and
    // again after each invalidate.
    return new ComputableLiveData<List<MiniGame>>(database.getQueryExecutor()) {
      // Kept in a field because addWeakObserver holds the observer only weakly; without this
      // reference it could be collected and updates would stop.
      private InvalidationTracker.Observer observer;

      @Override
      public List<MiniGame> compute() {
        // The observer is registered lazily on the first compute, and only once, because later
        // computes find the field already set.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("my_games") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to my_games marks the data stale, so compute runs again and the
              // LiveData receives a fresh list.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        // Runs the ordered select; for example, lastPlayTime values 100, 300 and 200 come back as
        // 300, 200, 100.
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfBtnText = _cursor.getColumnIndexOrThrow("btnText");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
          final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfClickTrackers = _cursor.getColumnIndexOrThrow("click_trackers");
          final int _cursorIndexOfImpTrackers = _cursor.getColumnIndexOrThrow("imp_trackers");
          final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("online");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfJumpInfo = _cursor.getColumnIndexOrThrow("jumpInfo");
          final int _cursorIndexOfJumpType = _cursor.getColumnIndexOrThrow("jumpType");
          final int _cursorIndexOfBatchId = _cursor.getColumnIndexOrThrow("batchId");
          final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("lastPlayTime");
          // Each emission is a new list built from the whole table, not a change set against the
          // previous one.
          final List<MiniGame> _result = new ArrayList<MiniGame>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MiniGame _item;
            // Each row makes a fresh game through the no-argument constructor, and then every
            // column is copied in through its setter.
            _item = new MiniGame();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpBtnText;
            _tmpBtnText = _cursor.getString(_cursorIndexOfBtnText);
            _item.setBtnText(_tmpBtnText);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            _item.setImage(_tmpImage);
            final String _tmpDesc;
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            _item.setDesc(_tmpDesc);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            _item.setCategory(_tmpCategory);
            final List<String> _tmpClick_trackers;
            final String _tmp_0;
            _tmp_0 = _cursor.getString(_cursorIndexOfClickTrackers);
            // The converter turns NULL back into a null list and splits other values on commas, so
            // "a,b" gives ["a","b"].
            _tmpClick_trackers = converter.stringToList(_tmp_0);
            _item.setClick_trackers(_tmpClick_trackers);
            final List<String> _tmpImp_trackers;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfImpTrackers);
            _tmpImp_trackers = converter.stringToList(_tmp_1);
            _item.setImp_trackers(_tmpImp_trackers);
            final int _tmpOnline;
            _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
            _item.setOnline(_tmpOnline);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item.setSource(_tmpSource);
            final String _tmpJumpInfo;
            _tmpJumpInfo = _cursor.getString(_cursorIndexOfJumpInfo);
            _item.setJumpInfo(_tmpJumpInfo);
            final String _tmpJumpType;
            _tmpJumpType = _cursor.getString(_cursorIndexOfJumpType);
            _item.setJumpType(_tmpJumpType);
            final String _tmpBatchId;
            _tmpBatchId = _cursor.getString(_cursorIndexOfBatchId);
            _item.setBatchId(_tmpBatchId);
            final long _tmpLastPlayTime;
            _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
            _item.setLastPlayTime(_tmpLastPlayTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every compute, even if mapping throws; the statement stays
          // open for reuse.
          _cursor.close();
        }
      }

      // The pooled query goes back to Room only when this computable object is garbage collected,
      // because compute may run many times.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
