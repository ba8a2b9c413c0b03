/*
 * Collects APK and XAPK entries from two storage locations and publishes the combined list through
 * xapks.
 */
package com.prinerel.viewmodel.xapk

import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinerel.model.xapk.Xapk
import com.prinerel.xapk.scanApkAndXApks
import java.io.File
import kotlinx.coroutines.launch

class XApksViewModel : ViewModel() {

    val xapks = MutableLiveData<List<Xapk>>()

    /**
     * The storage root is scanned with false and Downloads with true. Results are appended in that
     * order and published once, on viewModelScope's main dispatcher.
     */
    fun scanXapks() {
        viewModelScope.launch {
            val list = mutableListOf<Xapk>()
            // 扫描手机外部存储
            var path = Environment.getExternalStorageDirectory().absolutePath
            list.addAll(scanApkAndXApks(path, false))
            // 扫描 Download
            path = "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${Environment.DIRECTORY_DOWNLOADS}"
            list.addAll(scanApkAndXApks(path, true))

            xapks.value = list
        }
    }

}
