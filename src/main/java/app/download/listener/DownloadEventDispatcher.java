/*
 * Keeps two listener lists for download events and sends each event to one of them: speed and
 * progress go to status listeners, while task updates, size changes and state changes go to task
 * listeners. Callers get the shared instance from getInstance and register listeners with the add
 * methods. Download code then calls the notify methods, which call every registered listener in
 * registration order on the calling thread.
 */
package app.download.listener;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadEventDispatcher
{
    /**
     * Guarded by its own monitor, which the add, remove and notify methods for task listeners all
     * take.
     */
    public List<TaskListener> taskListeners = new ArrayList<>();
    public List<StatusListener> statusListeners = new ArrayList<>();
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    public static volatile DownloadEventDispatcher instance;

    public static DownloadEventDispatcher getInstance()
    {
        // The first check skips locking once the instance exists. The second check, inside the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (instance == null)
        {
            synchronized (DownloadEventDispatcher.class)
            {
                if (instance == null)
                {
                    instance = new DownloadEventDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * Takes both the dispatcher lock and the list lock; only the list lock excludes notify calls,
     * since they take nothing else. Removing a listener that is not registered does nothing.
     */
    public synchronized void removeTaskListener(TaskListener taskListener)
    {
        if (taskListener == null)
        {
            throw new IllegalArgumentException("The listener is null.");
        }
        synchronized (taskListeners)
        {
            int index = taskListeners.indexOf(taskListener);
            if (index == -1)
            {
                return;
            }
            taskListeners.remove(index);
        }
    }

    public synchronized void addTaskListener(TaskListener taskListener)
    {
        if (taskListener == null)
        {
            throw new IllegalArgumentException("The listener is null.");
        }
        synchronized (taskListeners)
        {
            // Duplicates are found with equals, so a listener registered twice is notified once,
            // and a single remove unregisters it.
            if (taskListeners.contains(taskListener))
            {
                return;
            }
            taskListeners.add(taskListener);
        }
    }

    public synchronized void removeStatusListener(StatusListener statusListener)
    {
        if (statusListener == null)
        {
            throw new IllegalArgumentException("The listener is null.");
        }
        synchronized (statusListeners)
        {
            int index = statusListeners.indexOf(statusListener);
            if (index == -1)
            {
                return;
            }
            statusListeners.remove(index);
        }
    }

    public synchronized void addStatusListener(StatusListener statusListener)
    {
        if (statusListener == null)
        {
            throw new IllegalArgumentException("The listener is null.");
        }
        synchronized (statusListeners)
        {
            if (statusListeners.contains(statusListener))
            {
                return;
            }
            statusListeners.add(statusListener);
        }
    }

    public void notifySpeedChanged(DownloadTaskInfo taskInfo, int speed)
    {
        // Callbacks run while the list lock is held, so a slow listener holds up other
        // notifications on this list and add or remove calls from other threads.
        synchronized (statusListeners)
        {
            for (StatusListener listener : statusListeners)
            {
                listener.onSpeedChanged(taskInfo, speed);
            }
        }
    }

    public void notifyProgress(DownloadTaskInfo taskInfo, int progress)
    {
        synchronized (statusListeners)
        {
            for (StatusListener listener : statusListeners)
            {
                listener.onProgress(taskInfo, progress);
            }
        }
    }

    public void notifyTaskUpdated(DownloadTaskInfo taskInfo)
    {
        synchronized (taskListeners)
        {
            for (TaskListener listener : taskListeners)
            {
                listener.onTaskUpdated(taskInfo);
            }
        }
    }

    public void notifyTaskSizeChanged(DownloadTaskInfo taskInfo, long size)
    {
        synchronized (taskListeners)
        {
            for (TaskListener listener : taskListeners)
            {
                listener.onTaskSizeChanged(taskInfo, size);
            }
        }
    }

    public void notifyTaskStateChanged(DownloadTaskInfo taskInfo, int oldState, int errorCode)
    {
        synchronized (taskListeners)
        {
            for (TaskListener listener : taskListeners)
            {
                listener.onTaskStateChanged(taskInfo, oldState, errorCode);
            }
        }
    }
}
