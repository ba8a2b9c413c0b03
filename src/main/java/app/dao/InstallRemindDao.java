/*
 * Room DAO over the install_remind table, where rows are found and deleted by package name and an
 * insert replaces a conflicting row instead of failing.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.install.remind.InstallRemindRecord;

import java.util.List;

@Dao
public interface InstallRemindDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(InstallRemindRecord record);

  @Query("delete from install_remind where pkg =:packageName")
  void deleteByPackage(String packageName);

  @Query("select * from install_remind where pkg in (:packageList)")
  List<InstallRemindRecord> findByPackages(List<String> packageList);

  /**
   * Returns null when no row has this package name.
   */
  @Query("select * from install_remind where pkg=:packageName")
  InstallRemindRecord findByPackage(String packageName);
}
