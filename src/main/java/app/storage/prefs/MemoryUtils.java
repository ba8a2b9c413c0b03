/*
 * Memory figures in bytes. Available memory comes from ActivityManager, and total memory is parsed
 * from /proc/meminfo.
 */
package app.storage.prefs;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class MemoryUtils {

    /**
     * 获取可用内存
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Parses the first meminfo line. For example, "MemTotal: 2048000 kB" splits to tokens[1] =
     * "2048000", and times 1024 gives 2097152000 bytes. An IOException leaves the result at 0.
     */
    public static long getTotalMemory(Context context) {
        String path = "/proc/meminfo";
        String line;
        String[] tokens;
        long initial_memory = 0;
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(path);
            reader = new BufferedReader(fileReader, 8192);
            line = reader.readLine();
            tokens = line.split("\\s+");
            // this value originally is KB, and what we want is Byte
            initial_memory = Long.valueOf(tokens[1]) * 1024;
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	if(reader != null){
        		try {
					reader.close();
				} catch (IOException e) {
				}
        	}
        }
        return initial_memory;
    }
}
