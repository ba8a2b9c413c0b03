/*
 * Scans for junk files and caches, then deletes them, reporting progress through a callback. A
 * package-size task (only below Android M) and a path-scanning task feed their findings back as
 * numbered Handler messages. The Handler updates per-category CacheGroup totals and completion
 * flags, and once every scan flag is set it reports the grand total. startScan must run before
 * startClean, because startClean deletes whatever the scans gathered into the category map. A
 * posted timeout cancels unfinished tasks, and a generation counter drops cancellation results
 * left over from an earlier scan.
 */
package app.junk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import app.cache.listener.CacheScanListener;
import app.cache.listener.PackageStatsListener;
import app.cache.model.CacheGroup;
import app.cache.model.CacheItem;
import app.cache.task.AbstractCacheTask;
import app.cache.task.CacheScanTask;
import app.cache.task.PackageSizeTask;
import app.process.JunkCleanHelper;
import app.util2.ListUtils;
import app.util2.ThreadPools;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class JunkCleaner {

	/**
	 * onScanStarted is called directly on the thread that calls startScan; every other callback is
	 * delivered from the Handler's handleMessage.
	 */
	public interface CleanCallback {

		public void onScanStarted();

		public void onItemFound(int category, String name, long size,
				CacheItem item);

		public void onScanFinished(long totalSize);

		public void onCleanProgress(long size, CacheItem item);

		public void onCleanStarted();

		public void onCleanFinished();

		public void onPathScanned(String name);
	}

	private Context context;
	private AbstractCacheTask processScanTask;
	private PackageSizeTask systemScanTask;
	private CacheScanTask overallScanTask;
	private CleanCallback listener;

	/**
	 * 超时时间，毫秒
	 */
	private long timeoutMillis = 1000 * 20;

	/**
	 * This instance is replaced in initHandler by the constructor, so messages always reach the
	 * message-switching subclass on the constructing thread's looper.
	 */
	private Handler handler = new Handler();

	private boolean systemScanned = false;
	private boolean systemCleaned = false;
	private boolean processScanned = false;
	private boolean processCleaned = false;
	private boolean overallScanned = false;
	private boolean overallCleaned = false;
	private boolean running = false;
	/**
	 * Incremented for each scan so that cancellation callbacks from an older scan's tasks can
	 * recognise themselves as stale and be ignored.
	 */
	private volatile int scanGeneration = 0;

	/**
	 * After cancellation, a task whose generation still matches reports its partial results
	 * through onScanCancelled, which still sends the end-of-scan message, so the scan can still
	 * finish.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "timeOut Scan");
			cancelTasks();
		}
	};

	private HashMap<Integer, CacheGroup> categories = null;

	private static final String TAG = "JunkCleaner";

	public JunkCleaner() {
		initHandler();
	}

	/**
	 * Clears the existing map rather than replacing it, so code already holding the categories map
	 * sees the emptied contents.
	 */
	private void reset() {
		running = false;
		systemScanned = false;
		systemCleaned = false;
		processScanned = false;
		processCleaned = false;
		overallScanned = false;
		overallCleaned = false;

		if (categories != null) {
			categories.clear();
		} else {
			categories = new HashMap<Integer, CacheGroup>();
		}
	}

	/**
	 * Nulls each task after cancelling it so a later cancel call does nothing for tasks that are
	 * already gone.
	 */
	private void cancelTasks() {
		running = false;

		if (processScanTask != null) {
			processScanTask.cancel(true);
			processScanTask = null;
		}

		if (overallScanTask != null) {
			overallScanTask.cancel(true);
			overallScanTask = null;
		}

		if (systemScanTask != null) {
			systemScanTask.cancel(true);
			systemScanTask = null;
		}
	}

	/**
	 * Called after each end-of-scan message; it acts only on the last one, when all three scanned
	 * flags are true.
	 */
	private void finishScanIfReady() {
		if (processScanned && systemScanned && overallScanned) {
			running = false;
			// Flattens category 1 so each item is followed by its children, e.g. [A(a1,a2), B]
			// becomes [A, a1, a2, B].
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				CacheGroup sysCategory = getOrCreateCategory(1);
				if (ListUtils.isListNotEmpty(sysCategory.items)) {
					ArrayList<CacheItem> list = sysCategory.items;
					sysCategory.items = new ArrayList<CacheItem>();
					for (CacheItem item : list) {
						sysCategory.items.add(item);
						if (item.children != null) {
							sysCategory.items.addAll(item.children);
						}
					}
				}
			}
			long total = computeTotalSize();
			CleanCallback listener = getListener();
			if (listener != null) {
				listener.onScanFinished(total);
			}
			// Set by scanAndClean; it is cleared after use so a later plain scan does not trigger
			// deletion.
			if (cleanPending) {
				startClean();
			}
			cleanPending = false;
			handler.removeCallbacks(timeoutRunnable);
		}
	}

	/**
	 * Runs on a pooled thread; progress and completion come back as Handler messages 31, 14, 24
	 * and 32.
	 */
	public void startClean() {
		handler.removeCallbacks(timeoutRunnable);
		long startTime = System.currentTimeMillis();

		ThreadPools.cachedThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				// Message 14 marks the process clean as done straight away, because no process
				// scan task exists.
				handler.obtainMessage(31)
						.sendToTarget();
				handler.obtainMessage(14)
						.sendToTarget();
				JunkCleanHelper.cleanSystemCache(handler);

				ArrayList<CacheItem> items = new ArrayList<CacheItem>();
				// Only categories 2, 4, 3 and 5 from the scan results are deleted here; category 1
				// is handled by cleanSystemCache.
				items.addAll(getOrCreateCategory(2).items);
				items.addAll(getOrCreateCategory(4).items);
				items.addAll(getOrCreateCategory(3).items);
				items.addAll(getOrCreateCategory(5).items);
				JunkCleanHelper.deleteItems(items, handler);

				handler.obtainMessage(32)
						.sendToTarget();
			}
		});

	}

	public CleanCallback getListener() {
		return listener;
	}

	private long computeTotalSize() {
		long total = 0;
		for (CacheGroup c : categories.values()) {
			total += c.totalSize;
		}
		return total;
	}

	/**
	 * Binds context and builds the Handler that turns task messages into flag changes and listener
	 * callbacks. All scan and clean state is mutated only here, on one thread.
	 */
	private void initHandler() {
		context = NineAppsApplication.getContext();
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				CleanCallback l = getListener();
				// Codes 1–4 come from the system scan, 11–14 from process handling, 21–26 from the
				// path scan and cleaning, and 31/32 mark the start and end of cleaning.
				switch (msg.what) {
				case 1:
					Log.d(TAG, "system cache  BEGIN");
					break;
				case 2:
					if (l != null) {
						Log.d(TAG,
								"system cache +  "
										+ ((CacheItem) msg.obj).packageName);
						l.onItemFound(1,
								((CacheItem) msg.obj).packageName,
								((CacheItem) msg.obj).size,
								((CacheItem) msg.obj));
					}
					break;
				case 3:
					Log.d(TAG,
							"system cache  END "
									+ JunkCleanHelper.formatSize(
											context, computeTotalSize()));
					// Each end-of-scan case sets its own flag before checking whether every scan
					// is done, so the order in which tasks finish does not matter.
					systemScanned = true;
					finishScanIfReady();
					break;
				case 4:
					Log.d(TAG, "system cache  CLEAN END");
					systemCleaned = true;
					clearResultsIfCleaned();
					Bundle bundle = msg.getData();
					if (bundle != null) {
						bundle.getBoolean("hanged", false);
					}
					break;
				case 11:
					Log.d(TAG, "process cache  BEGIN");
					break;
				case 12:
					break;
				case 13:
					Log.d(TAG,
							"process cache  END "
									+ JunkCleanHelper.formatSize(
											context, computeTotalSize()));
					processScanned = true;
					finishScanIfReady();
					break;
				case 14:
					Log.d(TAG, "process cache  CLEAN END");
					processCleaned = true;
					clearResultsIfCleaned();
					break;
				case 21:
					Log.d(TAG, "overall cache  BEGIN");
					break;
				case 22:
					if (l != null) {
						l.onItemFound(msg.arg1, ((CacheItem) msg.obj).path,
								((CacheItem) msg.obj).size,
								((CacheItem) msg.obj));
					}
					break;
				case 23:
					Log.d(TAG,
							"overall cache   END "
									+ JunkCleanHelper.formatSize(
											context, computeTotalSize()));
					overallScanned = true;
					finishScanIfReady();
					break;
				case 25:
					Log.d(TAG, "overall cache  CLEAN END");
					overallCleaned = true;
					clearResultsIfCleaned();
					break;
				case 31:
					Log.d(TAG, "start clean");
					if (l != null) {
						l.onCleanStarted();
					}
					break;
				case 24:
					if (l != null) {
						l.onCleanProgress(((CacheItem) msg.obj).size,
								((CacheItem) msg.obj));
					}
					break;
				case 26:
					if (l != null) {
						l.onPathScanned((String) msg.obj);
					}
					break;
				case 32:
					Log.d(TAG, "finished clean");
					if (l != null) {
						l.onCleanFinished();
					}
					break;
				}
			}
		};
	}

	/**
	 * Only detaches the listener if it is the one currently registered, so a stale caller cannot
	 * unhook a newer listener.
	 */
	public void stop(CleanCallback listener) {
		handler.removeCallbacks(timeoutRunnable);
		this.cancelTasks();
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/**
	 * cleanPending is set only when no scan is running, so calling this during an active scan just
	 * behaves like a scan.
	 */
	public void scanAndClean(CleanCallback l, long timeout) {
		if (!running) {
			cleanPending = true;
		}
		startScan(l, timeout, true);
	}

	public void scan(CleanCallback l, boolean includePath) {
		startScan(l, timeoutMillis, includePath);
	}

	/**
	 * A call made while a scan is already running is ignored entirely, including its listener and
	 * timeout.
	 */
	public void startScan(CleanCallback l, long timeout, boolean includePath) {
		if (!running) {
			listener = l;
			reset();
			running = true;
			startScanTasks(includePath);
			handler.postDelayed(timeoutRunnable, timeout);
			if (l != null) {
				l.onScanStarted();
			}
		}
	}

	/**
	 * Groups are created lazily, so callers can append to items or add to totalSize without a null
	 * check on the group.
	 */
	private CacheGroup getOrCreateCategory(int pkgName) {
		if (categories == null) {
			categories = new HashMap<Integer, CacheGroup>();
			CacheGroup grp = new CacheGroup();
			categories.put(pkgName, grp);
			return grp;
		}

		CacheGroup grp = categories.get(pkgName);
		if (grp == null) {
			grp = new CacheGroup();
			categories.put(pkgName, grp);

		}
		return grp;
	}

	boolean cleanPending = false;

	/**
	 * Runs after each clean-end message; once all three cleaned flags are set it zeroes every
	 * group's size and nulls its items list.
	 */
	private void clearResultsIfCleaned() {
		if (processCleaned && systemCleaned && overallCleaned) {
			for (CacheGroup group : categories.values()) {
				group.totalSize = 0;
				group.items = null;
			}
		}
	}

	/**
	 * The generation is captured before tasks start, so their callbacks compare against the value
	 * belonging to this scan.
	 */
	private void startScanTasks(boolean includePath) {
		// No process scan task is started, so its flag is marked done up front and
		// finishScanIfReady waits only on the other two.
		processScanned = true;
		final int generation = ++scanGeneration;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			systemScanTask = new PackageSizeTask(new PackageStatsListener() {

				@Override
				public void onScanStarted() {
					handler.obtainMessage(1)
							.sendToTarget();
				}

				@Override
				public void onScanCancelled(ArrayList<CacheItem> items) {
					// Results from a cancelled earlier scan would otherwise be merged into the
					// current scan's categories.
					if (generation == scanGeneration) {
						this.onAllItemDiscovered(items);
					}
				}

				@Override
				public void onItemFound(CacheItem item) {
					Message msg = handler
							.obtainMessage(2);
					msg.obj = item;
					msg.sendToTarget();
				}

				@Override
				public void onScanFinished(ArrayList<CacheItem> items) {
					this.onAllItemDiscovered(items);
				}

				// Sorts by CacheItem's natural order and then reverses it, giving descending
				// order. totalSize adds only the sizes of the newly added items.
				private void onAllItemDiscovered(ArrayList<CacheItem> items) {
					CacheGroup cate = getOrCreateCategory(1);
					cate.items.addAll(items);
					Collections.sort(cate.items);
					Collections.reverse(cate.items);
					for (CacheItem item : items) {
						cate.totalSize += item.size;
					}
					handler.obtainMessage(3)
							.sendToTarget();
				}
			});
			systemScanTask.execute();
		} else {
			// From Android M onward the system scan is skipped and counted as already finished.
			systemScanned = true;
		}

		overallScanTask = new CacheScanTask(new CacheScanListener() {
			// Batch of items found while a scan-and-clean is pending; it is deleted in chunks
			// during the scan.
			ArrayList<CacheItem> pendingItems;

			@Override
			public void onPathScanned(String path) {
				Message msg = handler
						.obtainMessage(26);
				msg.obj = path;
				msg.sendToTarget();
			}

			@Override
			public void onItemFound(int category, CacheItem item) {
				// Only categories 3, 4, 5, 6 and 8 are batched, and a batch is flushed once it
				// exceeds five items, i.e. on the sixth.
				if (cleanPending) {
					if (category == 3
							|| category == 4
							|| category == 6
							|| category == 8
							|| category == 5) {
						if (pendingItems == null) {
							pendingItems = new ArrayList<CacheItem>();
						}
						pendingItems.add(item);
					}
					if (pendingItems != null && pendingItems.size() > 5) {
						flushItems(pendingItems);
					}
				}
				Message msg = handler
						.obtainMessage(22);
				msg.obj = item;
				msg.arg1 = category;
				msg.sendToTarget();
			}

			// The list is copied before it is cleared, so the background deletion works on its own
			// copy while scanning keeps adding to the original.
			private void flushItems(final ArrayList<CacheItem> list) {
				final ArrayList<CacheItem> cloneList = new ArrayList<CacheItem>(
						list);
				ThreadPools.cachedThreadPool.submit(new Runnable() {

					@Override
					public void run() {
						JunkCleanHelper.deleteItems(cloneList);
					}
				});
				list.clear();
			}

			@Override
			public void onScanFinished(SparseArray<CacheItem> items) {
				collectResults(items);
				if (cleanPending && ListUtils.isListNotEmpty(pendingItems)) {
					flushItems(pendingItems);
				}
			}

			@Override
			public void onScanCancelled(SparseArray<CacheItem> items) {
				if (generation != scanGeneration) {
					return;
				}
				collectResults(items);
				if (cleanPending && ListUtils.isListNotEmpty(pendingItems)) {
					flushItems(pendingItems);
				}
			}

			// Each SparseArray key is a category and each value is a top item whose children
			// become that group's items. The end message is sent even when nothing was found.
			private void collectResults(SparseArray<CacheItem> items) {
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						CacheItem topItem = items.valueAt(i);
						int categoryType = items.keyAt(i);
						CacheGroup cate = getOrCreateCategory(categoryType);
						cate.items.addAll(topItem.children);
						// The total is assigned, not added, from the top item's size.
						cate.totalSize = topItem.size;
					}
				}
				handler.obtainMessage(23)
						.sendToTarget();
			}

			@Override
			public void onScanStarted() {
				handler.obtainMessage(
						21)
						.sendToTarget();
			}
		}, includePath);
		overallScanTask.execute();
	}

	/**
	 * Like startClean, but deletes caller-chosen items for categories 2, 4, 3, 5, 6 and 8; absent
	 * or empty lists are skipped.
	 */
	public void clean(SparseArray<ArrayList<CacheItem>> items) {
		handler.removeCallbacks(timeoutRunnable);
		long startTime = System.currentTimeMillis();

		ThreadPools.cachedThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				handler.obtainMessage(31)
						.sendToTarget();
				handler.obtainMessage(14)
						.sendToTarget();
				JunkCleanHelper.cleanSystemCache(handler);

				ArrayList<CacheItem> toDelete = new ArrayList<CacheItem>();

				ArrayList<CacheItem> categoryItems = items.get(2);
				if (ListUtils.isListNotEmpty(categoryItems)) {
					toDelete.addAll(categoryItems);
				}

				categoryItems = items.get(4);
				if (ListUtils.isListNotEmpty(categoryItems)) {
					toDelete.addAll(categoryItems);
				}

				categoryItems = items.get(3);
				if (ListUtils.isListNotEmpty(categoryItems)) {
					toDelete.addAll(categoryItems);
				}

				categoryItems = items.get(5);
				if (ListUtils.isListNotEmpty(categoryItems)) {
					toDelete.addAll(categoryItems);
				}

				categoryItems = items.get(6);
				if (ListUtils.isListNotEmpty(categoryItems)) {
					toDelete.addAll(categoryItems);
				}

				categoryItems = items.get(8);
				if (ListUtils.isListNotEmpty(categoryItems)) {
					toDelete.addAll(categoryItems);
				}

				JunkCleanHelper.deleteItems(toDelete, handler);
				handler.obtainMessage(32)
						.sendToTarget();
			}
		});
	}

}
