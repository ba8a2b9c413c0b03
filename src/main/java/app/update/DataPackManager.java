/*
 * Extracts downloaded data-pack archives onto external storage in the background and reports each
 * outcome to registered listeners on the main thread. unzipDataPackage screens the task, marks its
 * unique id as pending and runs the extraction on a cached thread pool. Each step, including the
 * start, is reported through notifyResult with an integer code. On success notifyResult records
 * the task as unzipped, saves it, reports a statistic and offers to delete the archive. Access
 * goes through a lazily created singleton, and the listener and pending-id lists are shared by the
 * UI and worker threads.
 */
package app.update;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import app.download.manager.DownloadManager2;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.storage.prefs.ZipUtils;
import app.dialog2.ConfirmDialog;
import app.util2.LogUtils;
import app.util2.StorageUtils;
import app.util2.SystemUtils;
import app.util2.ThreadPools;
import app.util2.ToastUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

  /**
   * 数据包管理类
   */
  public class DataPackManager {

      /**
       * Receivers of the result codes; the copy-on-write list lets notifyResult iterate while
       * listeners are added or removed.
       */
      public List<DataPackListener> listeners=new CopyOnWriteArrayList<DataPackListener>();
      /**
       * Unique ids of tasks whose extraction is running; while an id is here, further
       * unzipDataPackage calls for that task return after only the start notification.
       */
      public List<String> pendingUniqueIds=new CopyOnWriteArrayList<String>();
      public final void showDeleteDialog(final DownloadTaskInfo info){
          // Nothing is shown when the current activity is not alive, so a success reported while
          // no screen is active gets no delete prompt.
          Activity activity=SystemInfo.getCurrentActivity();
          if(!SystemUtils.isActivityAlive(activity)){
              LogUtils.logVerbose("the host activity is invalid");
              return;
          }
          final ConfirmDialog dialog=ConfirmDialog.create(activity);
          dialog.setTitle(activity.getString(R.string.data_pack_delete));
              // The positive button carries the postpone label and the negative one the confirming
              // label, so deletion happens in onNegativeClick.
              dialog.setPositiveText(activity.getString(R.string.check_update_dialog_later));
              dialog.setNegativeText(activity.getString(R.string.dialog_yes));
              dialog.showWithListener(new ConfirmDialog.ButtonClickListener() {
                  @Override
                  public void onPositiveClick(View view) {
                      dialog.dismiss();
                      StatisticsManager.getInstance().reportEvent("10001", "168_3_3_2_0");
                  }

                  @Override
                  public void onNegativeClick(View view) {
                      dialog.dismiss();
                      DownloadManager2.getInstance().deleteTaskById(info.getUniqueId(), true);
                      StatisticsManager.getInstance().reportEvent("10001", "168_3_3_1_0");
                  }
              });
          // An exposure event is reported as soon as the dialog is shown, separately from the
          // click events.
          StatisticsManager.getInstance().reportEvent("10010", "168_3_3_0_0");
      }

      public synchronized void removeListener(DataPackListener listener) {
          listeners.remove(listener);
      }

      public static DataPackManager instance=null;
      public static DataPackManager getInstance(){
          // Double-checked creation: the inner null test stops two threads that both saw null from
          // building two instances.
          if(instance==null) {
              synchronized (DataPackManager.class) {
                  if (instance == null) {
                      instance = new DataPackManager();
                  }
              }
          }
          return instance;
      }

      /**
       * 解压obb数据包
       */
      public void unzipDataPackage(final DownloadTaskInfo info){
          // Result codes sent to listeners: 0 started, 1 done (also when already unzipped), -1
          // extraction error, -2 no mounted external storage, -3 archive file missing.
          if(info==null){
              return;
          }
          // The start code goes out before the pending check, so a duplicate call still notifies 0
          // but sends no final code of its own.
          notifyResult(info,0);///开始解压obb
          if(pendingUniqueIds.contains(info.getUniqueId())){
              return;
          }
          if(info.isUnzipDataPackage()){
              notifyResult(info,1);//该数据包已经解压过
              return;
          }
          if(!StorageUtils.isExternalStorageMounted()){
              notifyResult(info,-2);
              return;
          }
          // The id is added before the worker starts and removed when the file is missing, after
          // success and after an IOException, so a finished or failed task can be retried.
          pendingUniqueIds.add(info.getUniqueId());
          ThreadPools.cachedThreadPool.execute(new Runnable() {
              @Override
              public void run() {
                  File dataPackFile=new File(info.getLocalPath());
                  if(!dataPackFile.exists()){
                     notifyResult(info,-3);
                      pendingUniqueIds.remove(info.getUniqueId());
                     return;
                  }
                  try {
                      // Entries are extracted relative to the external storage root, so paths
                      // inside the archive decide where the data ends up.
                      ZipUtils.unzip(dataPackFile, Environment.getExternalStorageDirectory().getPath() + "/");
                      notifyResult(info,1);
                  }catch (IOException e){
                      e.printStackTrace();
                      notifyResult(info,-1);
                  }
                  pendingUniqueIds.remove(info.getUniqueId());
              }
          });
      }

      /**
       * 增加obb监听器
       */
    public synchronized void addListener(DataPackListener listener) {
    	if (listeners.contains(listener)) {
    		return;
    	}
        listeners.add(listener);
    }
      /**
       * Work is posted to the main handler, so toasts, the dialog and listener callbacks run on
       * the UI thread whichever thread reported; an exception thrown while posting is swallowed.
       */
      public final synchronized void notifyResult(final DownloadTaskInfo info,final int result){
          try{
              BaseApplication.postToMainHandler(new Runnable() {
                  @Override
                  public void run() {
                      switch (result){
                          case -1:
                              ToastUtils.showToastAsync("Unzip Data Failure");//解压obb失败
                              break;
                          case -2:
                              ToastUtils.showToastAsync("No Sdcard");//sd卡不可用
                              break;
                          case -3:
                              ToastUtils.showToastAsync("Data package file isn't exist");//obb文件不存在
                              break;
                          case 1:
                              reportObbPopup(info);
                              // Success marks the task as unzipped and saves it, which makes later
                              // unzipDataPackage calls report 1 at once without extracting again.
                              info.setUnzipDataPackage(true);
                              DownloadManager2.getInstance().saveExtendInfo(info);
                              showDeleteDialog(info);//解压成功，提示删除obb文件
                              break;
                      }
                      // Listeners are told after the switch for every code, including 0, which has
                      // no toast.
                      for(DataPackListener listener:listeners){
                          listener.onResult(info,result);
                      }
                  }
              });
          }catch (Exception e){}
      }

      public final void reportObbPopup(DownloadTaskInfo info){
          // A nonzero popup position is put into the event id, e.g. position 3 gives 168_3_0_4_3;
          // zero uses a fixed id instead.
          if (info.getObbDownloadDialogPopupPos() != 0) {
              StatisticsManager.getInstance().reportEvent("10010", "168_3_0_4_{POS}".replace("{POS}", String.valueOf(info.getObbDownloadDialogPopupPos())));
          } else {
              StatisticsManager.getInstance().reportEvent("10010", "168_3_1_4_1");
          }
      }
      public static interface DataPackListener{
          public void onResult(DownloadTaskInfo info,int result);
      }
  }
