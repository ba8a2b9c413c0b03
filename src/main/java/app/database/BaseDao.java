/*
 * Maps cursor rows to models of type T and lazily builds the DatabaseProxy that subclasses use for
 * reads and writes. Subclasses supply mapRow, which readList calls once per row, and the
 * TableMigration methods that DatabaseHelper invokes after building the subclass through a Context
 * constructor. The column getters return 0 or "" when a column is absent, so mapRow can run over
 * partial projections.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> implements DatabaseHelper.TableMigration {
    public DatabaseProxy proxy = null;
    public DatabaseConfig config = null;
    public Context context = null;

    public BaseDao(Context context) {
        this.context = context.getApplicationContext();
        config = new MessageDatabaseConfig();
    }

    public DatabaseProxy getProxy() {
        // If building the helper or proxy throws, proxy stays null and this returns null; the next
        // call tries again.
        if (proxy == null) {
            synchronized (this) {
                try {
                    DatabaseHelper helper = DatabaseHelper.getInstance(context,
                            config);
                    proxy = new DatabaseProxy(context, helper);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return proxy;
    }

    public List<T> toList(Cursor cursor) {
        return readList(cursor, cursor.getCount());
    }

    public String getString(Cursor cursor, String key) {
        int index = cursor.getColumnIndex(key);
        String value = "";
        if (index > -1) {
            value = cursor.getString(index);
        }
        return value;
    }

    public long getLong(Cursor cursor, String key) {
        int index = cursor.getColumnIndex(key);
        long value = 0;
        if (index > -1) {
            value = cursor.getLong(index);
        }
        return value;
    }

    public List<T> readList(Cursor cursor, int count) {
        List<T> models = new ArrayList<T>();
        // Reading stops at the end of the cursor or after count rows, whichever comes first; count
        // 0 gives an empty list, and rows for which mapRow returns null are dropped.
        for (cursor.moveToFirst(); !cursor.isAfterLast() && count-- > 0; cursor
                .moveToNext()) {
            T model = mapRow(cursor);
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    public abstract T mapRow(Cursor cursor);

    public int getInt(Cursor cursor, String key) {
        int index = cursor.getColumnIndex(key);
        int value = 0;
        if (index > -1) {
            value = cursor.getInt(index);
        }
        return value;
    }
}
