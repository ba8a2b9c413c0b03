/*
 * Exposes download task control to in-process clients through LocalBinder, passing each call to
 * the shared DownloadManager2 instance taken in onCreate. onStartCommand handles three test
 * actions, which build, delete or start tasks by URL. ChannelManager callbacks are registered in
 * onCreate and removed in onDestroy, and they trigger pending-task resumes and errored-task
 * retries. Every task method relies on downloadManager, which stays null until onCreate has run.
 * Android calls onCreate before onBind or onStartCommand.
 */
package com.mobile.indiapp.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.callback.StatusCallback;
import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.update.ChannelManager;
import app.util2.FileUtils2;
import app.util2.LogUtils;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound service that forwards task operations to the shared DownloadManager2. It is also a
 * StatusCallback registered with ChannelManager, so it reacts to that manager's lost-network and
 * connected-network reports.
 */
public class DownloadService extends Service implements StatusCallback {
    public final IBinder binder = new LocalBinder();
    public DownloadManager2 downloadManager;

    public void startTask(DownloadTaskInfo task) {
        downloadManager.createTask(task);
    }

    public void deleteTask(DownloadTaskInfo task) {
        downloadManager.deleteTask(task, true, false);
    }

    public void resumeTask(DownloadTaskInfo task) {
        downloadManager.resumeTask(task);
    }

    public void pauseTask(DownloadTaskInfo task) {
        pauseTask(task.getUniqueId());
    }

    public void pauseTask(String uniqueId) {
        downloadManager.stopTaskById(uniqueId, false);
    }

    public void pauseAll() {
        // The map is iterated live. ConcurrentHashMap iteration throws no
        // ConcurrentModificationException if stopping a task changes it, and a null map means
        // there is nothing to pause.
        ConcurrentHashMap<String, DownloadTaskInfo> taskInfos = downloadManager.getDownloadTasks();
        if (taskInfos != null) {
            for (DownloadTaskInfo info : taskInfos.values()) {
                pauseTask(info);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cast this to LocalBinder and call getService to reach this instance directly.
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logInfo("DownloadService:onCreate()");
        downloadManager = DownloadManager2.getInstance();
        ChannelManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Pairing this removal with the registration in onCreate keeps ChannelManager from calling
        // back into a destroyed service.
        ChannelManager.getInstance().removeListener(this);
        LogUtils.logInfo("DownloadService:onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart the service with a null intent, hence this
        // check.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("action_9appspro_test_download")) {
                    String url = intent.getStringExtra("url");
                    String path = intent.getStringExtra("path");
                    String fileName = FileUtils2.getFileBaseName(FileUtils2.getUrlFileName(url));
                    int resType = intent.getIntExtra("resType", 0);
                    DownloadTaskInfo task = new DownloadTaskInfo();
                    // The URL doubles as the unique id, which lets the delete by URL below find
                    // any earlier task for the same address.
                    task.setUniqueId(url);
                    task.setDownloadUrl(url);
                    task.setShowName(fileName);
                    task.setResType(resType);

                    // This runs before startTask, so any task already held under this URL id is
                    // deleted before the new one is created.
                    startTaskByUrl(url, true);
                    startTask(task);
                } else if (action.equals("action_9appspro_test_delete")) {
                    String url = intent.getStringExtra("downloadUrl");
                    startTaskByUrl(url, true);
                } else if(action.equals("action_9appspro_test_download2")){
                    DownloadTaskInfo task = DownloadTaskHelper.buildChromeTask();
                    startTask(task);
                }
            }
        }
        return Service.START_STICKY;
    }


    public class LocalBinder extends Binder {
        public DownloadService getService() {
            // Returns the outer service object, so a client bound in the same process calls its
            // methods directly.
            return DownloadService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logInfo("DownloadService:onUnbind()");
        return super.onUnbind(intent);
    }


    @Override
    public void onNetworkLost() {
        // Called by ChannelManager when the network is lost, which resumes the pending tasks.
        downloadManager.resumePendingTasks();
    }

    @Override
    public void onNetworkConnected(String msg) {
        // The network type is not used. Any connected network retries the errored tasks.
        downloadManager.retryErroredTasks();
    }

    /**
     * Deletes the task whose unique id equals url and passes silentInstall on to the manager.
     */
    public void startTaskByUrl(String url, boolean silentInstall) {
        downloadManager.deleteTaskById(url, silentInstall);
    }

    /**
     * Deletes, not pauses, a task whose package name equals packageName and whose res type isn't
     * 8. A null packageName matches nothing, since equals(null) is false. The delete is silent if
     * either the task was a silent download or silentInstall is true.
     */
    public void pauseTasksByPackage(String packageName, boolean silentInstall) {
        ConcurrentHashMap<String, DownloadTaskInfo> taskInfos = DownloadManager2.getInstance().getDownloadTasks();
        if (taskInfos != null) {
            for (String key : taskInfos.keySet()) {
                // get can return null if another thread removed the key after the key iteration
                // reached it, hence the null check below.
                DownloadTaskInfo info = taskInfos.get(key);
                if (info != null && info.getPackageName() != null && info.getPackageName().equals(packageName)
                        && info.getResType() != 8) {
                    // only the first matching task is handled
                    downloadManager.deleteTaskById(info.getUniqueId(), info.isSilenceDownload() || silentInstall);
                    return;
                }
            }
        }
    }

}
