/*
 * Downloads an update APK through the system DownloadManager into the app's external files
 * directory and reports the result to one listener. A listener must be registered with addListener
 * before install runs, because both install and the completion receiver call it. install returns
 * early when a file for the same version already exists. Otherwise it enqueues a request and
 * registers a receiver for the download-complete broadcast. The receiver matches the enqueued id,
 * reads that row's status, and forwards either the local file path or a failure message.
 */
package com.ixnobex.feature.update.impl

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.MimeTypeMap
import com.ixnobex.feature.update.R
import app.update.api.Installer
import com.ixnobex.feature.update.model.InstallRequest
import java.io.File

class DefaultDownloaderImpl : Installer {

    /**
     * Only the latest listener is kept, because each addListener call replaces the previous one.
     */
    private lateinit var downloadCb: Installer.InstallListener

    override fun addListener(cb: Installer.InstallListener) {
        downloadCb = cb
    }

    override fun install(context: Context, downloadInfo: InstallRequest) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The version alone names the file, so version "3.2" maps to upgrade_3.2.apk and every
        // call with that version targets the same path.
        val file = File(context.getExternalFilesDir(null), "upgrade_${downloadInfo.version}.apk")
        // A file already on disk counts as a finished download: onSuccess gets its path and
        // nothing is enqueued.
        if (file.exists()) {
            downloadCb.onSuccess(context, file.path)
            return
        }
        val request =
            DownloadManager.Request(Uri.parse(downloadInfo.url)).apply {
                setTitle(context.getString(R.string.app_name))
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The MIME type comes from the URL's extension, so a URL ending in .apk yields the
                // package-archive type, and a URL with no recognisable extension passes null.
                setMimeType(getMimeType(downloadInfo.url))
                setDestinationUri(Uri.fromFile(file))
            }
        // The returned id is captured by the receiver below and is the only link between this
        // request and its completion broadcast.
        val downloadId = downloadManager.enqueue(request)
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // A new receiver is registered on every install call that reaches this point.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val downloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                when (intent.action) {
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                        val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                        // The completion broadcast fires for every download in the system, so
                        // broadcasts for other ids are ignored.
                        if (completedId == downloadId) {
                            val query = DownloadManager.Query().apply { setFilterById(downloadId) }
                            val cursor = downloadManager.query(query)
                            // If the query returns no row, neither callback is invoked.
                            if (cursor.moveToFirst()) {
                                val status =
                                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                // Any status other than successful is reported as a failure.
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    val downloadFileLocalUri =
                                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                                    val uri = Uri.parse(downloadFileLocalUri)
                                    // The local URI is a file URI, so its path is the filesystem
                                    // path handed to the listener.
                                    val path = uri.path
                                    if (null != path) {
                                        downloadCb.onSuccess(context, path)
                                    } else {
                                        downloadCb.onFailure(
                                            context,
                                            "download success but file path is empty $downloadFileLocalUri"
                                        )
                                    }
                                } else {
                                    // This value is COLUMN_REASON, not the status. It is reported
                                    // under the "http error code" label whatever kind of reason it
                                    // holds.
                                    val status =
                                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                                    val errorMessage = "download http error code $status"
                                    downloadCb.onFailure(context, errorMessage)
                                }
                            }
                        }
                    }
                }
            }
        }, intentFilter)
    }

    private fun getMimeType(url: String): String? {
        return MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
    }
}
