/*
 * Reports which app package is in the foreground, picking a method by Android API level. On API 21
 * it checks the first running app process. Below 21 it reads the top task. From 22 up to but not
 * including N it takes the most recently used package from usage stats, and falls back to a /proc
 * scan when usage access is missing or the stats come back empty. ProcessScanner does that scan
 * and keeps static state across calls (ignored pids, confirmed packages, and the last pid and
 * name), so later scans reuse earlier results. On N and later no branch matches and the returned
 * list is empty.
 */
package app.storage.prefs;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.core2.AppContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForegroundUtils {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<String> getForegroundPackages(Context context) {
        // Holds at most one package. Any exception inside the branches is printed and the list is
        // returned as it stands, possibly empty.
        List<String> result = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {  //lollipop

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
                // Only the first entry of the running-process list is examined. It is added only
                // when its importance is foreground, so a non-foreground first entry yields an
                // empty list.
                ActivityManager.RunningAppProcessInfo appProcess = appProcessInfos.get(0);
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result.add(appProcess.processName);
                }
                // below lollipop
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) AppContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for just one task, the top one, whose top activity's package becomes the
                // result.
                List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
                if (ListUtils.isListNotEmpty(taskInfos)) {
                    result.add(taskInfos.get(0).topActivity.getPackageName());
                }
                //5.1 - 6.0
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (SystemInfo.hasUsageAccess()) {
                    class MyComparator implements Comparator<UsageStats> {
                        @Override
                        public int compare(UsageStats lhs, UsageStats rhs) {
                            // Sorts by lastTimeUsed descending, so index 0 is the most recent;
                            // times 500 and 900 put 900 first. It compares instead of subtracting,
                            // so long differences never get squeezed into an int.
                            return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1 : (lhs.getLastTimeUsed() == rhs.getLastTimeUsed()) ? 0 : 1;
                        }
                    }
                    MyComparator mComparator = new MyComparator();
                    long ts = System.currentTimeMillis();
                    UsageStatsManager usageStatsManager = (UsageStatsManager) AppContextHolder.getAppContext().getSystemService(Context.USAGE_STATS_SERVICE);
                    // Covers everything from time 0 up to now, so any package ever recorded can
                    // win the sort.
                    List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
                    if (usageStats != null && !usageStats.isEmpty()) {
                        Collections.sort(usageStats, mComparator);
                        LogUtils.logInfo("queryUsageStats.get(0).getPackageName():" + usageStats.get(0).getPackageName());
                        result.add(usageStats.get(0).getPackageName());
                    }else{
                    	String fgPackage = getForegroundProcess(context);
                    	if(fgPackage!=null)
                    		result.add(fgPackage);
                    }
                } else {
                	String fgPackage = getForegroundProcess(context);
                	if(fgPackage!=null)
                		result.add(fgPackage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getForegroundProcess(Context context){
        return ProcessScanner.getForegroundProcessName(context);
    }

    /**
     * Static, process-wide scanner. Its fields persist between calls, and each call both reads and
     * updates them.
     */
    public static class ProcessScanner {

        /**
         * Names of /proc entries to skip in later scans. It is pruned to entries still present at
         * the start of each scan, so exited pids drop out and a reused pid number is judged again.
         */
        public static CopyOnWriteArrayList<String> ignoredProcesses = new CopyOnWriteArrayList<>();
        /**
         * Packages that already passed hasLauncherIcon, so repeat checks skip the PackageManager
         * lookup.
         */
        public static CopyOnWriteArrayList<String> validPackages = new CopyOnWriteArrayList<>();
        /**
         * Result of the previous scan, including null. It is reused when the same pid wins again
         * or when the new winner fails the icon check.
         */
        public static String lastProcessName;
        /**
         * Matches the leading run of letters, digits, dots and underscores, so "com.example.app
         * --flag" trims to "com.example.app".
         */
        public static Pattern packageNamePattern = Pattern.compile("^[A-Za-z0-9\\._]*");
        public static int lastPid;

        public static String getForegroundProcessName(Context context) {
            File[] files = new File("/proc").listFiles();
            String foregroundProcess = null;
            String lastPidString = "";
            int pid;

            // Starting at MAX_VALUE lets the first qualifying process win. Only a strictly higher
            // score is skipped, so on a tie the later pid in listing order replaces the earlier
            // one.
            int lowestOomScore = Integer.MAX_VALUE;
            if (!ListUtils.isListEmpty(ignoredProcesses)) {
                ignoredProcesses.retainAll(Arrays.asList(new File("/proc").list()));
            }
            for (File file : files) {
                String pidString = file.getName();


                if (ignoredProcesses.contains(pidString)) {
                    continue;
                }

                // Non-directories and non-numeric names can never be processes, so they are
                // ignored for good.
                if (!file.isDirectory()) {
                    ignoredProcesses.add(pidString);
                    continue;
                }
                try {
                    pid = Integer.parseInt(pidString);
                } catch (NumberFormatException e) {
                    ignoredProcesses.add(pidString);
                    continue;
                }

                try {
                    if (!isAppProcess(pid, pidString)) continue;

                    // readFirstLines turns an empty file into the text "null" because
                    // StringBuilder appends a null line that way. That is why the check below
                    // compares against "null". Names containing ":" or "/" are also dropped.
                    String cmdline = readFirstLines(String.format("/proc/%d/cmdline", pid));
                    // care only about foreground app
                    if (cmdline == null
                            // Zygote
                            || cmdline.equals("null")
                            || cmdline.contains("com.android.systemui")
                            || cmdline.contains(":")
                            || cmdline.contains("/")) {
                        ignoredProcesses.add(pidString);
                        continue;
                    }
                    // get most possible app
                    String oomScore = readFirstLines(String.format("/proc/%d/oom_score", pid));
                    int score = Integer.parseInt(oomScore);
                    if (score > lowestOomScore) continue;
                    // For a new pid, a readable oom_score_adj that is nonzero skips the process
                    // without lowering the best score. Otherwise the pid is remembered and its
                    // cmdline kept. When the same pid as the last accepted one comes up again, the
                    // cached name is used instead.
                    if (lastPid != pid) {
                        File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                        boolean isSuspiciousProcess = oomScoreAdj.canRead();
                        if (isSuspiciousProcess && Integer.parseInt(readFirstLines(oomScoreAdj.getAbsolutePath())) != 0 ) {
                            continue;
                        } else {
                            lastPid = pid;
                        }
                        foregroundProcess = cmdline;
                    } else {
                        // same pid as last time: reuse the cached process name
                        foregroundProcess = lastProcessName;
                    }
                    // Records the winning score and pid so the icon check after the loop can
                    // ignore this pid if it is rejected.
                    lowestOomScore = score;
                    lastPidString = pidString;

                } catch (Exception e) {
                    // A read or parse failure skips only this pid. It is not added to
                    // ignoredProcesses, so it is retried next scan.
                    e.printStackTrace();
                    e.getMessage();
                }
            }
            if (!TextUtils.isEmpty(foregroundProcess)) {
                Matcher m = packageNamePattern.matcher(foregroundProcess);
                if (m.find()) {
                    foregroundProcess = m.group();
                }
                // A winner without a label and icon is dropped in favour of the previous result,
                // and its pid is ignored from then on.
                if (!hasLauncherIcon(context, foregroundProcess)) {
                    foregroundProcess = lastProcessName;
                    ignoredProcesses.add(lastPidString);
                }
            }

            // Stored even when null, so the next scan's fallbacks start from this result.
            lastProcessName = foregroundProcess;
            return foregroundProcess;
        }

        /**
         * Returns true for a cached package or one whose ApplicationInfo has positive labelRes and
         * icon. Only positive answers are cached, and an unknown package gives false.
         */
        public static boolean hasLauncherIcon(Context context, String packageName) {
            try {
                if (!validPackages.contains(packageName)) {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    if (info == null || info.labelRes <= 0 || info.icon <= 0) {

                        return false;
                    }
                    validPackages.add(packageName);
                }
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Traces the second cgroup line. For example, "1:cpuacct:/uid_10057/pid_1234" with pid
         * 1234 ends with the pid, splits on ":" to "/uid_10057/pid_1234", then on "/" to
         * "uid_10057", giving uid 10057. Any other line count, or a background group, returns
         * false without ignoring the pid, so it is checked again next scan.
         */
        public static boolean isAppProcess(int pid, String pidString) throws IOException {
            String cgroup = readFirstLines(String.format("/proc/%d/cgroup", pid));
            if (TextUtils.isEmpty(cgroup))
                return false;
            String[] lines = cgroup.split("\n");
            if (lines.length != 2)
                return false;
            String cpuSubsystem = lines[0];
            String cpuAccountGroup = lines[1];
            // filter non-app processes
            if (!cpuAccountGroup.endsWith(Integer.toString(pid))) {
                ignoredProcesses.add(pidString);
                return false;
            }
            if (cpuSubsystem.endsWith("bg_non_interactive")) {
                return false;
            }
            String[] cpuSubsystems = cpuAccountGroup.split(":");
            String[] cpuSubsystemAccountGroups = cpuSubsystems[2].split("/");
            String uydString = cpuSubsystemAccountGroups[1].replace("uid_", "");
            int uid = Integer.parseInt(uydString);
            // Uids in this range are rejected and their pid is ignored permanently.
            if (uid >= 1000 && uid <= 1038){
                ignoredProcesses.add(pidString);
                return false;
            }
            return true;
        }

        /**
         * Despite its name, this reads the whole file and joins the lines with "\n".
         */
        public static String readFirstLines(String filePath) throws IOException {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader;
            reader = new BufferedReader(new FileReader(filePath));
            sb.append(reader.readLine());
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append('\n').append(line);
            }
            reader.close();
            return sb.toString();
        }
    }


}
