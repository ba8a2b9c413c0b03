/*
 * Turns OwnAdBean objects into bound SQL statements, and cursor rows back into beans. The
 * constructor builds the statement adapters once over the shared RoomDatabase. Each write method
 * runs its adapter inside a transaction that commits only if every bean succeeds, so one failing
 * bean rolls back the whole batch. getAll reads through a pooled query object and releases it
 * together with its cursor. Column names and parameter positions must stay in step across the
 * insert SQL, the update SQL, both binders and getAll.
 */
package app.alvalix.cache;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mobile.indiapp.biz.ownad.OwnAdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AlvaLixDao against own_ads_cache: insert replaces rows by id, both update overloads
 * share one prepared UPDATE, and getAll maps each row to a new OwnAdBean.
 */
public final class AlvaLixDaoImpl implements AlvaLixDao {
    /**
     * Database that every statement and transaction runs on; insert, both updates and getAll
     * bracket their work with its transaction or query calls.
     */
    public final RoomDatabase __db;

    /**
     * Binds a bean into the UPDATE by id; both update overloads use it and return its count of
     * changed rows.
     */
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfAlvaLixBean;

    /**
     * Binds a bean into the INSERT OR REPLACE; insert passes the whole vararg array to it.
     */
    public final EntityInsertionAdapter<OwnAdBean> __insertionAdapterOfAlvaLixBean;

