/*
 * Lists running non-system processes as TaskInfo entries, and getTasks chooses the source by
 * platform level. Below Lollipop, loadTasksLegacy reads ActivityManager's running processes and
 * fills only the package name. Otherwise loadTasks reads ProcessUtils.listProcesses and also fills
 * memory, icon and label. countTasks only sizes that list. Both loaders catch any exception and
 * return whatever they had collected, which may be empty.
 */
package app.cleaner.floatball;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import com.mobile.indiapp.R;
import com.mobile.indiapp.cleaner.floatball.bean.TaskInfo;
import com.mobile.indiapp.common.process.AndroidAppProcess;
import com.mobile.indiapp.common.process.AndroidProcess;

import c.m.a.g.process.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskScanner {

    public static List<TaskInfo> loadTasks(Context context) {
        List<TaskInfo> tasks = new ArrayList<TaskInfo>();
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager mPackageManager = context.getPackageManager();

            List<AndroidAppProcess> processes = ProcessUtils.listProcesses();
            int pid;
            for (AndroidProcess p : processes) {
                TaskInfo task = new TaskInfo();

                String pkgname = p.name;

                //System app
                if (pkgname.startsWith("com.android.")) {
                    continue;
                }
                task.setPackname(pkgname);
                pid = p.pid;
                // Memory is queried one pid at a time; getTotalPrivateDirty is in kilobytes, so
                // the factor 1024 gives bytes, turning 2,048 kB into 2,097,152.
                Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid});
                long memsize = memInfo[0].getTotalPrivateDirty() * 1024L;
                task.setMemsize(memsize);

                try {
                    ApplicationInfo appinfo = mPackageManager.getApplicationInfo(pkgname, 0);
                    task.setIcon(appinfo.loadIcon(mPackageManager));
                    task.setName(appinfo.loadLabel(mPackageManager).toString());

                    // ignore system apps except the ones which are updated.
                    if (10000 <= appinfo.uid && !appinfo.sourceDir.startsWith("/system")) {
                        // Only apps with uid of at least 10000 whose sourceDir is outside /system
                        // are marked as user tasks and kept; all others skip the add below.
                        task.setUserTask(true);
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    // When the package lookup fails, the process is still added, labelled with its
                    // process name and the default icon, and setUserTask is not called.
                    e.printStackTrace();
                    task.setName(pkgname);
                    task.setIcon(context.getResources().getDrawable(R.drawable.default_icon));
                }

                tasks.add(task);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Keeps processes with uid of at least 10000 whose name does not start with com.android., has
     * no ':' (which leaves out secondary processes named like pkg:suffix) and is not this app's
     * own package; entries carry only the package name, with no memory, icon or label.
     */
    public static List<TaskInfo> loadTasksLegacy(Context context) {
        List<TaskInfo> tasks = new ArrayList<TaskInfo>();
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager mPackageManager = context.getPackageManager();

            // If this returns null, the exception the loop then raises is caught below and an
            // empty list is returned.
            List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : procList) {
                TaskInfo task = new TaskInfo();
                if (processInfo == null) {
                    continue;
                }

                String pkgname = processInfo.processName;
                task.setPackname(pkgname);

                //ignore system apps
                if (10000 <= processInfo.uid && !pkgname.startsWith("com.android.")
                        && !pkgname.contains(":") && !pkgname.equals(context.getPackageName())) {
                    tasks.add(task);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Runs a full scan on each call, so it costs as much as getTasks.
     */
    public static int countTasks(Context context) {
        return getTasks(context).size();
    }

    public static List<TaskInfo> getTasks(Context context) {
        // LOLLIPOP is API 21, so levels 20 and below use the legacy scan.
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            return loadTasksLegacy(context);
        } else {
            return loadTasks(context);
        }
    }

}
