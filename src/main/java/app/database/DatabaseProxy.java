/*
 * Routes table reads and writes either straight to the SQLite database from DatabaseHelper or
 * through the ContentResolver at a per-table content URI, choosing by ProcessState.isWorkerProcess
 * on each call. query, update, delete and insert swallow exceptions and report them as null or -1,
 * while queryStrict lets them reach the caller. The table URI is the config URI with the table
 * name appended, so the table name travels as its last path segment.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import app.message.helper.ProcessState;

public class DatabaseProxy {
    public ContentResolver resolver = null;
    public DatabaseHelper helper = null;

    public DatabaseProxy(Context context, DatabaseHelper helper) {
        this.resolver = context.getContentResolver();
        this.helper = helper;
    }

    /**
     * For example, buildTableUri("message") yields the config URI followed by one more segment,
     * "message".
     */
    public final Uri buildTableUri(String uriKey) {
        return helper.getConfig().getUri().buildUpon().appendPath(uriKey)
                .build();
    }

    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    public Cursor query(String tableName, String[] columns, String selection,
                         String[] selectionArgs, String sortOrder) {
        try {
            // The direct path skips the resolver; the other path needs a provider registered for
            // the config URI's authority.
            if (ProcessState.isWorkerProcess()) {
                SQLiteDatabase db = getReadableDb();
                return db.query(tableName, columns, selection, selectionArgs,
                        null, null, sortOrder);
            }else {
                return resolver.query(buildTableUri(tableName), columns, selection,
                        selectionArgs, sortOrder);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * groupBy and having must be empty, or a RuntimeException is thrown. Unlike query, other
     * errors propagate to the caller.
     */
    public Cursor queryStrict(String tableName, String[] columns,
                              String selection, String[] selectionArgs, String groupBy,
                              String having, String orderBy) {
        // not support group by and having now
        if (!TextUtils.isEmpty(groupBy) || !TextUtils.isEmpty(having)) {
            throw new RuntimeException("not support args");
        } else {
            // ContentResolver.query takes no group-by or having, matching the rejection of both
            // above.
            if (ProcessState.isWorkerProcess()) {
                SQLiteDatabase db = getReadableDb();
                return db.query(tableName, columns, selection, selectionArgs,
                        null, null, orderBy);
            }else {
                return resolver.query(buildTableUri(tableName), columns, selection,
                        selectionArgs, orderBy);
            }
        }
    }

    public int update(String tableName, ContentValues values, String where,
                       String[] whereArgs) {
        try {
            if (ProcessState.isWorkerProcess()) {
                return getWritableDb().update(tableName, values, where, whereArgs);
            } else {
                return this.resolver.update(buildTableUri(tableName), values,
                        where, whereArgs);
            }

        } catch (Exception e) {
            // -1 here is distinct from 0, which means the update ran but matched no rows.
            return -1;
        }
    }

    public int delete(String tableName, String selection,
                       String[] selectionArgs) {
        try {
            if (ProcessState.isWorkerProcess()) {
                return getWritableDb().delete(tableName, selection, selectionArgs);
            } else {
                return this.resolver.delete(buildTableUri(tableName), selection,
                        selectionArgs);
            }
        } catch (Exception e) {
            return -1;
        }

    }

    public long insert(String tableName, String nullColumnHack,
                        ContentValues values) {
        try {
            if (ProcessState.isWorkerProcess()) {
                // The direct path returns the new row ID, which for a table keyed by INTEGER
                // PRIMARY KEY is the _id value, or -1 when SQLite rejects the row.
                return getWritableDb().insert(tableName, null, values);
            } else {
                Uri uri = this.resolver.insert(buildTableUri(tableName), values);
                // The resolver path has no row ID to report, so any returned URI counts as success
                // and yields 1.
                if (uri != null) {
                    return 1;
                }
            }

            return -1;
        } catch (Exception e) {
            return -1;
        }
    }


}
