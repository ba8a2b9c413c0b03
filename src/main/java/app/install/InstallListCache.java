/*
 * Keeps a set of package names, both in a static in-memory set and as keys in the
 * "install_list_info" preferences file. addRecord writes to both stores, isRecorded checks either,
 * and removeRecord deletes from both. reportAndClear goes through the persisted names and reports
 * an install success for each one that is now installed and whose download task is completed. It
 * then empties both stores. Every method is synchronized on the class, so the two stores change
 * together.
 */
package app.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.download.DownloadTaskHelper;
import app.stat.report.InstallStatReporter;
import app.util2.AppUtils;

import androidx.core.content.SharedPreferencesCompat.EditorCompat;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 新安装列表的软件安装信息缓存
 */
public class InstallListCache {

    /**
     * Holds names added in this process; the preferences also keep names across restarts.
     */
    public static HashSet<String> installedPackages = new HashSet<>();

    /**
     * Only persisted keys are examined, and names that are not installed or lack a completed task
     * are dropped with no report. Both stores are cleared afterwards, even when nothing was
     * reported.
     */
    public static synchronized void reportAndClear(Context context) {
        SharedPreferences pref = context.getSharedPreferences("install_list_info",
                Context.MODE_PRIVATE);
        Map<String, ?> datas = pref.getAll();
        Set<String> keySet = datas.keySet();
        for (String packageName : keySet) {
            if (AppUtils.isPackageInstalled(context, packageName)) {
                DownloadTaskInfo taskInfo = DownloadTaskHelper.findTaskByPackage(packageName);
                if (taskInfo != null && taskInfo.isCompleted()) {
                    // The install success is reported with the value 2 and the task's own alert
                    // type.
                    InstallStatReporter.reportInstallSuccess(taskInfo, 2,
                            taskInfo.getAlertType());
                }
            }
        }

        installedPackages.clear();
        SharedPreferences.Editor editor = pref.edit().clear();
        EditorCompat.getInstance().apply(editor);
    }

    public static synchronized void removeRecord(Context context, String packageName) {
        // A name missing from both the memory set and the preferences returns early.
        boolean isRecoded = isRecorded(context, packageName);
        if (!isRecoded) {
            return;
        }
        installedPackages.remove(packageName);
        SharedPreferences pref = context.getSharedPreferences("install_list_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(packageName);
        EditorCompat.getInstance().apply(editor);
    }

    /**
     * Both the memory set and the preferences are checked. Names persisted in preferences but not
     * added in this process count as recorded.
     */
    public static synchronized boolean isRecorded(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        return installedPackages.contains(packageName)
                || context.getSharedPreferences("install_list_info", Context.MODE_PRIVATE)
                        .contains(packageName);
    }

    /**
     * Empty or null names are ignored. The preference value is an empty string because only the
     * key's presence is checked. The write uses the application context, so no caller context is
     * needed.
     */
    public static synchronized void addRecord(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        installedPackages.add(packageName);

        Context context = NineAppsApplication.getInstance();
        SharedPreferences pref = context.getSharedPreferences("install_list_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(packageName, "");
        EditorCompat.getInstance().apply(editor);
    }
}
