/*
 * Builds where downloaded files go: getDirByType maps a task's numeric resource type to a folder
 * under the app directory, getFileName builds a name from the task's package, version, show name
 * or URL, and getFullPath joins the two. Unknown types make both return null. Temporary-file
 * helpers derive a ".tmp" sibling of the task's local path and create the task's tmp file,
 * reporting the outcome as a status code. A few download settings are kept in app preferences, and
 * getDownloadRootDir picks a root folder by Android version, which isInDownloadDir uses as a
 * prefix test.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.stat.report.DownloadStatReporter;
import app.util2.FileUtils2;
import app.util2.PrefsStore;
import app.util2.StorageUtils;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;

public class DownloadPaths {
    /**
     * The root ends in a separator, so each folder name below is a relative path such as
     * "downloader/apk" that getDirByType appends to the app directory.
     */
    public static final String rootDirName = "downloader" + File.separator;
    public static final String unknownDirName = rootDirName + "unknow";
    public static final String apkDirName = rootDirName + "apk";
    public static final String wallpaperDirName = rootDirName + "wallpapers";
    public static final String ringtoneDirName = rootDirName + "ringtone";
    public static final String musicDirName = rootDirName + "music";
    public static final String videoDirName = rootDirName + "video";
    public static final String aupDirName = rootDirName + "aup";
    public static final String adDirName = rootDirName + "ad";
    public static final String apkDataDirName = rootDirName + "apk_data";
    public static final String soDirName = rootDirName + "so";
    public static final String dexDirName = rootDirName + "dex";
    private static final String tmpDirName = rootDirName + "tmp";
    public static final String skinDirName = rootDirName + "skin";
    public static final String patchDirName = rootDirName + "patch";
    /**
     * Unlike the others, this name starts with a separator and is not placed under the downloader
     * root.
     */
    public static final String logDirName = File.separator + "log";



    /**
     * The result is the folder, a separator and the name, e.g.
     * "<appDir>downloader/apk/com.x_1.2_12pakage.apk" for an apk task with package com.x, version
     * 1.2 and code 12.
     */
    public static String getFullPath(DownloadTaskInfo task) {
        String dirName = getDirByType(task.getResType());
        String fileName = getFileName(task);
        return dirName + File.separator + fileName;
    }

    /**
     * Returns null when the app directory is unavailable or the type has no case here, so callers
     * must handle a null folder.
     */
    public static String getDirByType(int resType) {
        String destDir = StorageUtils.getAppDirectory();
        if (destDir == null) {
            return null;
        }
        switch (resType) {
            case 0: // apk
                destDir += apkDirName;
                break;
            case 1: // aup
                destDir += aupDirName;
                break;
            case 2: // wallpapers
                destDir += wallpaperDirName;
                break;
            case 7: // stickers
                // Stickers replace the path entirely rather than extending the app directory, so
                // this case depends on external storage and not on getAppDirectory.
                destDir = getStickersDir();
                break;
            case 3: // ringtone
                destDir += ringtoneDirName;
                break;
            case 4: // music
                destDir += musicDirName;
                break;
            case 5: // video
                destDir += videoDirName;
                break;
            case 6: // ad
                destDir += adDirName;
                break;
            case 8: // apk data
                destDir += apkDataDirName;
                break;
            case 9: // plugin so
                destDir += soDirName;
                break;
            case 10: // plugin dex
                destDir += dexDirName;
                break;
            case -1: // unknown
                destDir += unknownDirName;
                break;

            case 11: // skin
                destDir += skinDirName;
                break;
            case 12: // apk patch
                destDir += patchDirName;
                break;
            default:
                return null;
        }
        return destDir;
    }

    /**
     * The URL path decides when it exists: a path ending in ".xapk" gives true and any other path
     * gives false, even if the task's own flag is set. The flag is read only when the URL has no
     * path.
     */
    public static Boolean isXapk(DownloadTaskInfo info){
        Uri uri = Uri.parse(info.getDownloadUrl());
        String path = uri.getPath();
        if (path != null) {
            return path.endsWith(".xapk");
        }else{
            return info.getIsXapk();
        }
    }
    /**
     * Each case builds the name from different task fields; types without a case give null,
     * matching the null folder from getDirByType.
     */
    public static String getFileName(DownloadTaskInfo task) {
        StringBuilder fileName = new StringBuilder();
        switch (task.getResType()) {
            case 0: // apk
                return fileName.append(task.getPackageName())
                        .append("_")
                        .append(task.getVersionName())
                        .append("_")
                        .append(task.getVersionCode())
                        .append("pakage")
                        .append(isXapk(task) ? ".xapk" :".apk").toString();


            case 1: // aup
                return fileName.append(task.getPackageName())
                        .append("_")
                        .append(task.getVersionName())
                        .append("_")
                        .append(task.getVersionCode())
                        .append(".aup").toString();

            case 8: // apk data
                return fileName.append(task.getPackageName())
                        .append("_")
                        .append(task.getVersionName())
                        .append("_")
                        .append(task.getVersionCode())
                        .append("pakage")
                        .append(".zip").toString();
            case 4: // music
            case 3: // ringtone
                // Music and ringtones get the show name, a dash and the URL's file name, so one
                // source URL saved under two show names yields two files.
                return fileName.append(task.getShowName())
                        .append("-")
                        .append(FileUtils2.getUrlFileName(task.getDownloadUrl())).toString();

            case 2: // wallpapers
                return fileName.append(FileUtils2.getUrlFileName(task.getDownloadUrl())).toString();

            case 10: // plugin dex
                return fileName.append(task.getShowName())
                        .append("_")
                        .append(task.getVersionName())
                        .append(".dex")
                        .toString();
            case 9: // plugin so
                return fileName.append(task.getShowName())
                        .append("_")
                        .append(task.getVersionName())
                        .append(".so")
                        .toString();

            case 5: // video
                return fileName.append(task.getShowName()).append(".mp4").toString();

            case 7: // stickers
            case 6: // ad
            case 11: // skin
                return fileName.append(FileUtils2.getUrlFileName(task.getDownloadUrl())).toString();
            case 12: // apk patch
                return fileName.append(FileUtils2.getUrlFileName(task.getDownloadUrl())).toString();
            default:
                return null;
        }
    }

    /**
     * Creates the parent folders before returning so the download can write straight into the
     * path; without mounted external storage it returns null.
     */
    public static String getStickersDir() {
        if (StorageUtils.isExternalStorageMounted()) {
            final String destDir = StorageUtils.getExternalDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + " Stickers";
            FileUtils2.createParentDirs(destDir);
            return destDir;
        } else {
            return null;
        }
    }

    /**
     * An empty or null local path gives null rather than a bare ".tmp".
     */
    public static String getTmpFilePath(DownloadTaskInfo task) {
        if (TextUtils.isEmpty(task.getLocalPath())) {
            return null;
        } else {
            return task.getLocalPath() + ".tmp";
        }
    }

    /**
     * @return 0: success, 4: no space left on storage,
     * 9: the file could not be created
     */
    public static int prepareTmpFile(DownloadTaskInfo task) {
        // An existing tmp file is left as it is and counts as success, so a partly written file is
        // kept for the next attempt.
        File fTmp = new File(task.getTmpPath());
        if (!fTmp.exists()) {
            try {
                // A path with no parent makes getParentFile null, and the resulting exception
                // falls to the catch block and ends with code 9.
                fTmp.getParentFile().mkdirs();
                fTmp.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                final String errMsg = e.getMessage();
                // A full disk is recognised only from the exception text containing "ENOSPC" or
                // "No space"; such failures return 4 and are not reported as a file-creation
                // failure.
                if (errMsg != null &&
                        (errMsg.contains("ENOSPC") || errMsg.contains("No space"))) {
                    return 4;
                } else {
                    DownloadStatReporter.reportFileCreateFailure(e.getClass().getSimpleName(), e.getMessage(), task);
                    return 9;
                }
            }
        }
        return 0;
    }

    public static final void setAutoInstall(Context context, boolean auto) {
        PrefsStore.putBooleanInAppPrefs(context, "auto_install", auto);
    }

    public static final boolean isAutoInstall(Context context) {
        // Auto-install is on until the user turns it off.
        return PrefsStore.getBooleanFromAppPrefs(context, "auto_install", true);
    }

    public static final void setAutoDeleteApk(Context context, boolean autoDelete) {
        PrefsStore.putBooleanInAppPrefs(context, "auto_delete_apk_after", autoDelete);
    }

    public static final boolean isAutoDeleteApk(Context context) {
        // Deleting the apk after installation also defaults to on.
        return PrefsStore.getBooleanFromAppPrefs(context, "auto_delete_apk_after", true);
    }

    public static final void setDownloadCount(Context context, int count) {
        PrefsStore.putInt(context, "download_count", count);
    }

    public static final int getDownloadCount(Context context) {
        // Returns 2 when no count has been stored.
        return PrefsStore.getInt(context, "download_count", 2);
    }

    /**
     * Only type 1 tasks get a path; it points into the apk folder with the same package, version
     * and code fields as the aup name but a plain ".apk" ending. Other types give null.
     */
    public static String getApkFilePath(DownloadTaskInfo task) {
        if (task.getResType() == 1) {
            final String dirName = getDirByType(0);
            return dirName + File.separator
                    + task.getPackageName() + "_" + task.getVersionName() + "_"
                    + task.getVersionCode() + ".apk";
        }
        return null;
    }


    public static String getDownloadRootDir() {
        String rootDir;
        // From Android Q the app-specific external files folder is used; if it is unavailable the
        // root is an empty string.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            File externalFilesDir = NineAppsApplication.getInstance().getExternalFilesDir(null);
            rootDir = externalFilesDir==null?"":externalFilesDir.getAbsolutePath();
        }else{
            rootDir = NineAppsApplication.getInstance().getFilesDir().getAbsolutePath();
        }
        // The folders are created on every call, so callers can use the returned path without
        // checking it exists.
        FileUtils2.createParentDirs(rootDir);
        return rootDir;
    }

    public static boolean isInDownloadDir(String path){
        if (TextUtils.isEmpty(path)){
            return false;
        }
        // A plain prefix test: when the root is the empty string, every non-empty path counts as
        // inside the download folder.
        return path.startsWith(getDownloadRootDir());
    }


}
