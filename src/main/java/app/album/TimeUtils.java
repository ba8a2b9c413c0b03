/*
 * Formats a past timestamp in milliseconds as minutes, hours or days ago, or as a yyyy-MM-dd date
 * once it is more than seven calendar days back; non-positive input returns null.
 */
package app.album;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static SimpleDateFormat dayOfYearFormat = new SimpleDateFormat("DDD");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatRelative(long when) {
        if (when <= 0) {
            return null;
        }

        long now = System.currentTimeMillis();
        // Eight or more whole days back is always past the seven-day range, so show the date.
        if (now - when >= 8L * 24 * 60 * 60 * 1000) {
            return dateFormat.format(new Date(when));
        }

        // Compares day-of-year numbers rather than elapsed time, so 23:00 yesterday viewed at
        // 01:00 today is "1 day ago".
        int cellDay = Integer.valueOf(dayOfYearFormat.format(new Date(when)));
        int nowDay = Integer.valueOf(dayOfYearFormat.format(new Date(now)));

        // A larger day number means last year, so day 360 seen on day 3 gives 368 − 360 = 8, which
        // falls through to the date format.
        if (cellDay > nowDay) {
            nowDay += 365;
        }

        int theGap = nowDay - cellDay;
        if (theGap <= 0) {
            // is today
            long gap = (now - when);
            if(gap < 60 * 60 * 1000) {
                int minutes = (int) Math.max(1, (gap / (60 * 1000)));
                return minutes == 1 ? "1 minute ago" : minutes + " minutes ago";
            }
            int hour = (int) Math.max(1, (gap / (60 * 60 * 1000)));
            return hour == 1 ? "1 hour ago" : hour + " hours ago";
        }
        if (theGap == 1) {
            return "1 day ago";
        } else if (theGap <= 7) {
            return theGap + " days ago";
        } else {
            return dateFormat.format(new Date(when));
        }
    }
}
