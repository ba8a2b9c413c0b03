package app.util2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts for times shown in lists: a publish date, a video length.
 */
public class DateFormats {

    /**
     * "yyyy-MM-dd"; the time may be in seconds or in milliseconds since 1970.
     */
    public static String formatDate(long time) {
        long millis = time < 100000000000L ? time * 1000L : time;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    public static String format(long time) {
        return formatDate(time);
    }

    /**
     * A length in seconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }
}
