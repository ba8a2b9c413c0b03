/*
 * Finds .apk files, and on API 21 and above also .xapk files, under a directory and turns each one
 * into an Xapk record holding its package name, version, label and icon. scanApkAndXApks checks
 * the path and runs scanFiles on the IO dispatcher, which adds to one shared list. Each match goes
 * through parseXapk and fillApkInfo. An xapk is first unpacked, its meta json names the base split
 * for the PackageManager to read, and the unpacked folder is deleted afterwards.
 */
package com.prinerel.xapk

import android.os.Build
import app.xapk.extract.XapkExtractor
import com.prinerel.model.xapk.Xapk
import com.prinerel.model.xapk.XapkMetaInfo
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.mobile.indiapp.common.NineAppsApplication
import java.io.File
import java.io.FileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取指定路径下的apk与xapk文件，recursive 为 true 时包括其子文件夹
 */
suspend fun scanApkAndXApks(path: String?, recursive: Boolean): List<Xapk> {
    if (path.isNullOrEmpty()) return emptyList()
    val caches = ArrayList<Xapk>()
    val file = File(path)
    if (!file.exists() || !file.isDirectory) return emptyList()
    // Scanning reads every archive and may unpack xapk files, so it runs off the caller's thread,
    // and caches is returned only after withContext finishes.
    withContext(Dispatchers.IO) { scanFiles(file, recursive, caches) }
    return caches
}

fun File.isApkFile() = name.endsWith(".apk")
fun File.isApkOrXapkFile() = isApkFile() || (isSplitApkSupported() && isXapkFile())
fun File.isXapkFile() = name.endsWith(".xapk")
/**
 * Any read or parse error gives null instead of throwing.
 */
fun String.readXapkMetaInfo(): XapkMetaInfo? = try {
    Gson().fromJson<XapkMetaInfo>(JsonReader(FileReader(this)), XapkMetaInfo::class.java)
} catch (e: Exception) {
    null
}

suspend fun scanFiles(file: File, recursive: Boolean, caches: MutableList<Xapk>) {
    // Non-recursive mode looks only at the given file or the direct children of the given
    // directory, so subfolders are skipped.
    if (!recursive) {
        when (file.isFile) {
            true -> file.isApkOrXapkFile().let {
                if (it) caches.add(file.parseXapk())
            }

            false -> if (file.isDirectory) {
                file.listFiles()?.forEach {
                    when (it.isApkOrXapkFile()) {
                        true -> caches.add(it.parseXapk())
                        else -> {}
                    }
                }
            }
        }

        return
    }
    when (file.isFile) {
        true -> file.isApkOrXapkFile().let {
            if (it) caches.add(file.parseXapk())
        }

        false -> when (file.isDirectory) {
            // Recursive mode sends each child back through this same function, so matches at any
            // depth land in the same caches list in listing order.
            true -> file.listFiles()?.forEach {
                scanFiles(it, true, caches)
            }

            false -> return
        }
    }
}

fun isSplitApkSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

fun File.parseXapk(): Xapk {
    return Xapk(absolutePath, name, length(), isXapkFile()).apply {
        fillApkInfo(this@parseXapk, this)
    }
}

fun fillApkInfo(file: File, xapk: Xapk) {
    // Only xapk files on supported API levels are unpacked, and plain apks are read in place.
    val extractPath =
        if (isSplitApkSupported() && file.isXapkFile()) XapkExtractor.getExtractedFilePath(file) else null
    val matchingFiles = extractPath?.let {
        XapkExtractor.extractMatchingFiles(
            file,
            File(it),
            listOf(".apk", ".json")
        )
    }
    var splitApkPaths: ArrayList<String>? = null
    var jsonPath: String? = null
    if (matchingFiles != null) {
        splitApkPaths = ArrayList(matchingFiles.filter { it.endsWith(".apk") })
        jsonPath = matchingFiles.firstOrNull { it.endsWith(".json") }
    }
    // For example, a single extracted apk is used directly, while three apks with a meta json use
    // the base entry it names and fall back to the first apk.
    val filePath = when {
        splitApkPaths.isNullOrEmpty() -> file.path
        splitApkPaths.size == 1 -> splitApkPaths[0]
        jsonPath != null -> findBaseApkPath(jsonPath) ?: splitApkPaths[0]
        else -> file.path
    }
    NineAppsApplication.getContext().let { context ->
        val pm = context.packageManager
        pm.getPackageArchiveInfo(filePath, 0)?.let { info ->
            with(info.applicationInfo!!) {
                // Pointing the source dirs at the archive lets loadIcon and loadLabel read its
                // resources.
                sourceDir = filePath
                publicSourceDir = filePath
            }
            if (!splitApkPaths.isNullOrEmpty()) {
                info.applicationInfo!!.splitSourceDirs = splitApkPaths.toTypedArray()
                info.applicationInfo!!.splitPublicSourceDirs = splitApkPaths.toTypedArray()
            }
            xapk.apkVersion = info.versionName.orEmpty()
            xapk.pkgName = info.packageName.orEmpty()
            xapk.apkIcon = info.applicationInfo!!.loadIcon(pm)
            xapk.apkName = info.applicationInfo!!.loadLabel(pm).toString()
        }
    }
    // Cleanup comes after the icon and label are loaded, because they are read from the extracted
    // files.
    extractPath?.let { it.deleteFileAsync() }
}

fun findBaseApkPath(path: String): String? {
    val xapkMetaInfo = path.readXapkMetaInfo() ?: return null
    val apkBaseInfo = xapkMetaInfo.apkList?.firstOrNull { it?.id == "base" }
    return File(path).parent?.let { "$it${File.separator}${apkBaseInfo?.file}" }
}
