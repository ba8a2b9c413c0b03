/*
 * On devices below Android O, this installs a callback on the ActivityThread's internal handler,
 * which it reaches through reflection. The callback runs before that handler processes each
 * message. For service argument and stop messages, sleeping, and activity pause and stop messages,
 * the callback empties the pending finishers queue held by android.app.QueuedWork, which the
 * framework waits on at those points. SpBlocker looks that queue up lazily on first use and keeps
 * the reference. installCallbackHook must run before those messages arrive to have any effect, and
 * every reflection failure is printed and leaves the handler unchanged.
 */
package app.sp.hook

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Message
import app.util2.LogUtils
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentLinkedQueue

object QueuedWorkHook {
    /*
      hook the messages of ActivityThread.mH to clear the pending sp finishers before they block
     */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    fun installCallbackHook() {
        // The reflection is only attempted below API 26; on newer versions nothing is installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread")
                val currentActivityThread = currentActivityThreadMethod.invoke(null)
                val mHField = activityThreadClass.getDeclaredField("mH")
                mHField.isAccessible = true
                // mH dispatches the process's lifecycle messages; assigning its mCallback replaces
                // any callback already set there instead of chaining to it.
                val mH = mHField[currentActivityThread] as Handler
                val mCallbackField = Handler::class.java.getDeclaredField("mCallback")
                mCallbackField.isAccessible = true
                // Handler consults mCallback first, and because ActivityMessageCallback returns
                // false, the handler's own handleMessage still runs afterwards.
                mCallbackField[mH] = ActivityMessageCallback()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    class ActivityMessageCallback : Handler.Callback {
        val serviceArgsWhat = 115 //ActivityThread.SERVICE_ARGS
        val stopServiceWhat = 116 //ActivityThread.STOP_SERVICE
        val sleepingWhat = 137 //ActivityThread.SLEEPING
        val stopActivityShowWhat = 103 //ActivityThread.STOP_ACTIVITY_SHOW
        val stopActivityHideWhat = 104 //ActivityThread.STOP_ACTIVITY_HIDE
        val pauseActivityWhat = 101 //ActivityThread.PAUSE_ACTIVITY
        val pauseActivityFinishingWhat = 102 //ActivityThread.PAUSE_ACTIVITY_FINISHING

        /**
         * A match on one of the codes above clears the finishers before the framework handles the
         * message; every other code passes through untouched.
         */
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == serviceArgsWhat) {
                SpBlocker.beforeBlock("SERVICE_ARGS")
            } else if (msg.what == stopServiceWhat) {
                SpBlocker.beforeBlock("STOP_SERVICE")
            } else if (msg.what == sleepingWhat) {
                SpBlocker.beforeBlock("SLEEPING")
            } else if (msg.what == stopActivityShowWhat) {
                SpBlocker.beforeBlock("STOP_ACTIVITY_SHOW")
            } else if (msg.what == stopActivityHideWhat) {
                SpBlocker.beforeBlock("STOP_ACTIVITY_HIDE")
            } else if (msg.what == pauseActivityWhat) {
                SpBlocker.beforeBlock("PAUSE_ACTIVITY")
            } else if (msg.what == pauseActivityFinishingWhat) {
                SpBlocker.beforeBlock("PAUSE_ACTIVITY_FINISHING")
            }
            // Returning false leaves the message unconsumed, so the regular lifecycle handling
            // proceeds.
            return false
        }
    }

    object SpBlocker {
        var TAG = "SpHelper"
        var initialized = false
        //android.app.QueuedWork
        var QUEUED_WORK_CLASS: String? = "android.app.QueuedWork"
        //可以获取的 sPendingWorkFinishers filed name，android.app.QueuedWork
        var PENDING_FINISHERS_FIELD: String? = "sPendingWorkFinishers"

        /**
         * Holds the platform's static queue itself once found, so clearing it affects QueuedWork
         * directly; null until a lookup succeeds.
         */
        var pendingFinishers: ConcurrentLinkedQueue<Runnable>? = null

        fun beforeBlock(from: String?) {
            // The lookup runs only on the first call, and initialized is set even when it failed,
            // so a failed lookup leaves pendingFinishers null and later calls only log.
            if (!initialized) {
                fetchPendingWorkFinishers()
                initialized = true
            }
            LogUtils.logVerbose(TAG, "beforeSpBlock $from")
            // Removes every queued Runnable so nothing remains to wait on; the safe call skips
            // this when the lookup failed.
            pendingFinishers?.clear()
        }

        // reads the pending finishers queue of QueuedWork via reflection
        fun fetchPendingWorkFinishers() {
            LogUtils.logVerbose(TAG, "getPendingWorkFinishers")
            try {
                val clazz = Class.forName(QUEUED_WORK_CLASS!!)
                val field = clazz.getDeclaredField(PENDING_FINISHERS_FIELD!!)
                field.isAccessible = true
                // The field is static, so it is read with a null receiver; if the stored object is
                // not a ConcurrentLinkedQueue, the resulting ClassCastException is swallowed by
                // the Throwable catch.
                pendingFinishers = field[null] as ConcurrentLinkedQueue<Runnable>?
                LogUtils.logVerbose(TAG, "getPendingWorkFinishers success")
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
