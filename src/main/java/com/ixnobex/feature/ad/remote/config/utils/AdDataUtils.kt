/*
 * Provides date helpers that use Calendar in the device's default time zone. They format a
 * millisecond timestamp, count calendar days between two timestamps, and test whether two
 * timestamps fall on the same day.
 */
package com.ixnobex.feature.ad.remote.config.utils

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object AdDataUtils {

    fun formatTime(time: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return Calendar.getInstance().apply {
            timeInMillis = time
        }.let {
            format.format(it.time)
        }
    }

    fun getDataInterval(oldTime: Long, now: Long = System.currentTimeMillis()): Int {
        if (now < oldTime) return -1

        // Measuring from midnight of oldTime's day counts the day boundaries crossed. For example,
        // 23:00 yesterday to 01:00 today is 25 hours from yesterday's midnight, which gives 1,
        // while a value of -1 above marks now as earlier than oldTime.
        val oldCalendar = Calendar.getInstance().apply {
            timeInMillis = oldTime
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return ((now - oldCalendar.timeInMillis) / DateUtils.DAY_IN_MILLIS).toInt()
    }

    fun isSameData(time1: Long, time2: Long = System.currentTimeMillis()): Boolean {
        val calendar1 = Calendar.getInstance().apply {
            timeInMillis = time1
        }

        val y = calendar1.get(Calendar.YEAR)
        val m = calendar1.get(Calendar.MONTH)
        val d = calendar1.get(Calendar.DAY_OF_MONTH)

        calendar1.timeInMillis = time2
        return y == calendar1.get(Calendar.YEAR) && m == calendar1.get(Calendar.MONTH) && d == calendar1.get(
            Calendar.DAY_OF_MONTH
        )
    }

}
