package com.prinerel.model.xapk

import android.graphics.drawable.Drawable

/**
 * An .apk or .xapk file found on the device: its path, file name, size and whether it is an
 * .xapk archive. The package fields are filled by parsing the file and stay empty if it can't be.
 */
data class Xapk(val filePath: String, val fileName: String, val fileSie: Long, val isXapk: Boolean) {
    var apkVersion: String = ""
    var pkgName: String = ""
    var apkIcon: Drawable? = null
    var apkName: String = ""
}
