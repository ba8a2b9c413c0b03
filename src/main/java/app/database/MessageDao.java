/*
 * Stores message records in the table "message", one row per _id, and converts between rows and
 * MessageModel objects. Every data query and write goes through the DatabaseProxy from BaseDao,
 * and the public data methods are synchronized on the DAO object. save is an upsert that writes
 * only when the incoming update_time is newer, while the update methods each change one column for
 * a given _id. The class also acts as the table's migration: DatabaseHelper builds it through its
 * Context constructor to create the table and to drop and recreate it on version upgrades.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mobile.indiapp.message.bean.MessageModel;

import app.message.helper.MessageParser;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDao extends BaseDao<MessageModel> {
    public static MessageDao instance = null;

    /**
     * Every construction, including the reflective one in DatabaseHelper, replaces the shared
     * instance that getInstance returns.
     */
    public MessageDao(Context context) {
        super(context);
        instance = this;
    }

    public static MessageDao getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageDao.class) {
                if (instance == null) {
                    instance = new MessageDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the proxy yields no cursor or mapping throws, and an empty list when the
     * table has no rows; the cursor is closed in every case.
     */
    public synchronized List<MessageModel> queryAll() {
        List<MessageModel> mdlList = null;

        Cursor cursor = null;
        try {
            cursor = getProxy().query("message", null, null,
                    null, null);
            if (cursor != null) {
                mdlList = toList(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mdlList;
    }

    public synchronized List<MessageModel> queryByPosition(int position) {
        List<MessageModel> mdlList = null;

        Cursor cursor = null;
        try {
            // Only rows for this position whose end_time is still in the future match, newest
            // update_time first; e.g. position 2 at now=1000 matches a row with end_time 1500 but
            // not one with 900.
            String selection = "position=? AND end_time>? ";
            String[] selectionArgs = new String[2];
            selectionArgs[0] = String.valueOf(position);
            selectionArgs[1] = String.valueOf(System.currentTimeMillis());
            // queryStrict throws instead of returning null, so errors land in the catch below and
            // the method returns null.
            cursor = getProxy().queryStrict("message",
                    null, selection, selectionArgs, null, null, "update_time DESC");
            if (cursor != null) {
                mdlList = toList(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mdlList;
    }

    public synchronized MessageModel queryById(int id) {
        MessageModel mdl = null;
        Cursor cursor = null;
        try {
            String selection = "_id=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(id);
            cursor = getProxy().queryStrict("message",
                    null, selection, selectionArgs, null, null, null);
            // From the initial before-first position, moveToNext lands on the first row; with _id
            // as primary key there is at most one.
            if (cursor != null && cursor.moveToNext()) {
                mdl = mapRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mdl;
    }

    /**
     * Upsert keyed by _id. The return value is rows updated, or the insert result from insert
     * (row ID on the direct path, 1 through the resolver), or -1 when nothing was written.
     */
    public synchronized int save(MessageModel mdl) {
        if (mdl == null) {
            return -1;
        }
        int id = -1;
        try {
            // An insert with an existing _id would violate the primary key, so the stored row is
            // looked up first to choose update or insert.
            MessageModel model = queryById(mdl.getId());
            if (model != null) {
                // Stale or equal data is skipped: with stored update_time 100, an incoming 100
                // leaves the row and returns -1, while 150 rewrites it.
                if (model.getUpdateTime() < mdl.getUpdateTime()) {
                    String selection = "_id=?";
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = String.valueOf(mdl.getId());
                    // All columns are written, so the show times and fail code in the row are
                    // replaced by the incoming model's values.
                    ContentValues values = toContentValues(mdl);
                    id = getProxy().update(
                            "message", values, selection,
                            selectionArgs);
                }
            } else {
                ContentValues values = toContentValues(mdl);
                // Through the resolver this yields 1; on the direct path the row ID, which equals
                // the model's _id because _id is written explicitly.
                id = (int) getProxy().insert("message",
                        null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public synchronized int updateNotifyShowTime(int id, long lastShowTime) {
        try {
            // The update methods return the proxy's count of rows changed, 0 when no row has this
            // _id, or -1 on failure.
            String selection = "_id=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(id);
            ContentValues values = new ContentValues();
            values.put("notify_showed_time", lastShowTime);
            return getProxy().update("message", values,
                    selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public synchronized int updateSplashShowTime(int id, long lastShowTime) {
        try {
            String selection = "_id=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(id);
            ContentValues values = new ContentValues();
            values.put("splash_showed_time", lastShowTime);
            return getProxy().update("message", values,
                    selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public synchronized int updateFailCode(int id, int failCode) {
        try {
            String selection = "_id=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(id);
            ContentValues values = new ContentValues();
            // The code is put as its decimal string; SQLite's INTEGER column affinity stores such
            // text as an integer.
            values.put("fail_code", String.valueOf(failCode));
            return getProxy().update("message", values,
                    selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public synchronized int updateLockShowTime(int id, long lastShowTime) {
        try {
            String selection = "_id=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(id);
            ContentValues values = new ContentValues();
            values.put("lock_showed_time", lastShowTime);
            return getProxy().update("message", values,
                    selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public synchronized int deleteById(int id) {
        try {
            // Returns rows removed, 0 when the id is unknown, or -1 on failure.
            String selection = "_id=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(id);
            return getProxy().delete("message", selection,
                    selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public MessageModel mapRow(Cursor cursor) {
        // Columns are read by name, so a missing column yields 0 or "" rather than an error.
        if (cursor == null) {
            return null;
        }
        MessageModel mdl = new MessageModel();
        mdl.setId(getInt(cursor, "_id"));
        mdl.setType(getInt(cursor, "type"));
        mdl.setChannel(getInt(cursor, "channel"));
        mdl.setStartTime(getLong(cursor, "start_time"));
        mdl.setEndTime(getLong(cursor, "end_time"));
        mdl.setUpdateTime(getLong(cursor, "update_time"));
        mdl.setStartHour(getString(cursor, "start_hour"));
        mdl.setEndHour(getString(cursor, "end_hour"));
        mdl.setFrequency(getInt(cursor, "frequency"));
        mdl.setPosition(getInt(cursor, "position"));
        mdl.setNotifyShowTime(getLong(cursor, "notify_showed_time"));
        mdl.setLockShowTime(getLong(cursor, "lock_showed_time"));
        mdl.setSplashShowTime(getLong(cursor, "splash_showed_time"));
        mdl.setFailCode(getInt(cursor, "fail_code"));
        String extraData = getString(cursor, "extra_data");
        // Empty or absent extra_data leaves both extra fields unset; malformed JSON keeps the raw
        // string in extraData but leaves extraMap unset.
        if (!TextUtils.isEmpty(extraData)) {
            mdl.setExtraData(extraData);
            try {
                JSONObject extraJson = new JSONObject(extraData);
                Map<String, String> extMap = MessageParser.parseExtraMap(extraJson);
                mdl.setExtraMap(extMap);
            } catch (JSONException ignore) {

            }
        }
        return mdl;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        createMessageTable(db);

    }

    public final void createMessageTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // IF NOT EXISTS lets createTable run against a database that already has the table without
        // error.
        sql.append("CREATE TABLE IF NOT EXISTS message").append("(");
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so the explicit ids from toContentValues
        // become the row IDs.
        sql.append("_id INTEGER PRIMARY KEY,");
        sql.append("type INTEGER,");
        sql.append("channel INTEGER,");
        sql.append("start_time INTEGER,");
        sql.append("end_time INTEGER,");
        sql.append("update_time INTEGER,");
        sql.append("extra_data TEXT,");
        sql.append("start_hour TEXT,");
        sql.append("end_hour TEXT,");
        sql.append("frequency INTEGER,");
        sql.append("position INTEGER,");
        sql.append("notify_showed_time INTEGER,");
        sql.append("lock_showed_time INTEGER,");
        sql.append("splash_showed_time INTEGER,");
        sql.append("fail_code INTEGER");
        sql.append(")");
        db.execSQL(sql.toString());

    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards all stored messages; the table comes back empty with the current
        // columns.
        dropMessageTable(db);
        createMessageTable(db);
    }

    public final void dropMessageTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS message");
    }

    public static ContentValues toContentValues(MessageModel mdl) {
        ContentValues values = new ContentValues();
        // _id comes from the model, not from SQLite, which keeps save's lookup by getId consistent
        // with the inserted row.
        values.put("_id", mdl.getId());
        values.put("type", mdl.getType());
        values.put("channel", mdl.getChannel());
        values.put("start_time", mdl.getStartTime());
        values.put("end_time", mdl.getEndTime());
        values.put("update_time", mdl.getUpdateTime());
        values.put("extra_data", mdl.getExtraData());
        values.put("start_hour", mdl.getStartHour());
        values.put("end_hour", mdl.getEndHour());
        values.put("frequency", mdl.getFrequency());
        values.put("position", mdl.getPosition());
        values.put("fail_code", mdl.getFailCode());
        values.put("notify_showed_time", mdl.getNotifyShowTime());
        values.put("lock_showed_time", mdl.getLockShowTime());
        values.put("splash_showed_time", mdl.getSplashShowTime());
        return values;
    }
}
