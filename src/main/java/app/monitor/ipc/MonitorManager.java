package app.monitor.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import app.message.api.MessageApi;
import app.message.helper.ProcessState;
import app.log.MessageLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨进程state变更通知
 *
 */
public class MonitorManager {
	/**
	 * One list per type constant, indexed by the type value; the list is created in the
	 * constructor and never replaced.
	 */
	public List<ArrayList<ListenerEntry>> listeners = null;
	public static MonitorManager instance = null;

	public Context context = null;
	public boolean initialized = false;

	/**
	 * Each TYPE_ constant takes the next value of typeCount during static init, so TYPE_FIRST=0,
	 * TYPE_SECOND=1, TYPE_THIRD=2 and typeCount ends at 3. New types must be declared the same way
	 * so the constructor allots them a list.
	 */
	public static int typeCount = 0;

	public static final int TYPE_FIRST = typeCount++;
	public static final int TYPE_SECOND = typeCount++;
	public static final int TYPE_THIRD = typeCount++;

	/**
	 * Registered only in the main process; turns broadcasts sent by the worker's forwarding
	 * listener back into local triggerMonitor calls.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MessageLogger.verbose("MonitorManager.onReceive, Intent:%s", intent);
			if (intent == null) {
				return;
			}

			if (TextUtils.equals(Extras.ACTION_NOTIFY_MONITOR, intent.getAction())) {
				handleBroadcast(intent);
			}
		}

	};

	public interface MonitorCallback {
		/**
		 * notify callback
		 * 
		 * @param type
		 *            notification type
		 * @param p1
		 *            Parcelable入参
		 * @param p2
		 *            Parcelable入参
		 * @return int 主要用作控制流程
		 */
		int onNotify(int type, Parcelable p1, Parcelable p2);
	}

	/**
	 * Default listener in the worker process: re-sends the event as a broadcast to the main
	 * process. It uses the context stored by init. Returning 0 lets lower-ranked listeners still
	 * run.
	 */
	public MonitorCallback notifier = new MonitorCallback() {

		@Override
		public int onNotify(int type, Parcelable param1, Parcelable param2) {
			MessageLogger.verbose("MonitorManager.monitorNotify type:%s", type);
			Intent intent = new Intent(Extras.ACTION_NOTIFY_MONITOR);
			// Limits delivery to this app's own package.
			intent.setPackage(MessageApi.getContext().getPackageName());
			intent.putExtra(Extras.EXTRA_TYPE, type);
			intent.putExtra(Extras.EXTRA_PARAM_1, param1);
			intent.putExtra(Extras.EXTRA_PARAM_2, param2);

			context.sendBroadcast(intent);

			return 0;
		}
	};

	/**
	 * define listener entry, listener sorted with priority
	 * 
	 */
	public static class ListenerEntry {
		public int priority;
		public MonitorCallback listener;

		public ListenerEntry(MonitorCallback listener, int priority) {
			this.priority = priority;
			this.listener = listener;
		}
	}

	public MonitorManager() {
		listeners = new ArrayList<ArrayList<ListenerEntry>>(typeCount);
		for (int i = 0; i < typeCount; i++) {
			listeners.add(new ArrayList<ListenerEntry>());
		}
	}

	/**
	 * get instance of {@link MonitorManager}
	 * 
	 * @return instance of {@link MonitorManager}
	 */
	public static MonitorManager getInstance() {
		if (instance == null) {
			synchronized (MonitorManager.class) {
				if (instance == null)
					instance = new MonitorManager();
			}
		}

		return instance;
	}

	/**
	 * init with context
	 * 
	 * @param context
	 *            context used to register and send broadcasts
	 */
	public void init(Context context) {
		// Fast path; the check is repeated under the lock so only the first call stores the
		// context and registers anything. Processes that are neither main nor worker only store
		// the context.
		if (this.initialized) {
			return;
		}

		synchronized (this) {
			if (this.initialized) {
				return;
			}

			this.initialized = true;
			this.context = context;

			if (ProcessState.isMainProcess()) {
				// register broadcast to receive intent
				IntentFilter filter = new IntentFilter(Extras.ACTION_NOTIFY_MONITOR);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					int flags = Context.RECEIVER_NOT_EXPORTED;
					context.registerReceiver(receiver, filter, flags);
				} else {
					context.registerReceiver(receiver, filter);
				}
			} else if (ProcessState.isWorkerProcess()) {
				// forward the events of the worker process by broadcast
				registerDefaultListeners();
			}
		}
	}

	/**
	 * register listener
	 * 
	 * @param type
	 *            {@link MonitorManager#TYPE_FIRST}
	 * @param notifier
	 *            notifier
	 * @param priority
	 *            priority of the listener
	 * @return true/false if register success or failed
	 */
	public boolean register(int type, MonitorCallback notifier, int priority) {
		// Returns false for a null notifier, a type outside 0..typeCount-1, or a notifier already
		// in that type's list.
		boolean ret = false;

		if (notifier == null) {
			return false;
		}

		if (type > -1 && type < typeCount) {
			List<ListenerEntry> clist = this.listeners.get(type);
			if (clist != null) {
				synchronized (clist) {
					ret = addListener(clist, notifier, priority);
				}
			}
		}

		return ret;
	}

	/**
	 * trigger the monitor, can be used in worker process
	 * 
	 * @param type
	 *            {@link MonitorManager#TYPE_FIRST}
	 * @param p1
	 *            Parcelable入参
	 * @param p2
	 *            Parcelable入参
	 * @return int 返回0时继续执行其它交易流程，返回1时将停止执行剩余流程
	 */
	public int triggerMonitor(int type, Parcelable p1, Parcelable p2) {
		// Listeners run from the end of the list to the start, which is lowest priority first;
		// equal priorities run in registration order. Registering priorities 5, 3, then 4 gives
		// [5, 4, 3], so 3, 4, 5 are called. A listener returning 1 stops the rest. Returns the
		// last listener's result, or 0 if none ran or the type is out of range.
		int ret = 0;

		if (type > -1 && type < typeCount) {
			List<ListenerEntry> clist = this.listeners.get(type);

			// Held while listeners run, so register on the same type from another thread waits
			// until dispatch ends.
			synchronized (clist) {
				if (!clist.isEmpty()) {
					for (int i = clist.size() - 1; (ret != 1) && (i >= 0); i--) {
						ListenerEntry node = clist.get(i);
						if (node != null && node.listener != null) {
							MessageLogger.verbose("MonitorManager.trigger %s", node.listener.getClass().getSimpleName());
							ret = node.listener.onNotify(type, p1, p2);
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * add listener to list
	 * 
	 * @param list
	 *            listener list
	 * @param listener
	 *            listener to add
	 * @param priority
	 *            priority of the listener
	 * @return true/false if add success or failed
	 */
	public static boolean addListener(List<ListenerEntry> list, MonitorCallback listener, int priority) {
		// exists same listener by check reference
		int n = list.size();
		// A listener already present is matched by reference and rejected even with a different
		// priority; its stored priority stays unchanged.
		for (int i = n - 1; i >= 0; i--) {
			ListenerEntry node = list.get(i);
			if (node.listener == listener) {
				// already registered, return
				return false;
			}

			// decrease the inserted position for every entry whose priority
			// is not bigger than the new one
			if (priority >= node.priority) {
				// The final index equals the count of entries with a strictly higher priority,
				// keeping the list in descending priority. A new entry goes before existing equal
				// ones.
				n--;
			}
		}

		// add entry to the corresponding position
		list.add(n, new ListenerEntry(listener, priority));

		return true;
	}

	/**
	 * 广播接收的信息并触发MONITOR
	 * 
	 * @param intent
	 *            广播intent
	 */
	public final void handleBroadcast(Intent intent) {
		// A missing type extra reads as -1, which triggerMonitor ignores. Any throwable from
		// unparcelling or a listener is dropped so onReceive never throws.
		try {
			triggerMonitor(intent.getIntExtra(Extras.EXTRA_TYPE, -1),
					intent.getParcelableExtra(Extras.EXTRA_PARAM_1),
					intent.getParcelableExtra(Extras.EXTRA_PARAM_2));
		} catch (Throwable e) {
		}
	}

	/**
	 * Forwards all three types with priority 2.
	 */
	public final void registerDefaultListeners() {
		register(TYPE_FIRST, notifier, 2);
		register(TYPE_SECOND, notifier, 2);
		register(TYPE_THIRD, notifier, 2);
	}

	/**
	 * Action and extra keys shared by the sending and receiving sides of the broadcast.
	 */
	private static class Extras {
		public static final String ACTION_NOTIFY_MONITOR = "nineapps.intent.action.IPC_MONITOR_NOTIFY";

		public static final String EXTRA_TYPE = "extra_type";
		public static final String EXTRA_PARAM_1 = "extra_param1";
		public static final String EXTRA_PARAM_2 = "extra_param2";
	}
}
