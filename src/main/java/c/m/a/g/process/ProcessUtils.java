/*
 * Lists Android app processes by scanning /proc, with debug logging that stays silent unless
 * logEnabled is set. Each directory with a numeric name is treated as a pid and passed to
 * AndroidAppProcess. That constructor decides whether the pid is an app process, and only those
 * are collected.
 */
package c.m.a.g.process;

import android.util.Log;

import com.mobile.indiapp.common.process.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {

    public static boolean logEnabled;
    public static void log(String format, Object... args) {
        if(!logEnabled) return;
        // String.format runs only when arguments are given, so a message containing % with no
        // arguments is logged verbatim.
        if(args.length != 0) {
            format = String.format(format, args);
        }
        Log.d("AndroidProcesses", format);
    }

    public static void logError(Throwable t, String format, Object... args) {
        if(!logEnabled) return;
        if(args.length != 0) {
            format = String.format(format, args);
        }
        Log.d("AndroidProcesses", format, t);
    }

    public static List<AndroidAppProcess> listProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
        File procDir = new File("/proc");
        for(File file : procDir.listFiles()) {
            if(file.isDirectory()) {
                int pid;
                try {
                    // Directories with non-numeric names are not pids and are skipped.
                    pid = Integer.parseInt(file.getName());
                } catch(NumberFormatException e) {
                    continue;
                }
                try {
                    AndroidAppProcess process = new AndroidAppProcess(pid);
                    processes.add(process);
                } catch(AndroidAppProcess.NotAndroidAppProcessException e) {
                    // Not an app process, skipped
                } catch(IOException e) {
                    // An entry that cannot be read is logged with its pid and left out of the
                    // list.
                    logError(e, "Error reading from /proc/%d.", pid);
                }
            }
        }
        return processes;
    }
}
