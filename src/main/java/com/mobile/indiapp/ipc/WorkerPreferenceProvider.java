/*
 * Runs preference reads and writes in the process that hosts this provider. The static getters put
 * a type code (1 boolean, 2 int, 3 long, 4 string), a key and a default into ContentValues and
 * call insert. The provider's insert reads WorkerPreferences and returns prefUri with the value
 * appended after a "/". The caller removes the first prefixLength characters and parses the rest.
 * The setters go through update the same way, and initProviderClient runs once per process before
 * the first resolver call.
 */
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
    /**
     * The length of prefUri's text plus one for the "/" that insert puts before the value.
     */
    public static final int prefixLength = prefUri.toString().length() + 1;
    /**
     * An empty array used only as the monitor for initProviderClient.
     */
    public static Object[] lock = new Object[0];
    /**
     * Guarded by lock; once true, later calls return straight away.
     */
    public static boolean initialized = false;

    /**
     * The flag is set before the acquire, so a failing acquire is only printed and never retried.
     * A client is acquired only on API levels 16 to 18.
     */
    public static void initProviderClient()
    {
        synchronized (lock)
        {
            if (initialized)
                return;
            initialized = true;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2))
                try
                {
                    getResolver().acquireContentProviderClient(prefUri);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
        }
    }

    public static ContentResolver getResolver()
    {
        return NineAppsApplication.getAppContext().getContentResolver();
    }

    /**
     * A stored value of 42 comes back as prefUri + "/42", and the substring yields "42". A
     * resolver failure returns the default, and a non-numeric tail throws NumberFormatException.
     */
    public static long getLong(String key, long defValue)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(3));
        values.put("key", key);
        values.put("value", Long.valueOf(defValue));
        Uri uri = insertUri(prefUri, values);
        if (uri == null)
            return defValue;
        return Long.valueOf(uri.toString().substring(prefixLength)).longValue();
    }

    /**
     * Boolean.valueOf yields true only for the text "true" (ignoring case); anything else gives
     * false.
     */
    public static boolean getBoolean(String key, boolean defValue)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(1));
        values.put("key", key);
        values.put("value", Boolean.valueOf(defValue));
        Uri uri = insertUri(prefUri, values);
        if (uri == null)
            return defValue;
        return Boolean.valueOf(uri.toString().substring(prefixLength)).booleanValue();
    }

    public static int getInt(String key, int defValue)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(2));
        values.put("key", key);
        values.put("value", Integer.valueOf(defValue));
        Uri uri = insertUri(prefUri, values);
        if (uri == null)
            return defValue;
        return Integer.valueOf(uri.toString().substring(prefixLength)).intValue();
    }

    /**
     * Returns the text after the separator. If the stored lookup yields null, StringBuilder
     * appends "null", and that four-letter text is what is returned.
     */
    public static String getString(String key, String defValue)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(4));
        values.put("key", key);
        values.put("value", defValue);
        Uri uri = insertUri(prefUri, values);
        if (uri == null)
            return defValue;
        return uri.toString().substring(prefixLength);
    }

    /**
     * Only IllegalArgumentException is caught and turned into null; other exceptions from the
     * resolver or provider reach the caller.
     */
    public static Uri insertUri(Uri uri, ContentValues values)
    {
        initProviderClient();
        try
        {
            Uri result = getResolver().insert(uri, values);
            return result;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The setters ignore updateUri's result, so a failed write is only printed.
     */
    public static void putBoolean(String key, boolean value)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(1));
        values.put("key", key);
        values.put("value", Boolean.valueOf(value));
        updateUri(prefUri, values, null, null);
    }

    public static void putInt(String key, int value)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(2));
        values.put("key", key);
        values.put("value", Integer.valueOf(value));
        updateUri(prefUri, values, null, null);
    }

    public static void putLong(String key, long value)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(3));
        values.put("key", key);
        values.put("value", Long.valueOf(value));
        updateUri(prefUri, values, null, null);
    }

    public static void putString(String key, String value)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(4));
        values.put("key", key);
        values.put("value", value);
        updateUri(prefUri, values, null, null);
    }

    /**
     * Returns the provider's count (always 1 from this provider once values are present) or -1
     * when the resolver throws IllegalArgumentException.
     */
    public static int updateUri(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        initProviderClient();
        try
        {
            int count = getResolver().update(uri, values, selection, selectionArgs);
            return count;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Delete and query do nothing here; values are reached only through insert and update.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    public String getType(Uri uri)
    {
        return null;
    }

    /**
     * Insert serves as a read. Null values return null, so the getter falls back to its default. A
     * missing "type" throws on intValue(). An unknown type leaves the builder empty, so the tail
     * is "": getString returns "" and the numeric getters throw NumberFormatException.
     */
    public Uri insert(Uri uri, ContentValues values)
    {
        if (values == null)
            return null;
        LogUtils.logVerbose("Read - " + values.toString());
        ProcessState.checkWorkerProcess();
        StringBuilder builder = new StringBuilder();
        int type = values.getAsInteger("type").intValue();
        if (type == 1)
            builder.append(WorkerPreferences.getInstance().getBoolean(values.getAsString("key"), values.getAsBoolean("value").booleanValue()));
        else if (type == 4)
            builder.append(WorkerPreferences.getInstance().getString(values.getAsString("key"), values.getAsString("value")));
        else if (type == 2)
            builder.append(WorkerPreferences.getInstance().getInt(values.getAsString("key"), values.getAsInteger("value").intValue()));
        else if (type == 3)
            builder.append(WorkerPreferences.getInstance().getLong(values.getAsString("key"), values.getAsLong("value").longValue()));
        return Uri.parse(prefUri.toString() + "/" + builder.toString());
    }

    public boolean onCreate()
    {
        ProcessState.markAsWorker();
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    /**
     * Update serves as a write and returns 1 for any non-null values, even for an unknown type
     * that writes nothing.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if (values == null)
            return 0;
        LogUtils.logVerbose("Write - " + values.toString());
        ProcessState.checkWorkerProcess();
        int type = values.getAsInteger("type").intValue();
        if (type == 1)
            WorkerPreferences.getInstance().putBoolean(values.getAsString("key"), values.getAsBoolean("value").booleanValue());
        else if (type == 4)
            WorkerPreferences.getInstance().putString(values.getAsString("key"), values.getAsString("value"));
        else if (type == 2)
            WorkerPreferences.getInstance().putInt(values.getAsString("key"), values.getAsInteger("value").intValue());
        else if (type == 3)
            WorkerPreferences.getInstance().putLong(values.getAsString("key"), values.getAsLong("value").longValue());
        return 1;
    }
}
