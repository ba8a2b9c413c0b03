/*
 * Records uncaught exceptions from the main process in a crash log under the app cache directory,
 * then zips that log and posts it as a multipart form. install registers CrashHandler, which
 * writes the stack trace and then passes the crash to the handler that was set before it. install
 * then calls uploadCrashLog, which sends any log left by an earlier run. Writing and uploading
 * both happen only when the crash_switch flag in the pref_debug preferences is true.
 * UploadCallback deletes the zip when the request ends, and deletes the log only when a response
 * arrives.
 */
package com.prinerel.util

import android.content.Context
import android.os.Build
import android.os.Process
import app.message.helper.PackageUtils
import app.message.helper.ProcessState
import app.core2.ActivityTracker
import app.sdk.setup.ActivationHelper.getActivationDataReader
import app.sp.hook.ZipUtils
import app.util2.PrefsStore
import com.mobile.indiapp.common.NineAppsApplication
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter

object CrashUploader {
    val crashDir: String
    val logFile: String

    /**
     * Read once per process by lazy, so a change to the preference takes effect only after a
     * restart.
     */
    val isOpen: Boolean by lazy {
        PrefsStore.getBooleanFromNamedPrefs("pref_debug", "crash_switch", false)
    }

    /**
     * Paths are fixed when the object is first accessed; for a cache directory C the log is
     * C/crash/crash.log.
     */
    init {
        var context: Context = NineAppsApplication.getContext()
        var cacheDir: File = context.getCacheDir()
        crashDir = cacheDir.getAbsolutePath() + File.separator + "crash"
        logFile = crashDir + File.separator + "crash.log"
    }

    fun install() {
        if (!ProcessState.isMainProcess()) {
            return
        }
        // CrashHandler reads the current default handler when it is constructed, so it must be
        // built before this call replaces that handler; the upload that follows handles a log left
        // by a previous crash.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
        uploadCrashLog()
    }

    fun uploadCrashLog() {
        if (!isOpen) {
            return
        }
        var crashFile = File(logFile)
        if (!crashFile.exists()) {
            return
        }
        // The name combines version code and current millis, e.g. version 100 at time 1234 gives
        // 9apps_100_1234.zip.
        var zipName = "9apps_" + PackageUtils.getVersionCode(NineAppsApplication.getContext()) + "_" + System.currentTimeMillis() + ".zip"
        var zipPath = crashDir + File.pathSeparator + zipName
        // If zipping fails the crash log stays in place, so the next call tries again.
        try {
            ZipUtils.zipFile(logFile, zipPath)
        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }
        var zipFile = File(zipPath)
        var client = OkHttpClient()
        var requestBodyBuilder = MultipartBody.Builder()
        requestBodyBuilder.setType(MultipartBody.FORM)
        var mediaType = MediaType.parse("application/zip")
        requestBodyBuilder.addFormDataPart("file", zipName, RequestBody.create(mediaType, zipFile))
        requestBodyBuilder.addFormDataPart("pkgname", NineAppsApplication.getContext().getPackageName())
        requestBodyBuilder.addFormDataPart("version", PackageUtils.getVersionCode(NineAppsApplication.getContext()).toString())
        requestBodyBuilder.addFormDataPart("did", getActivationDataReader().getDid())
        requestBodyBuilder.addFormDataPart("remark", Build.MODEL)
        var requestBody = requestBodyBuilder.build()
        var requestBuilder = Request.Builder()
        requestBuilder.url("http://203.0.113.10:8883/upload")
        requestBuilder.post(requestBody)
        var call = client.newCall(requestBuilder.build())
        // enqueue runs the request on OkHttp's threads, so install returns without waiting; the
        // callback decides which files are removed.
        call.enqueue(UploadCallback(zipFile, crashFile))
    }

    class CrashHandler : Thread.UncaughtExceptionHandler {
        /**
         * Whatever handler was installed before this one, possibly null; crashes are forwarded to
         * it after logging.
         */
        private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        override fun uncaughtException(t: Thread, e: Throwable) {

            // Errors while logging are swallowed so the crash still reaches the previous handler.
            try {
                writeCrashLog(e)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            try {
                // Only if forwarding throws does this handler finish the tracked activities and
                // end the process itself.
                var handler = defaultHandler
                handler?.uncaughtException(t, e)
            } catch (e: Throwable) {
                ActivityTracker.getInstance().finishAll()
                Process.killProcess(Process.myPid())
                System.exit(0)
            }
        }

        fun writeCrashLog(e: Throwable) {
            if (!isOpen) {
                return
            }
            var stringBuffer = StringBuffer()
            var strWriter = StringWriter()
            var err = PrintWriter(strWriter)
            // The top trace already includes its causes as "Caused by" sections; the loop then
            // prints each cause's full trace again after it.
            e.printStackTrace(err)
            var cause = e.cause
            while (cause != null) {
                cause.printStackTrace(err)
                cause = cause.cause
            }
            err.close()
            stringBuffer.append(strWriter.toString())
            try {
                var crashDir = File(CrashUploader.crashDir)
                if (!crashDir.exists()) {
                    // mkdir creates only the last directory level, relying on the cache directory
                    // already existing.
                    crashDir.mkdir()
                }
                var file = File(logFile)
                // FileOutputStream without append overwrites, so the log holds only the most
                // recent crash.
                var fileOutputStream = FileOutputStream(file)
                fileOutputStream.write(stringBuffer.toString().toByteArray())
                fileOutputStream.close()
            } catch (e: Throwable) {
                e.printStackTrace()
                return
            }
        }
    }
}
