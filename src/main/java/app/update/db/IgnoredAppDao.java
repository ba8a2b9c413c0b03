/*
 * Declares access to the ignored_apps table: read every row, insert one row (replacing it on
 * conflict), and delete all rows for a package name.
 */
package app.update.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mobile.indiapp.biz.appupdate.data.IgnoredApp;

import java.util.List;

@Dao
public interface IgnoredAppDao {
    @Query("select * FROM ignored_apps")
    List<IgnoredApp> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(IgnoredApp data);

    @Query("DELETE FROM ignored_apps WHERE pkgName = :pkgName")
    void deleteByPkgName(String pkgName);
}
