/*
 * Shares one bitmap among several ImageViews, held through weak references so the holder does not
 * keep views alive. bindView and recycle both hand their work to post, so the list and the views
 * are changed on the main thread. recycle clears each bound view's image before recycling the
 * bitmap, so no bound view is left showing it.
 */
package app.locker.screen;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.mobile.indiapp.common.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BlurBitmapHolder {

	public List<WeakReference<ImageView>> viewRefs = new ArrayList<>();
	public Bitmap bitmap = null;

	public BlurBitmapHolder(Bitmap mCacheBitmap) {
		bitmap = mCacheBitmap;
	}

	public synchronized void recycle() {
		post(new Runnable() {
			@Override
			public void run() {
				if (!viewRefs.isEmpty()) {
					for (WeakReference<ImageView> reference : viewRefs) {
						if (reference == null) {
							continue;
						}
						ImageView view = reference.get();
						if (view == null) {
							continue;
						}
						view.setImageBitmap(null);
					}
					viewRefs.clear();
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		});
	}

	public synchronized void bindView(final ImageView view) {
		// A null view, or a bitmap that is absent or already recycled, binds nothing.
		if (view == null || isMissingOrRecycled()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				boolean hasBind = false;
				for (WeakReference<ImageView> reference : viewRefs) {
					// Views are compared by identity, so binding the same view twice keeps one
					// reference but still resets its image.
					if (view == reference.get()) {
						hasBind = true;
						break;
					}
				}
				if (!hasBind) {
					viewRefs.add(new WeakReference<>(view));
				}
				view.setImageBitmap(bitmap);
			}
		});
	}

	public synchronized boolean isMissingOrRecycled() {
		return bitmap == null || bitmap.isRecycled();
	}

	// Runs on the main thread, posting there when called from another thread.
	public final void post(Runnable r) {
		if (r == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			BaseApplication.postToMainHandler(r);
		} else {
			r.run();
		}
	}
}
