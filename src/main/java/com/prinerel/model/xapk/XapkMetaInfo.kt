package com.prinerel.model.xapk

import com.google.gson.annotations.SerializedName

/**
 * The manifest.json of an .xapk archive: the split APK files it holds, each with its id
 * ("base" for the base APK) and its file name inside the archive.
 */
data class XapkMetaInfo(
    @SerializedName("package_name") var packageName: String? = null,
    @SerializedName("split_apks") var apkList: List<SplitApk?>? = null
) {
    data class SplitApk(var id: String? = null, var file: String? = null)
}
