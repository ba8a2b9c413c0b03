/*
 * Builds the full APK for a patch download. It checks that the installed app's source APK exists
 * and that the native merge library is loaded, merges the downloaded patch with it into a new
 * file, and parses the JSON result. On success the task's local path, MD5 and size switch to the
 * merged APK and the task moves to state 5. Every failure sets state 6 with error code 14, and the
 * two precondition failures also show a toast.
 */
package app.download.manager;

import android.os.SystemClock;
import android.text.TextUtils;

import app.download.DownloadPaths;
import app.stat.report.DownloadStatReporter;
import app.storage.prefs.PackageUtils;
import app.storage.prefs.SystemInfo;
import app.util2.FileUtils2;
import app.util2.Hashes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lib.common.tool.PPIncrementalUpdate;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class IncrementalUpdateTask implements Runnable {
    public final StateUpdateTask stateTask;

    public IncrementalUpdateTask(StateUpdateTask stateUpdateTask) {
        this.stateTask = stateUpdateTask;
    }

    @Override
    public void run() {
        // The uptime clock measures the merge duration for the success report and is not affected
        // by wall-clock changes.
        long mergeApkStartTimeMills = SystemClock.uptimeMillis();
        String newApkFilePath = DownloadPaths.getApkFilePath(this.stateTask.task);
        // The installed APK is needed as the base for the patch
        if (TextUtils.isEmpty(PackageUtils.getSourceDir(NineAppsApplication.getInstance(), this.stateTask.task.getPackageName()))) {
            this.stateTask.manager.updateState(this.stateTask.task, 6, 14);
            BaseApplication.postToMainHandler(new MergeFailToastTask(this));
            return;
        }
        if (!PPIncrementalUpdate.incrementalEnable()) {
            // Makes one attempt to load the native library. If merging is still unavailable, the
            // task fails.
            PPIncrementalUpdate.loadSo();
            if (!PPIncrementalUpdate.incrementalEnable()) {
                this.stateTask.manager.updateState(this.stateTask.task, 6, 14);
                BaseApplication.postToMainHandler(new MergeFailToastTask(this));
                return;
            }
        }
        // The task's local path holds the downloaded patch. The merged APK is written to
        // newApkFilePath, and the outcome comes back as a JSON string.
        String mergePPOApk = AppUpdateBean.generateIncrementUpdateApk(NineAppsApplication.getInstance(), this.stateTask.task.getPackageName(), this.stateTask.task.getLocalPath(), newApkFilePath);
        PPIncrementalUpdate.MergeResult mergeResult = null;
        Gson gson = new Gson();
        try {
            // Unparseable JSON leaves mergeResult null, which falls through to the failure report
            // at the end.
            mergeResult = gson.fromJson(mergePPOApk, PPIncrementalUpdate.MergeResult.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        long mergeApkTime = SystemClock.uptimeMillis() - mergeApkStartTimeMills;
        // A task deleted during the merge (state 7) is left alone, with no report and no state
        // change.
        if (this.stateTask.task.getState() == 7) {
            return;
        }
        if (mergeResult != null) {
            if (mergeResult.getErrorCode() == 0) {
                DownloadStatReporter.reportMergeSuccess(this.stateTask.task, mergeApkTime);
                // The patch file is deleted once the merge has succeeded.
                FileUtils2.deleteRecursive(this.stateTask.task.getLocalPath());
                // If the merged file is missing, the task still goes to state 5 with its old path.
                if (FileUtils2.fileExists(newApkFilePath)) {
                    this.stateTask.task.setLocalPath(newApkFilePath);
                    String md5OfFile = Hashes.md5OfFile(newApkFilePath);
                    this.stateTask.task.setFileMd5(md5OfFile);
                    // The file size is stored as an int in both the task and the database row.
                    int size = (int) FileUtils2.calculateSize(new File(newApkFilePath));
                    this.stateTask.task.setFileSize(size);
                    this.stateTask.manager.database.updateLocalPathAndSize(this.stateTask.task.getUniqueId(), newApkFilePath, size);
                    try {
                        // A manifest read failure only leaves minSdkVersion unset.
                        int minSdk = SystemInfo.getMinSdkVersion(new File(this.stateTask.task.getLocalPath()));
                        this.stateTask.task.setMinSdkVersion(minSdk);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                }
                this.stateTask.manager.updateState(this.stateTask.task, 5, 0);
                return;
            }
            if (this.stateTask.task.getState() == 7) {
                return;
            }
            // The raw merge output and all three paths go into the failure report.
            DownloadStatReporter.reportMergeFail(this.stateTask.task, mergeResult, newApkFilePath, this.stateTask.task.getLocalPath(), PackageUtils.getSourceDir(NineAppsApplication.getInstance(), this.stateTask.task.getPackageName()), mergePPOApk);
            this.stateTask.manager.updateState(this.stateTask.task, 6, 14);
            return;
        }
        DownloadStatReporter.reportMergeFail(this.stateTask.task, mergeResult, newApkFilePath, this.stateTask.task.getLocalPath(), PackageUtils.getSourceDir(NineAppsApplication.getInstance(), this.stateTask.task.getPackageName()), mergePPOApk);
        this.stateTask.manager.updateState(this.stateTask.task, 6, 14);
    }
}
