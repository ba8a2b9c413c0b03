/*
 * Gives the worker process and every other process one key-value store. In the worker process each
 * get and put goes straight to the private SharedPreferences file "worker_preferences"; elsewhere
 * the same call is passed to WorkerPreferenceProvider. Callers use the shared instance from
 * getInstance and need not know which process they run in.
 */
package ipc;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.SharedPreferencesCompat;

import app.message.helper.ProcessState;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.ipc.WorkerPreferenceProvider;

/**
 * SharedPreferences supported by a provider.
 */
public class WorkerPreferences implements RemoteMarker {

    public static WorkerPreferences sInstance;
    /**
     * Null until first use in the worker process; other processes never set it.
     */
    public SharedPreferences mPrefs = null;

    public static WorkerPreferences getInstance() {
        if (sInstance == null) {
            synchronized (WorkerPreferences.class) {
                if (sInstance == null) {
                    sInstance = new WorkerPreferences();
                }
            }
        }
        return sInstance;
    }

    public void putLong(String name, long value) {
        // The process check is made on every call, so the same instance serves both paths.
        if (ProcessState.isWorkerProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(name, value);
            // apply returns before the disk write finishes, while reads in this process see the
            // new value at once.
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        } else {
            WorkerPreferenceProvider.putLong(name, value);
        }
    }

    public long getLong(String name, long defValue) {
        if (ProcessState.isWorkerProcess()) {
            // The default is returned when the key is missing; in other processes the provider
            // receives the same default.
            return getPrefs().getLong(name, defValue);
        } else {
            return WorkerPreferenceProvider.getLong(name, defValue);
        }
    }

    public void putInt(String name, int value) {
        if (ProcessState.isWorkerProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(name, value);
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        } else {
            WorkerPreferenceProvider.putInt(name, value);
        }
    }

    public int getInt(String name, int defValue) {
        if (ProcessState.isWorkerProcess()) {
            return getPrefs().getInt(name, defValue);
        } else {
            return WorkerPreferenceProvider.getInt(name, defValue);
        }
    }

    public void putString(String name, String value) {
        if (ProcessState.isWorkerProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(name, value);
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        } else {
            WorkerPreferenceProvider.putString(name, value);
        }
    }

    public String getString(String name, String defValue) {
        if (ProcessState.isWorkerProcess()) {
            return getPrefs().getString(name, defValue);
        } else {
            return WorkerPreferenceProvider.getString(name, defValue);
        }
    }

    /** The name MessagePullRequest reads its pull server under; the same as getString. */
    public String getStringFromWorkerPrefs(String name, String defValue) {
        return getString(name, defValue);
    }

    public void putBoolean(String name, boolean value) {
        if (ProcessState.isWorkerProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(name, value);
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        } else {
            WorkerPreferenceProvider.putBoolean(name, value);
        }
    }

    public boolean getBoolean(String name, boolean defValue) {
        if (ProcessState.isWorkerProcess()) {
            return getPrefs().getBoolean(name, defValue);
        } else {
            return WorkerPreferenceProvider.getBoolean(name, defValue);
        }
    }

    public final SharedPreferences getPrefs() {
        // ProcessState.checkWorkerProcess runs before the file is opened, and each caller in this
        // class reaches getPrefs only after isWorkerProcess returned true.
        ProcessState.checkWorkerProcess();
        if (mPrefs == null) {
            // Opened once and cached in mPrefs for later calls.
            mPrefs = NineAppsApplication.getAppContext().getSharedPreferences("worker_preferences", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }
}
