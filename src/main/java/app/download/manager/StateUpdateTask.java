/*
 * Runs on the download executor for each updateState call. It writes the state, error code and
 * extend map to the database, and does follow-up work only if that write returns 0. State 5 clears
 * the task's segments. State 4 finishes the file by unpacking gzip or renaming the temp file,
 * checks its MD5 and then calls updateState(5), which queues another run of this class; resource
 * type 1 goes to IncrementalUpdateTask instead.
 */
package app.download.manager;

import android.text.TextUtils;

import app.stat.report.DownloadStatReporter;
import app.storage.prefs.PackageUtils;
import app.util2.FileUtils2;
import app.util2.GzipUtil;
import app.util2.Hashes;
import app.util2.LogUtils;
import app.util2.ThreadPools;
import app.util2.ToastUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class StateUpdateTask implements Runnable {
    public final DownloadManager2 manager;
    public final DownloadTaskInfo task;
    public final int state;
    public final int errorCode;

    public StateUpdateTask(DownloadManager2 manager, DownloadTaskInfo task, int state, int errorCode) {
        this.manager = manager;
        this.task = task;
        this.state = state;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (manager.database.updateStateAndError(task.getUniqueId(), state, errorCode, task.writeExtendMap()) == 0) {
            if (state == 5) {
                // Segments leave memory only after the database delete returns 0.
                if (manager.database.deleteSegments(task.getUniqueId()) == 0) {
                    manager.segments.remove(task.getUniqueId());
                }
            } else if (state == 4) {
                String fileMd5;
                // The completion time is set in memory; purgeExpiredTasks ages silent tasks by it.
                task.setCompleteTime(System.currentTimeMillis());
                if (task.isGzipDownload() && task.getResType() == 0) {
                    // Gzip is handled only for resource type 0. The temp file is unpacked into the
                    // local path and then deleted whether or not unpacking worked.
                    GzipUtil.OpResult opResult = GzipUtil.decompressFile(task.getTmpPath(), task.getLocalPath());
                    FileUtils2.deleteRecursive(task.getTmpPath());
                    if (!opResult.getSuccess()) {
                        DownloadStatReporter.reportUncompressFail(task, opResult);
                        // A message containing ENOSPC sets state 6 with code 4 and shows a toast,
                        // with no retry.
                        if (!TextUtils.isEmpty(opResult.getMessage()) && opResult.getMessage().contains("ENOSPC")) {
                            manager.updateState(task, 6, 4);
                            ToastUtils.showToastResAsync(R.string.string_sdcard_no_space);
                            return;
                        } else {
                            // Retry the download without gzip
                            task.removeGzipInfo();
                            // Any other unpack failure drops the gzip info, and resetTask starts a
                            // fresh download after synchronously clearing the row and the
                            // segments.
                            manager.resetTask(task);
                            return;
                        }
                    }
                    fileMd5 = Hashes.md5OfFile(task.getLocalPath());
                    task.setFileMd5(fileMd5);
                } else {
                    // The MD5 is taken from the temp file before it is renamed to the local path.
                    fileMd5 = Hashes.md5OfFile(task.getTmpPath());
                    FileUtils2.renameFile(task.getTmpPath(), task.getLocalPath());
                    task.setFileMd5(fileMd5);
                }
                if (task.getResType() == 1) {
                    // The merge runs on the cached pool, so this executor job does not wait for
                    // it; IncrementalUpdateTask sets the final state.
                    ThreadPools.cachedThreadPool.execute(new IncrementalUpdateTask(this));
                    return;
                } else if (task.getResType() == 0) {
                    if (FileUtils2.fileExists(task.getLocalPath())) {
                        try {
                            int minSdkVersion = PackageUtils.getManifestMinSdk(new File(task.getLocalPath()));
                            task.setMinSdkVersion(minSdkVersion);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        // A mismatch counts only when both the server MD5 and the file MD5 are
                        // present, so an empty server MD5 skips the check. A mismatch gives state
                        // 6 with code 20.
                        if (!TextUtils.isEmpty(task.getServerFileMd5()) && !TextUtils.isEmpty(fileMd5) && !fileMd5.equals(task.getServerFileMd5())) {
                            LogUtils.logDebug("Downloader", "MD5错误,下载失败:serverFileMd5:" + task.getServerFileMd5() + " ,FileMd5:" + task.getFileMd5());
                            manager.updateState(task, 6, 20);
                            return;
                        } else if (TextUtils.isEmpty(task.getPackageName())) {
                            try {
                                task.setPackageName(PackageUtils.getManifestPackageName(new File(task.getLocalPath())));
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (task.getResType() == 9 && FileUtils2.fileExists(task.getLocalPath())) {
                    // Type 9 gets the same MD5 check without any manifest reads. All other types
                    // skip the checks.
                    if (!(TextUtils.isEmpty(task.getServerFileMd5()) || TextUtils.isEmpty(fileMd5) || fileMd5.equals(task.getServerFileMd5()))) {
                        manager.updateState(task, 6, 20);
                        return;
                    }
                }
                // Reaching here moves the task to state 5, which queues another StateUpdateTask
                // that clears the segments.
                manager.updateState(task, 5, 0);
            }
        }
    }
}