    /**
     * Each adapter is created once here and kept for the DAO's lifetime, so Room can compile its
     * statement once and reuse it on later calls instead of preparing the SQL for every bean.
     */
    public AlvaLixDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAlvaLixBean = new EntityInsertionAdapter<OwnAdBean>(__db) {
            @Override
            public String createQuery() {
                // The 18 placeholders follow this column list in order, and bind must use the same
                // positions: for example, id is the 4th column, so it binds at index 4.
                return "INSERT OR REPLACE INTO `own_ads_cache`(`picture`,`publishId`,`newVersionContent`,`id`,`detail`,`beginTime`,`endTime`,`bannerType`,`updateTime`,`title`,`type`,`cardPosition`,`appIconUrl`,`businessType`,`invalidLimit`,`packageName`,`showedTimes`,`isFilterApp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OwnAdBean value) {
                // bindString is never given null here: each nullable String field is checked and
                // written as SQL NULL instead, so a bean with no picture still inserts.
                if (value.picture == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.picture);
                }
                if (value.publishId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.publishId);
                }
                if (value.newVersionContent == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.newVersionContent);
                }
                // Numeric fields are bound with bindLong and no null check; getAll reads them back
                // with getInt or getLong.
                stmt.bindLong(4, value.id);
                if (value.detail == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.detail);
                }
                stmt.bindLong(6, value.beginTime);
                stmt.bindLong(7, value.endTime);
                stmt.bindLong(8, value.bannerType);
                stmt.bindLong(9, value.updateTime);
                if (value.title == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.title);
                }
                if (value.type == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.type);
                }
                if (value.cardPosition == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.cardPosition);
                }
                if (value.appIconUrl == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.appIconUrl);
                }
                stmt.bindLong(14, value.businessType);
                stmt.bindLong(15, value.invalidLimit);
                if (value.packageName == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.packageName);
                }
                stmt.bindLong(17, value.showedTimes);
                stmt.bindLong(18, value.isFilterApp);
            }
        };
        new EntityDeletionOrUpdateAdapter<OwnAdBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `own_ads_cache` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OwnAdBean value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfAlvaLixBean = new EntityDeletionOrUpdateAdapter<OwnAdBean>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure stop the statement and throw, which leaves
                // the surrounding transaction unsuccessful, so endTransaction discards the earlier
                // rows of the same batch.
                return "UPDATE OR ABORT `own_ads_cache` SET `picture` = ?,`publishId` = ?,`newVersionContent` = ?,`id` = ?,`detail` = ?,`beginTime` = ?,`endTime` = ?,`bannerType` = ?,`updateTime` = ?,`title` = ?,`type` = ?,`cardPosition` = ?,`appIconUrl` = ?,`businessType` = ?,`invalidLimit` = ?,`packageName` = ?,`showedTimes` = ?,`isFilterApp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OwnAdBean value) {
                // Positions 1 to 18 mirror the insert binder exactly, so a column added to one
                // binder must be added to the other at the same index.
                if (value.picture == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.picture);
                }
                if (value.publishId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.publishId);
                }
                if (value.newVersionContent == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.newVersionContent);
                }
                stmt.bindLong(4, value.id);
                if (value.detail == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.detail);
                }
                stmt.bindLong(6, value.beginTime);
                stmt.bindLong(7, value.endTime);
                stmt.bindLong(8, value.bannerType);
                stmt.bindLong(9, value.updateTime);
                if (value.title == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.title);
                }
                if (value.type == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.type);
                }
                if (value.cardPosition == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.cardPosition);
                }
                if (value.appIconUrl == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.appIconUrl);
                }
                stmt.bindLong(14, value.businessType);
                stmt.bindLong(15, value.invalidLimit);
                if (value.packageName == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.packageName);
                }
                stmt.bindLong(17, value.showedTimes);
                stmt.bindLong(18, value.isFilterApp);
                // Index 19 is the WHERE id. Because id is also rewritten at index 4, a bean
                // selects and rewrites its own row. A bean whose id is not in the table changes
                // nothing and adds 0 to the count.
                stmt.bindLong(19, value.id);
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM own_ads_cache WHERE id = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM own_ads_cache WHERE endTime < ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM own_ads_cache";
            }
        };
    }

    /**
     * New ads and newer versions of stored ones are written in one transaction, replacing by id.
     */
    @Override
    public void insert(final OwnAdBean... data) {
        // The transaction starts before any write so all beans land together; if the adapter
        // throws, setTransactionSuccessful is skipped and endTransaction in finally rolls every
        // bean back.
        this.__db.beginTransaction();
        try {
            // A call with no arguments reaches here with a zero-length array, so nothing is
            // written and the empty transaction still commits.
            this.__insertionAdapterOfAlvaLixBean.insert(data);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(final OwnAdBean... data) {
        this.__db.beginTransaction();
        try {
            // handleMultiple sums the rows changed per bean: updating three beans, two of whose
            // ids exist in the table, returns 2.
            final int _total = this.__updateAdapterOfAlvaLixBean.handleMultiple(data);
            this.__db.setTransactionSuccessful();
            // The count is returned only after the transaction is marked successful, and finally
            // still ends the transaction before the caller sees the value.
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(final OwnAdBean data) {
        this.__db.beginTransaction();
        try {
            // Starting from 0 and adding handle's result gives the number of rows whose id matches
            // this bean, which is 0 when none does.
            int _total =  0;
            _total += this.__updateAdapterOfAlvaLixBean.handle(data);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<OwnAdBean> getAll() {
        // This SQL must match the @Query on AlvaLixDao.getAll.
        final String _sql = "select * FROM own_ads_cache";
        // The query is acquired with 0 bind arguments because it has no placeholders; the object
        // comes from a pool and must be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop, so the table's column
            // order does not matter; a missing column makes getColumnIndexOrThrow throw before any
            // row is read.
            final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
            final int _cursorIndexOfPublishId = _cursor.getColumnIndexOrThrow("publishId");
            final int _cursorIndexOfNewVersionContent = _cursor.getColumnIndexOrThrow("newVersionContent");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
            final int _cursorIndexOfBeginTime = _cursor.getColumnIndexOrThrow("beginTime");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final int _cursorIndexOfBannerType = _cursor.getColumnIndexOrThrow("bannerType");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCardPosition = _cursor.getColumnIndexOrThrow("cardPosition");
            final int _cursorIndexOfAppIconUrl = _cursor.getColumnIndexOrThrow("appIconUrl");
            final int _cursorIndexOfBusinessType = _cursor.getColumnIndexOrThrow("businessType");
            final int _cursorIndexOfInvalidLimit = _cursor.getColumnIndexOrThrow("invalidLimit");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
            final int _cursorIndexOfShowedTimes = _cursor.getColumnIndexOrThrow("showedTimes");
            final int _cursorIndexOfIsFilterApp = _cursor.getColumnIndexOrThrow("isFilterApp");
            // The list is sized from the row count; an empty table yields an empty list, never
            // null.
            final List<OwnAdBean> _result = new ArrayList<OwnAdBean>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final OwnAdBean _item;
                // Each row gets its own new bean, so the returned objects share no state with each
                // other.
                _item = new OwnAdBean();
                _item.picture = _cursor.getString(_cursorIndexOfPicture);
                _item.publishId = _cursor.getString(_cursorIndexOfPublishId);
                _item.newVersionContent = _cursor.getString(_cursorIndexOfNewVersionContent);
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.detail = _cursor.getString(_cursorIndexOfDetail);
                _item.beginTime = _cursor.getLong(_cursorIndexOfBeginTime);
                _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.bannerType = _cursor.getInt(_cursorIndexOfBannerType);
                _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.cardPosition = _cursor.getString(_cursorIndexOfCardPosition);
                _item.appIconUrl = _cursor.getString(_cursorIndexOfAppIconUrl);
                _item.businessType = _cursor.getInt(_cursorIndexOfBusinessType);
                _item.invalidLimit = _cursor.getInt(_cursorIndexOfInvalidLimit);
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.showedTimes = _cursor.getInt(_cursorIndexOfShowedTimes);
                _item.isFilterApp = _cursor.getInt(_cursorIndexOfIsFilterApp);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released in finally, so both are freed even
            // when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
