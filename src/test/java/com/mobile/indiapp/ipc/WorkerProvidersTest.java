/*
 * Sets up the worker-process content providers under their authorities and goes through them as
 * other processes would. The preference test writes values of four types through the provider's
 * static helpers and reads them back. The database test inserts, queries and deletes a message row
 * through the resolver. tearDown puts back the process flags and clears the singletons the
 * providers create, because they outlive a single test.
 */
package com.mobile.indiapp.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.database.DatabaseHelper;
import app.database.MessageDao;
import app.database.MessageDatabaseConfig;
import app.message.helper.ProcessState;

import com.mobile.indiapp.message.bean.MessageModel;

import ipc.WorkerPreferences;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The worker process's providers answer the other processes: preferences and the message table. */
@RunWith(RobolectricTestRunner.class)
public class WorkerProvidersTest {

    /**
     * Read when JUnit builds the test instance, which it does once per test, so tearDown restores
     * the flags as they were before that test.
     */
    private final boolean wasWorker = ProcessState.workerProcess;
    private final boolean wasMain = ProcessState.mainProcess;

    @After
    public void tearDown() {
        ProcessState.workerProcess = wasWorker;
        ProcessState.mainProcess = wasMain;
        // These singletons hold the previous test's context and database; nulling them makes the
        // next test open fresh ones.
        MessageDao.instance = null;
        WorkerPreferences.sInstance = null;
        if (DatabaseHelper.instance != null) {
            // Closed before being dropped so the open database handle is released.
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
    }

    @Test
    public void preferencesPutThroughTheProviderReadBack() {
        Robolectric.setupContentProvider(WorkerPreferenceProvider.class, "com.gamefun.apk2v.provider.preference");

        // One write for each type: string, long, boolean and int.
        WorkerPreferenceProvider.putString("pull_server", "http://127.0.0.1:8080/msg");
        WorkerPreferenceProvider.putLong("last_pull", 1234567890123L);
        WorkerPreferenceProvider.putBoolean("pull_on", true);
        WorkerPreferenceProvider.putInt("pull_count", 3);

        assertEquals("http://127.0.0.1:8080/msg", WorkerPreferenceProvider.getString("pull_server", ""));
        // A value above the int range shows longs come back whole: 1234567890123 is read back
        // exactly.
        assertEquals(1234567890123L, WorkerPreferenceProvider.getLong("last_pull", 0L));
        assertTrue(WorkerPreferenceProvider.getBoolean("pull_on", false));
        assertEquals(3, WorkerPreferenceProvider.getInt("pull_count", 0));
        // A key never written answers with the caller's default.
        assertEquals(-5, WorkerPreferenceProvider.getInt("missing", -5));
    }

    @Test
    public void messageTableAnswersThroughTheDatabaseProvider() {
        Robolectric.setupContentProvider(WorkerDatabaseProvider.class, "com.gamefun.apk2v.provider.database");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The table Uri is the config's base Uri with the path segment message.
        Uri table = new MessageDatabaseConfig().getUri().buildUpon().appendPath("message").build();

        MessageModel model = new MessageModel();
        model.setId(11);
        model.setType(2);
        model.setPosition(1);
        // The end time is set a minute ahead of now, so it lies in the future when the row is
        // read.
        model.setEndTime(System.currentTimeMillis() + 60_000L);
        model.setUpdateTime(5L);
        model.setExtraData("{\"title\":\"Hello\"}");
        // A non-null Uri shows the provider accepted the row.
        assertNotNull(resolver.insert(table, MessageDao.toContentValues(model)));

        Cursor cursor = resolver.query(table, null, "_id=?", new String[] {"11"}, null);
        // The DAO turns the cursor back into models; exactly one row must match id 11.
        List<MessageModel> rows = MessageDao.getInstance(RuntimeEnvironment.getApplication()).toList(cursor);
        cursor.close();
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getType());
        // The extra data is stored as JSON text, and getExtraValue reads the title field back out
        // of it.
        assertEquals("Hello", rows.get(0).getExtraValue("title"));

        // The delete must report one row removed, and a second query must find nothing.
        assertEquals(1, resolver.delete(table, "_id=?", new String[] {"11"}));
        Cursor empty = resolver.query(table, null, "_id=?", new String[] {"11"}, null);
        assertFalse(empty.moveToFirst());
        empty.close();
    }
}
