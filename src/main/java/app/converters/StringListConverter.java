/*
 * Room type converter that stores a string list as one comma-joined column value and splits it
 * back on read; null stays null both ways.
 */
package app.converters;

import androidx.room.TypeConverter;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringListConverter {

  @TypeConverter
  public final List<String> stringToList(String data) {
    return data != null ? StringsKt.split(data, new String[] { "," }, false, 0) : null;
  }

  @TypeConverter
  public final String listToString(List<String> someObjects) {
    // A limit of -1 means no truncation, so the "..." marker is never added.
    return someObjects != null ? CollectionsKt.joinToString(someObjects, ",", "", "", -1, "...", null) : null;
  }
}
