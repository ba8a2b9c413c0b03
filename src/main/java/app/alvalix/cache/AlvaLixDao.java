/*
 * Room DAO for the own_ads_cache table: reads every cached OwnAdBean, inserts beans by replacing
 * conflicting rows, and updates existing rows, returning how many changed.
 */
package app.alvalix.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mobile.indiapp.biz.ownad.OwnAdBean;

import java.util.List;

@Dao
public interface AlvaLixDao {

    @Query("select * FROM own_ads_cache")
    List<OwnAdBean> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OwnAdBean... data);

    @Update
    int update(OwnAdBean... data);

    @Update
    int update(OwnAdBean data);
}
