package app.converters;

import androidx.room.TypeConverter;

import h.u.y;

import java.util.List;

import kotlin.text.StringsKt__StringsKt;

public final class StringListConverter {

  /**
   * Null maps to null in both directions. An element that contains a comma is split into several
   * elements when read back.
   */
  @TypeConverter
  public final List<String> stringToList(String data) {
    return data != null ? StringsKt__StringsKt.a(data, new String[] { "," }, false, 0, 6, null) : null;
  }

  @TypeConverter
  public final String listToString(List<String> someObjects) {
    return someObjects != null ? y.a(someObjects, ",", null, null, 0, null, null, 62, null) : null;
  }
}
