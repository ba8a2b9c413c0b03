/*
 * Opens the SQLite database described by a DatabaseConfig and creates or upgrades it by running
 * each registered TableMigration class. getInstance keeps one process-wide helper, so the config
 * passed on the first call fixes the name and version for all later callers. onCreate and
 * onUpgrade build a fresh migration object per class through its Context constructor.
 */
package app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();
    public Context context = null;
    public DatabaseConfig config = null;
    public static DatabaseHelper instance = null;

    public interface TableMigration {
        public void createTable(SQLiteDatabase db);

        public void upgradeTable(SQLiteDatabase db, int oldVersion,
                                 int newVersion);
    }

    public DatabaseHelper(Context context, DatabaseConfig config) {
        super(context, config.getDatabaseName(), null, config.getVersion());
        this.context = context;
        this.config = config;
    }

    /**
     * Later calls return the existing helper and ignore their context and config arguments.
     */
    public static DatabaseHelper getInstance(Context context,
                                             DatabaseConfig config) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context, config);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Returns null when reopening after the delete still fails or any other exception occurs;
        // DatabaseProxy's direct-path writes then fail inside their try and return -1.
        SQLiteDatabase db = null;
        try {
            try {
                db = super.getWritableDatabase();
            } catch (SQLException e) {
                // database is broken: delete it and try once more
                try {
                    // Deleting the file drops every table and row, so the retry opens an empty
                    // database and runs onCreate.
                    context.deleteDatabase(config.getDatabaseName());
                    db = super.getWritableDatabase();
                } catch (SQLException ignore) {
                }
            }
        } catch (Exception e) {
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A class without a public (Context) constructor, or whose createTable throws, is logged
        // and skipped so the remaining tables are still created; for MessageDao the constructor
        // also replaces MessageDao.instance.
        for (Class<? extends TableMigration> cls : config.getTables()) {
            try {
                Constructor<? extends TableMigration> ctor = cls
                        .getConstructor(new Class[]{Context.class});
                TableMigration instance = ctor
                        .newInstance(new Object[]{context});
                instance.createTable(db);
            } catch (Exception e) {
                Log.e(TAG, "create table  " + cls.getName(), e);
            }
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<? extends TableMigration> cls : config.getTables()) {
            try {
                Constructor<? extends TableMigration> ctor = cls
                        .getConstructor(new Class[]{Context.class});
                TableMigration instance = ctor
                        .newInstance(new Object[]{context});
                instance.upgradeTable(db, oldVersion, newVersion);
            } catch (Exception e) {
                Log.e(TAG, "update table " + cls.getName(), e);
            }
        }

    }

    public DatabaseConfig getConfig() {
        return config;
    }
}
