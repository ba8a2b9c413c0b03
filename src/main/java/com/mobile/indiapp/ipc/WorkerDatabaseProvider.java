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

    public int delete(Uri paramUri, String paramString, String[] paramArrayOfString) {
        LogUtils.logVerbose(logTag, "delete uri : " + paramUri);
        DatabaseHolder localDatabaseHolder = getDatabaseHolder(paramUri, true);
        String str = getTableName(paramUri);
        if (localDatabaseHolder != null && localDatabaseHolder.database != null) {
            int i = localDatabaseHolder.database.delete(str, paramString, paramArrayOfString);
            if ((i > 0) && (localDatabaseHolder.notifyOnChange)) {
                getResolver().notifyChange(paramUri, null);
            }
            return i;
        }
        return -1;
    }

    public String getType(Uri paramUri) {
        return null;
    }

    public Uri insert(Uri paramUri, ContentValues paramContentValues) {
        LogUtils.logVerbose(logTag, "insert uri : " + paramUri);
        DatabaseHolder localDatabaseHolder = getDatabaseHolder(paramUri, true);
        String str = getTableName(paramUri);
        if (localDatabaseHolder != null && localDatabaseHolder.database != null && localDatabaseHolder.database.insert(str, null, paramContentValues) > 0L) {
            if (localDatabaseHolder.notifyOnChange) {
                getResolver().notifyChange(paramUri, null);
            }
            return paramUri;
        }
        return null;
    }

    public boolean onCreate() {
        LogUtils.logVerbose(logTag, "onCreate");
        ProcessState.markAsWorker();
        return true;
    }

    public Cursor query(Uri paramUri, String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2) {
        LogUtils.logVerbose(logTag, "query uri : " + paramUri);
        DatabaseHolder localDatabaseHolder = getDatabaseHolder(paramUri, false);
        String str = getTableName(paramUri);
        if (localDatabaseHolder != null && localDatabaseHolder.database != null) {
            return localDatabaseHolder.database.query(str, paramArrayOfString1, paramString1, paramArrayOfString2, null, null, paramString2);
        }
        return null;
    }

    public int update(Uri paramUri, ContentValues paramContentValues, String paramString, String[] paramArrayOfString) {
        LogUtils.logVerbose(logTag, "update uri : " + paramUri);
        DatabaseHolder localDatabaseHolder = getDatabaseHolder(paramUri, true);
        String str = getTableName(paramUri);
        if (localDatabaseHolder != null && localDatabaseHolder.database != null) {
            int i = localDatabaseHolder.database.update(str, paramContentValues, paramString, paramArrayOfString);
            if ((i > 0) && (localDatabaseHolder.notifyOnChange)) {
                getResolver().notifyChange(paramUri, null);
            }
            return i;
        }
        return -1;
    }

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

    public static class DatabaseHolder {
        public boolean notifyOnChange;
        public SQLiteDatabase database;

        public DatabaseHolder(SQLiteDatabase paramSQLiteDatabase, boolean paramBoolean) {
            this.notifyOnChange = paramBoolean;
            this.database = paramSQLiteDatabase;
        }
    }
}
