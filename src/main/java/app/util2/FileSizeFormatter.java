/*
 * Turns a byte count into a two-element array holding a formatted number and a localized unit
 * string, using the largest unit the size strictly exceeds.
 */
package app.util2;

import android.content.Context;

import com.gamefun.apk2v.R;

public class FileSizeFormatter {
  public static String[] formatFileSize(Context context, long sizeBytes) {
    return formatFileSize(context, sizeBytes, false);
  }

  public static String[] formatFileSize(Context context, long sizeBytes,
      boolean shorter) {
    // Without a context the unit strings cannot be loaded, so the result is null rather than an
    // array.
    if (context == null) {
      return null;
    }

    String sizeStr;
    String sizeUnit;

    float kbSize = 1024.0F;
    float mbSize = 1.048576E06F;
    float gbSize = 1.0737418E09F;
    float tbSize = 1.0995116E12F;

    // Comparisons are strict, so exactly 1024 bytes stays in the byte branch as "1024".
    if (sizeBytes > tbSize) {
      sizeStr = "" + String.format("%.2f", (float) sizeBytes / tbSize);
      sizeUnit = context.getString(R.string.terabyteShort);
    } else if (sizeBytes > gbSize) {
      sizeStr = "" + String.format("%.2f", (float) sizeBytes / gbSize);
      sizeUnit = context.getString(R.string.gigabyteShort);
    } else if (sizeBytes > mbSize) {
      float mbSizeFloat = (float) sizeBytes / mbSize;
      // Megabytes keep one decimal below 100 unless shorter is set. For example, 157286400 bytes
      // gives 150.0, printed "150". String.format uses the default locale, so the separator may be
      // a comma.
      sizeStr =  shorter || ( mbSizeFloat >= 100) ?
          String.format("%.0f", mbSizeFloat) : String.format("%.1f", mbSizeFloat);
      sizeUnit = context.getString(R.string.megabyteShort);
    } else if (sizeBytes > kbSize) {
      sizeStr = "" + String.format("%.0f", (float) sizeBytes / kbSize);
      sizeUnit = context.getString(R.string.kilobyteShort);
    } else {
      sizeStr = "" + String.format("%.0f", (float) sizeBytes);
      sizeUnit = context.getString(R.string.byteShort);
    }
    return new String[] { sizeStr, sizeUnit };
  }
}
