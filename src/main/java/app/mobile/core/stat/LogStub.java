package app.mobile.core.stat;

import android.util.Log;

/**
 * Records how loading a native library ended (UninstallSelf, PPIncrementalUpdate): written to the log under "LogStub".
 */
public class LogStub {

    public static final String TAG = "LogStub";

    public static void uploadSuccess(String name) {
        Log.i(TAG, name + " loaded");
    }

    public static void uploadFailurePair(String name, String message) {
        Log.w(TAG, name + " failed: " + message);
    }
}
