/*
 * Path and file helpers where null-or-blank checks guard the string conversions, directories are
 * created or deleted recursively, deletion can run in the background, and a file's MIME type is
 * looked up through a content Uri.
 */
package com.prinerel.xapk

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun File.deleteDir() {
    deleteRecursive()
}

/**
 * Returns true when the directory already exists or was just created, and false when a plain file
 * already exists at that path.
 */
fun File?.ensureDirectory(): Boolean = if (this == null) false else when {
    exists() -> isDirectory
    else -> mkdirs()
}

fun String.toFileOrNull(): File? = when (isNullOrWhitespace(this)) {
    true -> null
    else -> File(this)
}

fun String.getFileName(): String = when (isNullOrWhitespace(this)) {
    true -> ""
    else -> substringAfterLast(File.separator)
}

fun String.getExtensionFromPath(): String = when (isNullOrWhitespace(this)) {
    true -> ""
    else -> {
        val dotIndex = lastIndexOf('.')
        val separatorIndex = lastIndexOf(File.separator)
        // Returns the last path segment without its extension. For example, "/a/b.apk" gives "b",
        // and "/a.b/c" gives "c" because the dot comes before the separator.
        if (separatorIndex == -1) {
            if (dotIndex != -1) substring(0, dotIndex) else this
        } else if (dotIndex != -1 && separatorIndex <= dotIndex) {
            substring(separatorIndex + 1, dotIndex)
        } else {
            substring(separatorIndex + 1)
        }
    }
}

// true for null or when every char is whitespace per Character.isWhitespace
fun isNullOrWhitespace(s: String?): Boolean {
    if (s == null) {
        return true
    }
    for (i in 0 until s.length) {
        if (!Character.isWhitespace(s[i])) {
            return false
        }
    }
    return true
}

fun String.ensureDirectory(): Boolean = this.toFileOrNull().ensureDirectory()

fun String.deleteFileAsync() {
    // Runs fire-and-forget on GlobalScope, so the caller does not wait and no failure is reported
    // back.
    GlobalScope.launch(Dispatchers.IO) {
        File(this@deleteFileAsync).let {
            if (it.isDirectory) {
                it.deleteDir()
            } else {
                it.delete()
            }
        }
    }
}

fun File.deleteRecursive() {
    // Children are deleted depth-first before the directory itself, and when listFiles returns
    // null the method returns without calling delete().
    if (exists())
        listFiles()?.forEach {
            if (it.isDirectory) {
                it.deleteRecursive()
            } else {
                it.delete()
            }
        } ?: return
    delete()
}

fun Context.getMimeType(file: File?, authority: String): String = when {
    // Below API 24 a file Uri is used, and from API 24 on a FileProvider Uri for the given
    // authority. An unknown type gives "".
    Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> Uri.fromFile(file)
    else -> FileProvider.getUriForFile(this, authority, file!!)
}.let { uri -> contentResolver.getType(uri) ?: "" }

fun File?.getFileExtension(): String = this?.path?.getExtensionFromPath().orEmpty()
