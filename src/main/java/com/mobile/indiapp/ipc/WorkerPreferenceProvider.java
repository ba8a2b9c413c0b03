package com.mobile.indiapp.ipc;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.util2.LogUtils;
import ipc.WorkerPreferences;
import app.message.helper.ProcessState;

import com.mobile.indiapp.common.NineAppsApplication;

public class WorkerPreferenceProvider extends ContentProvider
{
    public static final Uri prefUri = Uri.parse("content://com.gamefun.apk2v.provider.preference");
    public static final int prefixLength = prefUri.toString().length() + 1;
    public static Object[] lock = new Object[0];
    public static boolean initialized = false;

    public static void initProviderClient()
    {
        synchronized (lock)
        {
            if (initialized)
                return;
            initialized = true;
            if ((Build.VERSION.SDK_INT >= 16) && (Build.VERSION.SDK_INT <= 18))
                try
                {
                    getResolver().acquireContentProviderClient(prefUri);
                }
                catch (Throwable localThrowable)
                {
                    localThrowable.printStackTrace();
                }
        }
    }

    public static ContentResolver getResolver()
    {
        return NineAppsApplication.getAppContext().getContentResolver();
    }

    public static long getLong(String key, long defValue)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", Integer.valueOf(3));
        localContentValues.put("key", key);
        localContentValues.put("value", Long.valueOf(defValue));
        Uri localUri = insertUri(prefUri, localContentValues);
        if (localUri == null)
            return defValue;
        return Long.valueOf(localUri.toString().substring(prefixLength)).longValue();
    }

    public static boolean getBoolean(String key, boolean defValue)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", Integer.valueOf(1));
        localContentValues.put("key", key);
        localContentValues.put("value", Boolean.valueOf(defValue));
        Uri localUri = insertUri(prefUri, localContentValues);
        if (localUri == null)
            return defValue;
        return Boolean.valueOf(localUri.toString().substring(prefixLength)).booleanValue();
    }

    public static int getInt(String key, int defValue)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", Integer.valueOf(2));
        localContentValues.put("key", key);
        localContentValues.put("value", Integer.valueOf(defValue));
        Uri localUri = insertUri(prefUri, localContentValues);
        if (localUri == null)
            return defValue;
        return Integer.valueOf(localUri.toString().substring(prefixLength)).intValue();
    }

    public static String getString(String key, String defValue)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", Integer.valueOf(4));
        localContentValues.put("key", key);
        localContentValues.put("value", defValue);
        Uri localUri = insertUri(prefUri, localContentValues);
        if (localUri == null)
            return defValue;
        return localUri.toString().substring(prefixLength);
    }

    public static Uri insertUri(Uri uri, ContentValues values)
    {
        initProviderClient();
        try
        {
            Uri localUri = getResolver().insert(uri, values);
            return localUri;
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
            localIllegalArgumentException.printStackTrace();
        }
        return null;
    }

    public static void putBoolean(String key, boolean value)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", Integer.valueOf(1));
        localContentValues.put("key", key);
        localContentValues.put("value", Boolean.valueOf(value));
        updateUri(prefUri, localContentValues, null, null);
    }

    public static void putInt(String key, int value)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", Integer.valueOf(2));
        localContentValues.put("key", key);
        localContentValues.put("value", Integer.valueOf(value));
        updateUri(prefUri, localContentValues, null, null);
    }

    public static void putLong(String key, long value)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", Integer.valueOf(3));
        localContentValues.put("key", key);
        localContentValues.put("value", Long.valueOf(value));
        updateUri(prefUri, localContentValues, null, null);
    }

    public static void putString(String key, String value)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", Integer.valueOf(4));
        localContentValues.put("key", key);
        localContentValues.put("value", value);
        updateUri(prefUri, localContentValues, null, null);
    }

    public static int updateUri(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        initProviderClient();
        try
        {
            int i = getResolver().update(uri, values, selection, selectionArgs);
            return i;
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
            localIllegalArgumentException.printStackTrace();
        }
        return -1;
    }

    public int delete(Uri paramUri, String paramString, String[] paramArrayOfString)
    {
        return 0;
    }

    public String getType(Uri paramUri)
    {
        return null;
    }

    public Uri insert(Uri paramUri, ContentValues values)
    {
        if (values == null)
            return null;
        LogUtils.logVerbose("Read - " + values.toString());
        ProcessState.checkWorkerProcess();
        StringBuilder localStringBuilder = new StringBuilder();
        int i = values.getAsInteger("type").intValue();
        if (i == 1)
            localStringBuilder.append(WorkerPreferences.getInstance().getBoolean(values.getAsString("key"), values.getAsBoolean("value").booleanValue()));
        else if (i == 4)
            localStringBuilder.append(WorkerPreferences.getInstance().getString(values.getAsString("key"), values.getAsString("value")));
        else if (i == 2)
            localStringBuilder.append(WorkerPreferences.getInstance().getInt(values.getAsString("key"), values.getAsInteger("value").intValue()));
        else if (i == 3)
            localStringBuilder.append(WorkerPreferences.getInstance().getLong(values.getAsString("key"), values.getAsLong("value").longValue()));
        return Uri.parse(prefUri.toString() + "/" + localStringBuilder.toString());
    }

    public boolean onCreate()
    {
        ProcessState.markAsWorker();
        return true;
    }

    public Cursor query(Uri paramUri, String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2)
    {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if (values == null)
            return 0;
        LogUtils.logVerbose("Write - " + values.toString());
        ProcessState.checkWorkerProcess();
        int i = values.getAsInteger("type").intValue();
        if (i == 1)
            WorkerPreferences.getInstance().putBoolean(values.getAsString("key"), values.getAsBoolean("value").booleanValue());
        else if (i == 4)
            WorkerPreferences.getInstance().putString(values.getAsString("key"), values.getAsString("value"));
        else if (i == 2)
            WorkerPreferences.getInstance().putInt(values.getAsString("key"), values.getAsInteger("value").intValue());
        else if (i == 3)
            WorkerPreferences.getInstance().putLong(values.getAsString("key"), values.getAsLong("value").longValue());
        return 1;
    }
}
