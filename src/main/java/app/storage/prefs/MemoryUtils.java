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
        // availMem is in bytes.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Returns 0 when /proc/meminfo cannot be read.
     */
    public static long getTotalMemory(Context context) {
        String str1 = "/proc/meminfo";
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader(str1);
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            // The first line looks like "MemTotal: 3882320 kB". Token 1 times 1024 gives
            // 3975495680 bytes.
            str2 = localBufferedReader.readLine();
            arrayOfString = str2.split("\\s+");
            // this value originally is KB, and what we want is Byte
            initial_memory = Long.valueOf(arrayOfString[1]) * 1024;
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	if(localBufferedReader != null){
        		try {
					localBufferedReader.close();
				} catch (IOException e) {
				}
        	}
        }
        return initial_memory;
    }
}
