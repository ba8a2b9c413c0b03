/*
 * Reports memory use and kills the background processes of other running packages. cleanProcesses
 * notifies its callback synchronously, and killBackgroundApps works through the running-package
 * list only when the kill permission is granted.
 */
package app.junk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import app.cleaner.floatball.MemoryUsage;
import app.process.RunningPackages;
import app.util2.ListUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.List;

public class ProcessKiller {

	private static ProcessKiller instance;

	public static ProcessKiller getInstance() {
		if (instance == null) {
			instance = new ProcessKiller();
		}

		return instance;
	}

	public interface ProgressCallback {

		void onStart();

		void onFinish(long freeMemory);
	}

	/**
	 * Both callbacks run immediately on the calling thread, one after the other.
	 */
	public void cleanProcesses(ProgressCallback listener) {
		listener.onStart();
		listener.onFinish(MemoryUsage.getUsedMemory(NineAppsApplication.getContext()));
	}

	/**
	 * 不包括自身
	 */
	public void killBackgroundApps() {
		List<String> pgList = RunningPackages.getRunningPackages();
		Context context = NineAppsApplication.getContext();

		if (ListUtils.isListNotEmpty(pgList)) {
			try {
	            //first check the permission
	            int bkkill = context.checkCallingOrSelfPermission("android.permission.KILL_BACKGROUND_PROCESSES");
	            if (bkkill == PackageManager.PERMISSION_GRANTED) {
	            	ActivityManager am = (ActivityManager) NineAppsApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	            	for (String item : pgList) {
	            		// Matches by prefix, so this app's own package and any package whose name
	            		// starts with it are skipped.
	            		if (item.startsWith(NineAppsApplication.getContext().getPackageName())) {
	            			continue;
	            		}
	            		// Package names containing ".uc." are never killed.
	            		if (item.contains(".uc.")) {
	            			continue;
	            		}
	            		am.killBackgroundProcesses(item);
	            	}
	            }
			} catch (Throwable e) {

			}
			
		}

	}

}
