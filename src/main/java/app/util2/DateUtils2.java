/*
 * Date and time helpers based on the default time zone and the device clock. They compute
 * calendar-day differences, check the current moment against a timestamp range or a daily
 * hour:minute window, parse hour:minute text, build a day-of-year key and format minutes as hours
 * and minutes. parseHourMinute produces the two-element arrays that isInTimeRange expects.
 */
package app.util2;

import android.text.TextUtils;

import com.mobile.indiapp.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
    public static SimpleDateFormat dayFormat =new SimpleDateFormat("DDD");
    public static int daysBetween(long times1, long times2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(times1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(times2);
        int result = 0;

        // Counts calendar days and ignores the time of day. It adds the lengths of the years from
        // the earlier year up to, but not including, the later one to the day-of-year difference.
        // Day 365 of a common year and day 1 of the next year give 365 + (1 − 365) = 1.
        int day1 = c1.get(Calendar.DAY_OF_YEAR);
        int day2 = c2.get(Calendar.DAY_OF_YEAR);

        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        if (year1 < year2) // 不同年
        {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                // Gregorian leap rule: every fourth year, except century years not divisible by
                // 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) // 闰年
                {
                    timeDistance += 366;
                } else // 不是闰年
                {
                    timeDistance += 365;
                }
            }

            result = timeDistance + (day2 - day1);
        } else if (year1 > year2) // 不同年
        {
            int timeDistance = 0;
            for (int i = year2; i < year1; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) // 闰年
                {
                    timeDistance += 366;
                } else // 不是闰年
                {
                    timeDistance += 365;
                }
            }

            result = timeDistance + (day1 - day2);
        } else // 同一年
        {
            result = day2 - day1;
        }

        // The sign is dropped, so the order of the arguments does not matter.
        return Math.abs(result);
    }

    public static boolean isWithinDateRange(long start, long end) {
        boolean within = true;
        // A zero or negative bound on either side disables the check and counts as within;
        // otherwise both ends are exclusive.
        if (start > 0 && end > 0) {
            Calendar now = Calendar.getInstance();
            Calendar before = Calendar.getInstance();
            before.setTimeInMillis(start);
            Calendar after = Calendar.getInstance();
            after.setTimeInMillis(end);
            within = (now.after(before) && now.before(after));
        }
        return within;
    }

    public static int[] parseHourMinute(String time) {
        int[] value = new int[2];
        // Missing or non-digit parts stay 0, so "9:30" gives [9, 30], "9" gives [9, 0] and "ab:cd"
        // gives [0, 0]. Fields after the second are ignored.
        String[] split = time.split(":");
        if (split != null) {
            if (split.length >= 1) {
                String first = split[0];
                if (!TextUtils.isEmpty(first) && TextUtils.isDigitsOnly(first)) {
                    value[0] = Integer.parseInt(first);
                }
            }
            if (split.length >= 2) {
                String second = split[1];
                if (!TextUtils.isEmpty(second) && TextUtils.isDigitsOnly(second)) {
                    value[1] = Integer.parseInt(second);
                }
            }
        }
        return value;
    }

    public static boolean isInTimeRange(int[] start, int[] end) {
        if (start != null && end != null) {
            if (start.length == 2 && end.length == 2) {
                Calendar c = Calendar.getInstance();
                int currentHour = c.get(Calendar.HOUR_OF_DAY);
                int currentMinute = c.get(Calendar.MINUTE);
                // Hours are compared directly, so only windows inside one day are handled. A
                // current hour strictly between the bounds matches; on the start hour the minute
                // must be at least the start minute, and on the end hour it must be below the end
                // minute. A 22:00–02:00 window therefore does not match at 23:30.
                if (start[0] < currentHour && end[0] > currentHour) {
                    return true;
                }
                if (start[0] == currentHour && end[0] == currentHour) {
                    return start[1] <= currentMinute && end[1] > currentMinute;
                }
                if (start[0] == currentHour) {
                    return start[1] <= currentMinute;
                }
                return end[0] == currentHour && end[1] > currentMinute;
            }
            
        }
        return false;
    }

    public static int getTodayKey(){
        // Formats today's day of the year as three digits, so the key repeats every year.
        return StringUtils.parseIntSafe(dayFormat.format(new Date()));
    }

    public static String formatMinutes(int totalMinutes){
        // Non-positive input gives null. Otherwise zero parts are left out and a trailing space
        // remains, so 125 gives "2 h 5 min " and 60 gives "1 h ".
        if(totalMinutes<=0) return null;
        int hour = totalMinutes/60;
        int minute = totalMinutes%60;
        StringBuilder sb = new StringBuilder();
        if(hour>0) sb.append(hour+ " h ");
        if(minute>0) sb.append(minute+ " min ");
        return sb.toString();
    }

}
