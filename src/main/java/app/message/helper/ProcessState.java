/*
 * Static process role flags, set once from the process name at startup. initProcess marks a name
 * containing ":worker" as the worker process and a name with no ":" as the main process, and gives
 * any other ":"-suffixed name neither role. markAsWorker can switch the role later, and
 * checkWorkerProcess throws a RuntimeException when the worker flag is not set.
 */
package app.message.helper;

public class ProcessState
{

    public static String processName;
    public static boolean workerProcess;
    public static boolean mainProcess;

    public static String workerSuffix = ":worker";
    public static String taskProcessSuffix = ":TProcess";
    public static String processSeparator = ":";
    public static String checkSuffix = ":check";

    public static void initProcess(String name)
    {
        Thread thread = Thread.currentThread();
        processName = name;
        // The worker suffix is checked first, because it also contains the ":" separator that
        // would otherwise send it to the neither-role branch.
        if (name.contains(workerSuffix))
        {
            workerProcess = true;
        }
        else if (name.contains(taskProcessSuffix) ||
                name.contains(checkSuffix) ||
                name.contains(processSeparator))
        {
            // other sub-processes are neither main nor worker
        }
        else
        {
            // initProcess only ever sets flags to true and never clears them. Calling it again
            // with a different name could leave both flags true.
            mainProcess = true;
        }

    }

    public static boolean isMainProcess()
    {
        return mainProcess;
    }

    public static boolean isWorkerProcess()
    {
        return workerProcess;
    }

    public static String getProcessName()
    {
        return processName;
    }

    /**
     * The main flag is cleared along with setting the worker flag, so that after this only
     * isWorkerProcess is true.
     */
    public static void markAsWorker()
    {
        workerProcess = true;
        mainProcess = false;
    }


    public static void checkWorkerProcess()
    {
        if (!isWorkerProcess())
        {
            throw new RuntimeException("Must run in Worker Process");
        }
    }
}
