/*
 * Supplies the database name, content URI, migration classes and schema version that
 * DatabaseHelper and DatabaseProxy read.
 */
package app.database;

import android.net.Uri;

import java.util.List;

/**
 * 基础数据库组件配置参数
 */
public interface DatabaseConfig {
    String getDatabaseName();

    Uri getUri();

    List<Class<? extends DatabaseHelper.TableMigration>> getTables();

    int getVersion();
}
