/*
 * Configures a database file named "message" at schema version 3 whose only registered table class
 * is MessageDao, plus the content URI the proxy uses outside the worker process.
 */
package app.database;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabaseConfig implements DatabaseConfig {

    public static List<Class<? extends DatabaseHelper.TableMigration>> tableClasses = new ArrayList<Class<? extends DatabaseHelper.TableMigration>>();

    /**
     * Raising this makes DatabaseHelper run onUpgrade, which for MessageDao drops and recreates
     * the table.
     */
    public final static int VERSION = 3;// 当前数据库的版本

    static {
        tableClasses.add(MessageDao.class);
    }


    @Override
    public String getDatabaseName() {
        return "message";
    }

    @Override
    public Uri getUri() {
        return Uri.parse("content://com.gamefun.apk2v.provider.database/message");
    }

    @Override
    public List<Class<? extends DatabaseHelper.TableMigration>> getTables() {
        return tableClasses;
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

}
