/*
 * Estimates system memory and CPU load, keeping memory figures in static fields.
 * getAvailableMemory returns the cached estimate unless shouldRefreshMemory lets
 * computeAvailableMemory run again. That computation can also raise cachedTotalMemory, which
 * getTotalMemory fills from the first line of /proc/meminfo while it is still unset. getCpuUsage
 * takes two /proc/stat samples through readCpuTimes and compares them.
 */
package app.system.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MemoryUtils {
    /**
     * Both caches start at -1 as an unset marker; only values above 1 count as set.
     */
    public static long cachedAvailMemory = -1;
    public static long cachedTotalMemory = -1;
    public static long lastTotalMemoryCheck = 0;

    public static long computeAvailableMemory(Context context) {
        MemInfoReader memReader = new MemInfoReader();
        memReader.readMemInfo();

        long fTotalSize = memReader.getTotalMemory();
        // The cached total only grows: it takes a new positive reading only when that reading is
        // larger than the current value.
        if (fTotalSize > 0 && fTotalSize > cachedTotalMemory) {
            if (fTotalSize < 100 * 1024 * 1024 * 1024L) {//小于100G
                cachedTotalMemory = memReader.getTotalMemory();
            }
        }
        // Free plus cached is accepted only when positive and below the cached total. While the
        // total is still -1 nothing passes, so the ActivityManager figure and then the 15%
        // fallback are tried.
        long fAvailSize = memReader.getFreeMemory() + memReader.getCachedMemory();

        if (fAvailSize > 0 && fAvailSize < cachedTotalMemory) {
            return fAvailSize;
        }

        ActivityManager.MemoryInfo mi = getMemoryInfo(context);
        if (mi != null) {
            fAvailSize = mi.availMem;
            if (fAvailSize > 0 && fAvailSize < cachedTotalMemory) {
                return fAvailSize;
            }
        }

        // Last resort, e.g. a 4 GiB total gives about 614 MiB. With the total still -1, -0.15
        // casts to 0.
        fAvailSize = (long) (cachedTotalMemory * 0.15f);
        return fAvailSize;
    }

    /**
     * 可用系统内存
     */
    public static long getAvailableMemory(Context context) {
        if (cachedAvailMemory > 1 && !shouldRefreshMemory()) {//60秒内只最多返回一次值
            return cachedAvailMemory;
        }

        cachedAvailMemory = computeAvailableMemory(context);
        return cachedAvailMemory;
    }

    /**
     * A true result also stamps the current time, so this returns true at most once per 60-second
     * window. The first call always returns true because the stamp starts at 0.
     */
    public static boolean shouldRefreshMemory() {
        boolean b = (System.currentTimeMillis() - lastTotalMemoryCheck > 60 * 1000);
        if (b) {
            lastTotalMemoryCheck = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Takes the second whitespace-separated field of the first line as kB and scales it to bytes.
     * An IOException returns 1, which getTotalMemory does not count as set, so its next call reads
     * the file again. The context is not used.
     */
    public static long readTotalMemoryFromProc(Context context) {
        BufferedReader reader = null;
        long res = 1;
        try {
            String[] fields;
            FileReader fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192);
            //MemTotal:         501004 kB 	/proc/meminfo 中的第一行
            String line = reader.readLine();
            fields = line.split("\\s+");

            return Long.valueOf(fields[1]).longValue() * 1024;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return res;
    }

    /**
     * 总系统内存
     */
    public static long getTotalMemory(Context context) {
        if (cachedTotalMemory > 1) { //判断是否已经被初始化，刚开始为-1
            return cachedTotalMemory;
        }
        cachedTotalMemory = readTotalMemoryFromProc(context);
        return cachedTotalMemory;
    }

    /**
     * Returns null only for a null context. If the system call throws SecurityException, the
     * object comes back as constructed, without filled values.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
        } catch (SecurityException ex) {
            // Ignore
        }
        return mi;
    }

    /**
     * Splits the first /proc/stat line on single spaces. The aggregate cpu line has two spaces
     * after its label, leaving token 1 empty, so tokens 2 to 8 are user, nice, system, idle,
     * iowait, irq and softirq. The pair holds their sum and the idle count, and any failure gives
     * null.
     */
    public static Pair<Long, Long> readCpuTimes() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();

            String[] toks = load.split(" ");
            long iddle = Long.parseLong(toks[5]);
            long cpu = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[5])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            return new Pair<Long, Long>(cpu, iddle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a value between 0 and 1 that is the current CPU load
     */
    public static float getCpuUsage() {

        // Returns 0.6 when either sample cannot be read.
        Pair<Long, Long> times = readCpuTimes();
        if (null == times) {
            return 0.6f;
        }

        long firstCpu = times.first;
        long firstIddle = times.second;

        try {
            // Sleep for 300 ms
            Thread.sleep(300);
        } catch (Exception e) {}

        // Get the second sample
        times = readCpuTimes();
        if (null == times) return 0.6f;

        long secondCpu = times.first;
        long secondIddle = times.second;

        // differences are taken in long so large jiffy counters keep their precision
        float cpuDelta = secondCpu - firstCpu;
        // The busy share of time between samples, e.g. a total rise of 100 with an idle rise of 70
        // gives 0.3. Identical samples give 0/0, which is NaN in float.
        return (cpuDelta - (secondIddle - firstIddle)) / cpuDelta;
    }

}
