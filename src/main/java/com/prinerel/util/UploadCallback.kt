/*
 * Cleans up after the crash-log upload. Any HTTP response, whatever its status, deletes both the
 * zip and the original log, while a network failure deletes only the zip so the log is kept for
 * another upload.
 */
package com.prinerel.util

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException

class UploadCallback(val zipFile: File, val crashLog: File) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.d("UnCatch", "onFail")
        zipFile.delete()
    }

    override fun onResponse(call: Call, response: Response) {
        // string() consumes and closes the response body, so it can be read only once.
        Log.d("UnCatch", "onResponse ${response.code()} msg ${response.message()} res ${response.body()?.string()}")
        crashLog.delete()
        zipFile.delete()
    }
}
