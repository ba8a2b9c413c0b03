/*
 * Gives other processes access to SQLite tables through content URIs whose first path segment is
 * "message" and whose last segment names the table. Each CRUD method gets a DatabaseHolder for the
 * exact URI and then runs the SQLite call on that table. Holders are cached per URI in a map
 * guarded by synchronizing on it. A URI with any other first segment gets a null holder, so the
 * call returns -1 or null. Every holder made here has notifyOnChange set to false, so none of the
 * notifyChange branches fire.
 */
package com.mobile.indiapp.ipc;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.util2.LogUtils;
import app.database.DatabaseProxy;
import app.database.MessageDao;
import app.message.helper.ProcessState;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkerDatabaseProvider extends ContentProvider {
    public static final String logTag = WorkerDatabaseProvider.class.getSimpleName();
    public Map<Uri, DatabaseHolder> databaseHolders = new HashMap();

    public static ContentResolver getResolver() {
        return NineAppsApplication.getAppContext().getContentResolver();
    }

    /**
     * Returns the number of rows deleted, or -1 when no database is found for the URI.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.logVerbose(logTag, "delete uri : " + uri);
        DatabaseHolder holder = getDatabaseHolder(uri, true);
        String tableName = getTableName(uri);
        if (holder != null && holder.database != null) {
            int count = holder.database.delete(tableName, selection, selectionArgs);
            if ((count > 0) && (holder.notifyOnChange)) {
                getResolver().notifyChange(uri, null);
            }
            return count;
        }
        return -1;
    }

    /**
     * No MIME type is declared for any URI.
     */
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the request URI itself when SQLite gives a positive row id. A failed insert (row id
     * -1) or a missing holder returns null.
     */
    public Uri insert(Uri uri, ContentValues values) {
        LogUtils.logVerbose(logTag, "insert uri : " + uri);
        DatabaseHolder holder = getDatabaseHolder(uri, true);
        String tableName = getTableName(uri);
        if (holder != null && holder.database != null && holder.database.insert(tableName, null, values) > 0L) {
            if (holder.notifyOnChange) {
                getResolver().notifyChange(uri, null);
            }
            return uri;
        }
        return null;
    }

    public boolean onCreate() {
        LogUtils.logVerbose(logTag, "onCreate");
        // Records that this process hosts the provider; the preference provider does the same.
        ProcessState.markAsWorker();
        return true;
    }

    /**
     * Uses a readable handle if the URI is not cached yet, and passes no grouping or having
     * clause.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtils.logVerbose(logTag, "query uri : " + uri);
        DatabaseHolder holder = getDatabaseHolder(uri, false);
        String tableName = getTableName(uri);
        if (holder != null && holder.database != null) {
            return holder.database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    /**
     * Same contract as delete: the count of rows changed, or -1 without a holder.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.logVerbose(logTag, "update uri : " + uri);
        DatabaseHolder holder = getDatabaseHolder(uri, true);
        String tableName = getTableName(uri);
        if (holder != null && holder.database != null) {
            int count = holder.database.update(tableName, values, selection, selectionArgs);
            if ((count > 0) && (holder.notifyOnChange)) {
                getResolver().notifyChange(uri, null);
            }
            return count;
        }
        return -1;
    }

    /**
     * The first call for a URI decides whether a writable or a readable handle is cached, and
     * later calls reuse that holder whatever write says. A URI with fewer than two path segments
     * throws, and a non-"message" URI is not cached, so it is looked up again on every call.
     */
    public final DatabaseHolder getDatabaseHolder(Uri uri, boolean write) {
        DatabaseHolder holder = null;
        synchronized (this.databaseHolders) {
            if (this.databaseHolders.containsKey(uri)) {
                holder = this.databaseHolders.get(uri);
            } else {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() < 2) {
                    throw new RuntimeException("uri error!");
                }
                if ("message".equals(pathSegments.get(0))) {
                    DatabaseProxy proxy = MessageDao.getInstance(getContext()).getProxy();
                    SQLiteDatabase database = null;
                    if (write) {
                        database = proxy.getWritableDb();
                    } else {
                        database = proxy.getReadableDb();
                    }
                    holder = new DatabaseHolder(database, false);
                    this.databaseHolders.put(uri, holder);
                }
            }
        }
        return holder;
    }

    public final String getTableName(Uri uri) {
        return uri.getLastPathSegment();
    }

    /**
     * Pairs a database handle with the flag that decides whether successful writes notify
     * observers of the URI.
     */
    public static class DatabaseHolder {
        public boolean notifyOnChange;
        public SQLiteDatabase database;

        public DatabaseHolder(SQLiteDatabase database, boolean notifyOnChange) {
            this.notifyOnChange = notifyOnChange;
            this.database = database;
        }
    }
}
