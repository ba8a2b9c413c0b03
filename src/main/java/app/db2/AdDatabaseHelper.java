/*
 * Opens the app's ad database at schema version 2 through a lazily created shared instance and
 * keeps two tables in it. One holds local trigger messages keyed by message id, and the other
 * holds per-package ad impression records keyed by package name. Upgrading from version 1 adds the
 * impression table, and a downgrade from version 2 drops it, so that table's presence follows the
 * schema version. The SQL statements in this class swallow SQLException, so a failed statement
 * leaves its table missing without any report.
 */
package app.db2;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mobile.indiapp.common.NineAppsApplication;

public class AdDatabaseHelper extends BaseDatabaseHelper {

    private static final String DB_NAME = "9apps.db";
    /**
     * Raising this makes onUpgrade run with the stored version, but its branch only acts when that
     * version is 1.
     */
    private static final int DB_VERSION = 2;

    public static AdDatabaseHelper instance;

    public AdDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /**
     * Builds the helper from the application context on the first call, and locks only while
     * instance is still null, so later calls return it without synchronizing.
     */
    public static AdDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (AdDatabaseHelper.class) {
                if (instance == null) {
                    instance = new AdDatabaseHelper(NineAppsApplication.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs only when no database file exists. The base class sets up its tables first, then both
     * tables here are created, so a fresh install already has the impression table and onUpgrade
     * need not add it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS local_trigger_message( mes_id int, weight int, title text, content text, img_url text, max_cancel_count int, start_time long, end_time long, show_condition text, display_count int, shew_count text, download_url text, appTitle text, appDescription text, icon_url text, package_name text, publish_id long, has_cancel_count int, display_status text, update_time long, last_show_time long,  primary key(mes_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS tb_business_app_ad_impressions_record(package_name text, start_time long, end_time long, weight int, maximum_impressions int, frequency int, impressions int, last_impression_time long,  PRIMARY KEY(package_name))");
        } catch (SQLException e) {

        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a downgrade from version 2 removes the impression table. For example, going from 2
        // to 1 drops it, and a later upgrade from 1 re-adds it through onUpgrade.
        if (oldVersion == 2) {
            dropAdImpressionTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // A version-1 database lacks the impression table, so it is created here. IF NOT EXISTS
        // keeps this harmless if the table is already there.
        if (oldVersion == 1) {
            createAdImpressionTable(db);
        }
    }

    public final void dropAdImpressionTable(SQLiteDatabase database) {
        try {
            database.execSQL("DROP TABLE IF EXISTS tb_business_app_ad_impressions_record");
        } catch (SQLException e) {
        }
    }

    public final void createAdImpressionTable(SQLiteDatabase database) {
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS tb_business_app_ad_impressions_record(package_name text, start_time long, end_time long, weight int, maximum_impressions int, frequency int, impressions int, last_impression_time long,  PRIMARY KEY(package_name))");
        } catch (SQLException e) {
        }
    }
}
