/*
 * Base for fragments that follow installed packages, download tasks and update checks. onCreate
 * registers the fragment four times with three singletons (package helper, download dispatcher for
 * task and status events, update manager), and onDestroy removes each registration. Every callback
 * implemented here is empty, so subclasses override only the events they use. Subclasses that
 * override onCreate or onDestroy must call super, or the fragment gets no events or stays
 * registered after it is destroyed.
 */
package app.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.callback.PackageCallback;
import app.callback.UpdateCallback;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.StatusListener;
import app.download.listener.TaskListener;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

public abstract class BaseAppFragment extends BaseStateFragment implements PackageCallback, TaskListener, StatusListener, UpdateCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens only after super.onCreate, so the base fragment is set up before
        // any dispatcher can call back.
        PackageManagerHelper.getInstance().addListener(this);
        DownloadEventDispatcher.getInstance().addTaskListener(this);
        DownloadEventDispatcher.getInstance().addStatusListener(this);
        UpdateManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        PackageManagerHelper.getInstance().removeListener(this);

        DownloadEventDispatcher.getInstance().removeTaskListener(this);
        DownloadEventDispatcher.getInstance().removeStatusListener(this);
        UpdateManager.getInstance().removeListener(this);
        // The listeners are removed before the parent teardown runs, which is the reverse of the
        // order used in onCreate.
        super.onDestroy();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onProgress(DownloadTaskInfo task, int updateFlag) {

    }

    @Override
    public void onTaskUpdated(DownloadTaskInfo task) {

    }

    @Override
    public void onSpeedChanged(DownloadTaskInfo task, int speed) {

    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo task, int toStatus, int fromStatus) {

    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo task, long totalSize) {

    }

    @Override
    public void onPackageFound(PackageInfo packageInfo) {

    }

    @Override
    public void onStateChanged(boolean hasUpdate) {

    }

    @Override
    public void onPackageMissing(String packageName) {

    }
}
