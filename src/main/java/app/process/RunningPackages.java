/*
 * Lists package names of other running apps, picking a method by Android version. On API 21 it
 * reads background processes from ActivityManager, and below 21 it takes the top activity of up to
 * 50 running tasks. On 22 and 23 it scans /proc through ProcessScanner, and from 24 on it returns
 * null. ProcessScanner keeps a static cache of /proc entries to skip across scans, and reads each
 * candidate's cmdline and oom_score.
 */
package app.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.core2.AppContextHolder;
import app.util2.ListUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RunningPackages {

    public static List<String> getRunningPackages() {
        List<String> list = null;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager) AppContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> taskInfoList = manager.getRunningAppProcesses();
            list = new ArrayList<>();
            // Here an empty process list still yields an empty list, while the branch below
            // returns null when there are no tasks.
            if (ListUtils.isListNotEmpty(taskInfoList)) {
                for (ActivityManager.RunningAppProcessInfo processInfo : taskInfoList) {
                    // Importance values above IMPORTANCE_VISIBLE mark processes that the user
                    // cannot see, so only those are collected.
                    if (processInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        list.addAll(Arrays.asList(processInfo.pkgList));
                    }
                }
                // Drops the first occurrence of this app's own package name.
                list.remove(NineAppsApplication.getInstance().getPackageName());
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager) AppContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = manager.getRunningTasks(50);
            if (taskInfoList != null && taskInfoList.size() != 0) {
                list = new ArrayList<>();
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    list.add(taskInfo.topActivity.getPackageName());
                }
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            list = ProcessScanner.listProcessNames(NineAppsApplication.getInstance());
        }
        return list;
    }

    public static class ProcessScanner {
        /**
         * Names of /proc entries already ruled out, shared by all scans. The retainAll at the
         * start of each scan removes names no longer present in /proc.
         */
        public static CopyOnWriteArrayList<String> SKIP_NAME;

        public static Pattern namePattern;

        static {
            SKIP_NAME = new CopyOnWriteArrayList<>();
            // Matches the leading run of letters, digits, dots and underscores, so a cmdline of
            // com.example.app:remote yields com.example.app.
            namePattern = Pattern.compile("^[A-Za-z0-9\\._]*");
        }

        // Scans /proc and collects the package names of processes with a higher oom_score than this app
        public static List<String> listProcessNames(Context context) {
            List<String> list = new ArrayList<String>();
            File root = new File("/proc");
            File[] files = root.listFiles();
            if (!ListUtils.isListEmpty(SKIP_NAME)) {
                SKIP_NAME.retainAll(Arrays.asList(root.list()));
            }

            String packageName = null;
            int myOomScore = Integer.MAX_VALUE;
            for (File file : files) {
                String name = file.getName();

                // Entries cached in SKIP_NAME are passed over without being read again; these are
                // plain files, non-numeric names and rejected processes.
                if (SKIP_NAME.contains(name)) {
                    continue;
                }

                if (!file.isDirectory()) {
                    SKIP_NAME.add(name);
                    continue;
                }

                int pid;
                try {
                    pid = Integer.parseInt(name);
                } catch (NumberFormatException e) {
                    SKIP_NAME.add(name);
                    continue;
                }

                // Any failure reading or parsing this pid's files, such as a non-numeric
                // oom_score, skips only this pid and does not add it to SKIP_NAME.
                try {
                    if (isPidDir(pid, name)) {
                        String cmdline = readFileText(String.format("/proc/%d/cmdline", pid));
                        // readFileText turns an empty file into the text null, so that text is
                        // rejected along with system UI and names containing a slash.
                        if (cmdline == null || cmdline.equals("null") || cmdline.contains("com.android.systemui") || cmdline.contains("/")) {
                            SKIP_NAME.add(name);
                            continue;
                        }
                        int oomscore = Integer.parseInt(readFileText(String.format("/proc/%d/oom_score", pid)));
                        // Only a process of this app whose name continues with a colon sets
                        // myOomScore. Until such a process is met in /proc listing order, the
                        // MAX_VALUE start stops any other process from being collected.
                        if (cmdline.startsWith(NineAppsApplication.getInstance().getPackageName()) && cmdline.startsWith(NineAppsApplication.getInstance().getPackageName() + ":")) {
                            myOomScore = oomscore;
                        }
                        // Other apps' processes with a higher oom_score than this app are each
                        // added once, by their leading package name.
                        if (oomscore > myOomScore && !cmdline.startsWith(NineAppsApplication.getInstance().getPackageName())) {
                            Matcher matcher = namePattern.matcher(cmdline);
                            if (matcher.find()) {
                                packageName = matcher.group();
                                if (!list.contains(packageName)) {
                                    list.add(packageName);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }

            }
            return list;
        }

        public static String readFileText(String path) throws IOException {
            StringBuilder fileData = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(path));
            // readLine returns null on an empty file, and appending that null gives the text null.
            fileData.append(reader.readLine());
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                fileData.append('\n').append(line);
            }
            reader.close();
            return fileData.toString();
        }

        public static boolean isPidDir(int pid, String name) throws IOException {
            return true;
        }

    }
}
