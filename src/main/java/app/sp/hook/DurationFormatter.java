/*
 * Turns a millisecond count into a clock-style string and drops the hours field when it is zero.
 */
package app.sp.hook;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class DurationFormatter {

    public static final String formatDuration(int millis) {
        // Integer division drops partial seconds: 3,725,999 ms becomes 3725 s, which is 1 h, 2 min
        // and 5 s and prints 01:02:05, while 65,000 ms prints 01:05.
        int seconds = millis / 1000;
        int hours = seconds / (60 * 60);
        int minutes = (seconds % (60 * 60)) / 60;
        seconds %= 60;

        if (hours == 0) {
            StringCompanionObject companion = StringCompanionObject.INSTANCE;
            Object[] formatArgs = new Object[]{minutes, seconds};
            String format = String.format("%02d:%02d", Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            return format;
        }

        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{hours, minutes, seconds};
        // Fields are padded to two digits but not capped, so 100 hours prints as 100:00:00.
        String format = String.format("%02d:%02d:%02d", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }
}
