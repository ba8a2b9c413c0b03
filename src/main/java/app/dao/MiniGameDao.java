/*
 * Room DAO for saved mini games in my_games: insert replaces a conflicting row, delete takes any
 * number of games, and observeAll streams them newest-played first, with StringListConverter
 * mapping the list columns.
 */
package app.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.TypeConverters;

import app.converters.StringListConverter;

import com.prinerel.model.h5game.MiniGame;

import java.util.List;

@Dao
@TypeConverters(StringListConverter .class)
public interface MiniGameDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(MiniGame game);

  @Delete
  void delete(MiniGame... game);

  @Query("select * from my_games order by `lastPlayTime` desc")
  LiveData<List<MiniGame>> observeAll();
}
