/*
 * Prepares a blurred copy of the wallpaper and starts the lock screen once it is ready.
 * launchLocker runs the load on a pool thread. loadBlurBitmap first uses the in-memory holder,
 * then a recent blur file on disk, and otherwise blurs the system wallpaper and saves the result.
 * launchStatus lets a launch and a finish each happen once per cycle, and the shared holder is
 * read and set under lock.
 */
package app.locker.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import c.m.a.e.i.placeholder.EmptyHolder;
import c.m.a.e.i.system.WallpaperBlur;
import app.util2.BitmapUtils;
import app.util2.LogUtils;
import app.util2.ThreadPools;

import com.mobile.indiapp.biz.locker.LockerActivity;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class WallpaperBlurManager {

	/**
	 * Launch state: values 1 to 4 block a new launch and allow finishLocker; zero, negatives and 5
	 * or more allow a launch; finishLocker sets 5.
	 */
	public AtomicInteger launchStatus = new AtomicInteger();
	/**
	 * A zero-length array used only as the monitor for cachedBitmap.
	 */
	public Object[] lock = new Object[0];

	public BlurBitmapHolder cachedBitmap = null;

	public Runnable launchTask = new Runnable() {

		@Override
		public void run() {
			if (WallpaperBlurManager.this.loadBlurBitmap(NineAppsApplication.getAppContext())) {
				LockerActivity.start(NineAppsApplication.getAppContext());
				// Success keeps the status at 1, which blocks further launches; failure resets it
				// to 0 so a later call can retry.
				launchStatus.set(1);
			} else {
				launchStatus.set(0);
			}
		}
	};

	public static class InstanceHolder {
		public static WallpaperBlurManager instance = new WallpaperBlurManager();
	}

	public static WallpaperBlurManager getInstance() {
		return InstanceHolder.instance;
	}

	public BlurBitmapHolder getCachedBitmap() {
		synchronized (lock) {
			return cachedBitmap;
		}
	}

	public void launchLocker() {
		int status = launchStatus.get();
		if (status >= 1 && status <= 4) {
			return;
		}
		LogUtils.logVerbose("launchLocker status: " + status);
		// Set before the task runs, so a second call made in the meantime returns early.
		launchStatus.set(1);
		ThreadPools.cachedThreadPool.execute(launchTask);
	}

	public void finishLocker() {
		int status = launchStatus.get();
		if (status <= 0 || status >= 5) {
			return;
		}

		LogUtils.logVerbose("finishLocker status: " + status);

		launchStatus.set(5);

		// An empty event is posted to the default EventBus, and status 5 lets the next
		// launchLocker start again.
		org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyHolder());
	}

	public void setLaunchStatus(int value) {
		launchStatus.set(value);
	}

	public void releaseCache() {
		if (cachedBitmap != null && !cachedBitmap.isMissingOrRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	//load blur wallpaper
	public boolean loadBlurBitmap(Context context) {
		BlurBitmapHolder holder = getCachedBitmap();
		if (holder != null && !holder.isMissingOrRecycled()) {
			//bitmap cache available
			LogUtils.logVerbose("cacheBitmap available");
			return true;
		} else {
			String blurPath = WallpaperBlur.getWallpaperBlurPath(context);
			File blurFile = new File(blurPath);

			if (blurFile.exists() && !isExpired(blurFile.lastModified())) {
				//load blur file from disk
				LogUtils.logVerbose("blurFile exist, modified time:" + blurFile.lastModified());
				Point screenSize = WallpaperBlur.getScreenSize(context);
				Bitmap bitmap = BitmapUtils.decodeScaledBitmap(blurPath, screenSize.x, screenSize.y);
				LogUtils.logVerbose("decode bitmap from file");
				// A failed decode returns false without regenerating the file.
				if (bitmap == null || bitmap.isRecycled()) {
					//ignore
				} else {
					LogUtils.logVerbose("decode bitmap&cache");
					setCachedBitmap(bitmap);
					return true;
				}
			} else {
				// generate blur file
				LogUtils.logVerbose("blurFile not exists");
				Bitmap bitmap = WallpaperBlur.cropToScreen(context, WallpaperBlur.getWallpaperBitmap(context, true));
				LogUtils.logVerbose("get and crop system wallpaper");
				if (bitmap == null || bitmap.isRecycled()) {
					// ignore
				} else {
					Bitmap blurred = WallpaperBlur.blurWallpaper(context, bitmap);
					LogUtils.logVerbose("blur crop wallpaper");
					if (blurred != null && !blurred.isRecycled()) {
						// Writing the file gives it a fresh modified time, so the next loads read
						// it from disk until it expires.
						WallpaperBlur.saveBitmap(blurred, blurPath);
						LogUtils.logVerbose("save wallpaper&cache");
						setCachedBitmap(blurred);
						return true;
					}
				}
			}
		}
		return false;
	}

	// The blurred wallpaper file is regenerated after one day.
	public static boolean isExpired(long modified) {
		long start = System.currentTimeMillis();
		// A file modified 25 hours ago gives a difference above 86,400,000 ms and counts as
		// expired; one modified 23 hours ago does not.
		return start - modified > 86400000L;
	}

	public void setCachedBitmap(final Bitmap bitmap) {
		synchronized (lock) {
			// An existing usable holder is kept, so a new bitmap is stored only when nothing is
			// cached or the cached one was recycled.
			if (cachedBitmap == null || cachedBitmap.isMissingOrRecycled()) {
				cachedBitmap = new BlurBitmapHolder(bitmap);
			}
		}
	}
}
