/*
 * Builds outgoing app shares and reads share channel tags back from files that were received.
 * Outgoing shares either open ShareActivity with a Bundle describing the app, or copy an APK into
 * a cache folder under a new name and send file URIs to an external share app through a multi-send
 * intent. The new name is either a ".9pk" attachment or an ".apk" whose name carries a channel
 * counter and an optional file id. On the receiving side, fixed folders under external storage are
 * scanned: ".9pk" files are renamed back and installed, and "_share_nfs_" or "_share_sms_" names
 * are parsed for a channel value. All channel lookups share one preference key, so a channel is
 * read from files only while that key is empty.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import app.share.constant.ShareConstants;
import app.storage.prefs.PackageUtils;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.StorageUtils;
import app.util2.UriUtils;

import com.mobile.indiapp.bean.ApkInfo;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.share.activity.ShareActivity;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

//share helper

public class ShareHelper {

    /**
     * Opens ShareActivity for an APK on disk. The app label is read from the APK itself and is
     * left out of the Bundle when parsing fails, while the path is always passed. The two sibling
     * methods use the same Bundle keys.
     */
    public static void shareApkFile(Context context, AppDetails appDetails,String shareEntranceParam,String apkPath, String shareFrom,String shareAction, String rankInfo) {
        Bundle bundle = new Bundle();
        ApkInfo apkInfo = AppInstallHelper.parseApkInfo(context, apkPath);
        if (apkInfo != null) {
            bundle.putString("share_apk_name", apkInfo.appName);
        }
        bundle.putString(ShareConstants.shareEntranceParam,shareEntranceParam);
        bundle.putParcelable("share_app_detail", appDetails);
        bundle.putString("share_apk_path", apkPath);
        bundle.putString("share_from_type", shareFrom);
        bundle.putString(ShareActivity.KEY_SHARE_ACTION, shareAction);
        bundle.putString("share_resource_type", rankInfo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Works like shareApkFile but for an installed package. Both the label and the path (the
     * package's sourceDir) come from PackageManager, and neither key is set when the package is
     * not installed.
     */
    public static void shareInstalledPackage(Context context, AppDetails appDetails,String shareEntranceParam,String packageName, String shareFrom, String shareAction, String rankInfo) {
        Bundle bundle = new Bundle();
        PackageInfo installedPackageInfo = AppInstallHelper.getInstalledPackageInfo(context, packageName);
        if (installedPackageInfo != null) {
            PackageManager packageManager = context.getPackageManager();
            String applicationName = installedPackageInfo.applicationInfo.loadLabel(packageManager).toString();
            bundle.putString("share_apk_name", applicationName);
            bundle.putString("share_apk_path", installedPackageInfo.applicationInfo.sourceDir);
        }
        bundle.putString(ShareConstants.shareEntranceParam,shareEntranceParam);
        bundle.putParcelable("share_app_detail", appDetails);
        bundle.putString("share_from_type", shareFrom);
        bundle.putString(ShareActivity.KEY_SHARE_ACTION, shareAction);
        bundle.putString("share_resource_type", rankInfo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Variant with no file at all: ShareActivity gets the id under PARAM_ID instead of a name or a
     * path.
     */
    public static void shareAppById(Context context, AppDetails appDetails,String shareEntranceParam,String privateShareAppId, String shareFrom, String shareAction, String rankInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(ShareConstants.shareEntranceParam,shareEntranceParam);
        bundle.putParcelable("share_app_detail", appDetails);
        bundle.putString(ShareActivity.PARAM_ID, privateShareAppId);
        bundle.putString("share_from_type", shareFrom);
        bundle.putString(ShareActivity.KEY_SHARE_ACTION, shareAction);
        bundle.putString("share_resource_type", rankInfo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }



    // Sorts files by last modified time, newest first
    public static class FileTimeComparator implements Comparator<File> {

        /**
         * The long difference is only used for its sign, so it never has to fit in an int. A newer
         * source file gives a positive difference and returns -1, which sorts it first.
         */
        @Override
        public int compare(File source, File target) {
            long compare = source.lastModified() - target.lastModified();
            if (compare > 0) {
                return -1;
            } else if (compare == 0) {
                return 0;
            }
            return 1;
        }
    }



    /**
     * Wraps the next channel counter in 'c' markers. For example, a stored "2_Name_p" gives "c3c",
     * and an empty preference gives "c1c".
     */
    public static String buildChannelTag() {
        //格式：c(channel number)c
        String mChannel = getNextShareChannel();
        return "c" + mChannel + "c";
    }

    /**
     * Falls back to the app's internal cache dir when external storage is unavailable. shareMode
     * names the last folder, so "shareApp" and "shareNFS" each get their own folder.
     */
    public static String getShareCachePath(String shareMode) {
        String rootPath = StorageUtils.getExternalDirectory();
        if (rootPath == null) {
            rootPath = NineAppsApplication.getContext().getCacheDir().getPath();
        }
        return rootPath + File.separator + "9appsPro"+File.separator+shareMode;
    }

    /**
     * Returns the copy's path only on success. A non-APK path, a file over 30 MB (31,457,280
     * bytes) or any exception returns sourcePath unchanged, so callers can always use the result.
     */
    public static String copyApkForShare(String sourcePath, String fileName) {
        try {
            if (!sourcePath.endsWith(".apk")) {
                return sourcePath;
            }
            File sourceFile = new File(sourcePath);
            if (sourceFile.length() > 30 * 1024 * 1024) {
                return sourcePath;
            }
            if (TextUtils.isEmpty(fileName)) {
                // Example: "/sdcard/My App.apk" with no fileName gives "My App", then
                // "attachmentMyApp" once spaces are stripped, and finally the file
                // "attachmentMyApppakage.9pk".
                fileName = sourceFile.getName().replace(".apk", "");
            }
            fileName = "attachment" + fileName.replace(" ", "");
            String cachePath = getShareCachePath("shareApp");
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            } else {
                File [] cacheFiles = cacheFile.listFiles();
                if (cacheFiles != null) {
                    for (File file:cacheFiles) {
                        file.delete();
                    }
                }
            }
            // The suffix is added only when missing, so a fileName that already ends with it is
            // not doubled.
            if (!fileName.endsWith("pakage")) {
                fileName = fileName + "pakage";
            }
            FileInputStream inputStream = new FileInputStream(sourceFile);
            File storeFile = new File(cacheFile.getAbsolutePath() + File.separator + fileName + ".9pk");
            if (!storeFile.exists()) {
                storeFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(storeFile);
            // Copies in 512 KB chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[512 * 1024];
            int length = 0;
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
            return storeFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourcePath;
    }

    /**
     * prefix is an earlier share name whose first two 'c' characters enclose a hop counter, and
     * only that counter is taken from it. Example: prefix "X_share_nfs_c2c_A_p", channel "Y_",
     * appName "Name", pkg "p" and shareFileId "12" give "Y_c3c_Name_p_fd_12.apk".
     */
    public static String buildNfsFileName(String sourcePath, String prefix, String channel, String appName, String pkg, String shareFileId) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(prefix)) {
            builder.append(channel + "c1c_" + appName + "_" + pkg);
        } else if (prefix.indexOf("c") > 0) {
            String number = prefix.substring(prefix.indexOf("c") + 1, prefix.indexOf("c", prefix.indexOf("c") + 1));
            if (number != null && TextUtils.isDigitsOnly(number)) {
                builder.append(channel + "c" + (Integer.valueOf(number) + 1) + "c" + "_" + appName + "_" + pkg);
            } else {
                builder.append(channel + "c1c_" + appName + "_" + pkg);
            }
        } else {
            builder.append(channel + "c1c_" + appName + "_" + pkg);
        }
        // The "_fd_" part is added only for a purely numeric id. findFastDownloadFile and
        // renameFastDownloadFile later look for "fd" to find this part and strip it.
        if (!TextUtils.isEmpty(shareFileId) && TextUtils.isDigitsOnly(shareFileId)) {
            builder.append("_").append("fd").append("_").append(shareFileId);
        }
        builder.append(".apk");
        try {
            FileInputStream inputStream = new FileInputStream(new File(sourcePath));
            // Unlike copyApkForShare, this folder is not emptied; a file with the same name is
            // overwritten, because FileOutputStream truncates it.
            String cachePath = ShareHelper.getShareCachePath("shareNFS");
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            File storeFile = new File(cacheFile.getAbsolutePath() + File.separator + builder);
            if (!storeFile.exists()) {
                storeFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(storeFile);
            byte[] buffer = new byte[512 * 1024];
            int length = 0;
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
            return storeFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourcePath;
    }

    /**
     * Builds the outgoing name from the app's own installed APK. The counter comes from the first
     * marked file found in the share folders, or else from a marker joined to the stored channel;
     * getShareChannel is called with false, so it does not scan files. Argument order matters:
     * apkChannelName becomes buildNfsFileName's prefix and userId its channel. With neither a file
     * nor a stored channel, the prefix stays null and the counter starts at 1.
     */
    public static String buildShareFileName(Context context, String appName, String pkg, String shareFileId, String userId) {
        String apkChannelName = findNfsShareName();
        if (apkChannelName == null) {
            String currentAppChannel = getShareChannel(context, false);
            if (!TextUtils.isEmpty(currentAppChannel)) {
                if (TextUtils.isEmpty(userId)) {
                    apkChannelName = "BestAppStore_share_nfs_" + currentAppChannel;
                } else {
                    apkChannelName = "Installer_share_nfs_" + currentAppChannel;
                }
            }
        }
        String currentApkPath = PackageUtils.getSourceDir(context, context.getPackageName());
        if (TextUtils.isEmpty(userId)) {
            userId = "BestAppStore_share_nfs_";
        } else {
            userId = userId + "Installer_share_nfs_";
        }
        return ShareHelper.buildNfsFileName(currentApkPath, apkChannelName, userId, appName, pkg, shareFileId);
    }

    /**
     * Scans four fixed folders relative to the external storage root.
     */
    public static void scanDefaultShareDirs(Context context) {
        String[] files = {"SHAREit/files", "QieZi/files", "xender/other", "bluetooth"};
        installSharedApks(context, files);
    }

    /**
     * Each ".9pk" file found directly inside a folder (subfolders are not searched) is renamed to
     * ".apk" and passed to the installer. Missing folders and an absent external root are skipped
     * without error.
     */
    public static void installSharedApks(Context context, String ... directories) {
        String shareRootFolder = StorageUtils.getExternalDirectory();
        if (shareRootFolder == null) {
            return;
        }
        for (String directory:directories) {
            String cacheInfo = shareRootFolder + File.separator + directory;
            File sharedFile = new File(cacheInfo);
            if (sharedFile.exists()) {
                File[] apkFiles = sharedFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (name.endsWith(".9pk")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (apkFiles != null) {
                    for (File apkFile : apkFiles) {
                        AppInstallHelper.installApkFile(context, renamePakageToApk(apkFile.getAbsolutePath()));
                    }
                }
            }
        }
    }

    /**
     * The result of renameTo is not checked, so the returned File points at the ".apk" path
     * whether or not the rename happened.
     */
    public static File renamePakageToApk(String filePath) {
        File sourcePakageFIle = new File(filePath);
        String newPath = filePath.replace(".9pk", ".apk");
        File apkFile = new File(newPath);
        sourcePakageFIle.renameTo(apkFile);
        return apkFile;
    }

    /**
     * Searches the fixed folders plus "Download" and returns the first marked name without its
     * extension, or null.
     */
    public static String findNfsShareName() {
        String filter = findShareNameInDirs( "SHAREit/apps", "QieZi/apps", "xender/app", "bluetooth",
                "Download");
        if (filter != null) {
            return filter;
        }
        return null;
    }

    /**
     * Folders are tried in argument order, and within a folder the first listed match wins.
     * listFiles gives no defined order, so when a folder holds several matches, which one is
     * chosen is not fixed.
     */
    public static String findShareNameInDirs(String... dirs) {
        String shareRootFolder = StorageUtils.getExternalDirectory();
        if (shareRootFolder == null) {
            return null;
        }

        for (String dir: dirs) {
            String cacheInfo = shareRootFolder + File.separator + dir;
            File cacheFile = new File(cacheInfo);
            if (cacheFile.exists()) {
                File[] nfsApk = cacheFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Accepts ".apk" names that contain the marker and have no '(' or '-'
                        // after it. lastIndexOf returns -1 when the character is absent, which
                        // always passes. For example, "A_share_nfs_c1c_B(1).apk" is rejected and
                        // "A(1)_share_nfs_c1c_B.apk" is accepted.
                        if (name.contains("_share_nfs_") && name.endsWith(".apk") && name.lastIndexOf("(") <= name.indexOf("_share_nfs_")
                                && name.lastIndexOf("-") <= name.indexOf("_share_nfs_")) {
                            return true;
                        }
                        return false;
                    }

                });
                if (nfsApk != null && nfsApk.length > 0) {
                    File nfsFile = nfsApk[0];
                    String filename = nfsFile.getName();
                    filename = filename.substring(0, filename.lastIndexOf("."));
                    LogUtils.logVerbose("scanFileByDirectory filename:" + filename);
                    return filename;
                }
            }
        }

        return null;
    }


    /**
     * Walks from the external root whatever the arguments are. Returns null only when there is no
     * external root, and "" when nothing matches.
     */
    public static String findShareFile(String ... dirs) {
        if (StorageUtils.getExternalDirectory() == null) {
            return null;
        }
        return findSmsShareName(new File(StorageUtils.getExternalDirectory()));
    }

    /**
     * Depth-first search that returns the first "_share_sms_" APK name without its extension, or
     * "" if there is none.
     */
    public static String findSmsShareName(File file) {
        String shareRootFolder = StorageUtils.getExternalDirectory();
        if (shareRootFolder == null) {
            return "";
        }
        if (file.isFile()) {
            String fileName = file.getName();
            if (fileName.contains("_share_sms_") && fileName.endsWith(".apk")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                LogUtils.logVerbose("scanFileByDirectory filename:" + fileName);
                return fileName;
            }
        } else {
            try {
                File[] files = file.listFiles();
                // Newest entries are tried first at each level, so the most recent match in a
                // folder wins.
                Arrays.sort(files, new FileTimeComparator());
                if (files != null && files.length > 0) {
                    for (File subFile:files) {
                        // && binds tighter than ||, so this reads as (a directory whose lowercased
                        // name contains "download") or (any file). Other directories are never
                        // entered.
                        if (subFile.isDirectory() && subFile.getName().toLowerCase().contains("download") || subFile.isFile()) {
                            String shareName = findSmsShareName(subFile);
                            if (!TextUtils.isEmpty(shareName)) {
                                return shareName;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Tries two fixed activity names in the target package, then the first activity the package
     * declares for the multi-send intent; if that also fails, the share is dropped. The intent is
     * rebuilt before the query so that the class name set by the earlier attempts does not narrow
     * the lookup.
     */
    public static void shareToAnyShare(Context context, String pkg, ArrayList<Uri> uris) {
        Intent shareIntent = buildMultipleSendIntent(uris);
        shareIntent.setClassName(pkg, "com.lenovo.anyshare.activity.ExternalShareActivity");
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            shareIntent.setClassName(pkg, "com.lenovo.anyshare.ExternalShareActivity");
            try {
                context.startActivity(shareIntent);
            } catch (Exception externalShareFailed) {
                PackageManager packageManager = context.getPackageManager();
                shareIntent = buildMultipleSendIntent(uris);
                shareIntent.setPackage(pkg);
                List<ResolveInfo> infos = packageManager.queryIntentActivities(shareIntent, PackageManager.GET_RESOLVED_FILTER);
                if (infos != null && infos.size() > 0) {
                    ResolveInfo resolveInfo = infos.get(0);
                    // With no match, the intent is sent with only the package set, which leaves
                    // the choice of activity to the system.
                    shareIntent.setClassName(pkg, resolveInfo.activityInfo.name);
                }
                try {
                    context.startActivity(shareIntent);
                } catch (Exception ignored) {
                    // no activity in the target package can take the share
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the intent from a non-Activity context. The
     * read-grant flag is added only on Android 10 and later.
     */
    public static Intent buildMultipleSendIntent(ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }


    /**
     * Any exception thrown during the scan becomes null.
     */
    public static Pair<String, String> findDefaultShareFile() {
        try {
            return findFastDownloadFile( "SHAREit/apps", "QieZi/apps", "xender/app", "bluetooth",
                    "Download");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the absolute path and the extension-less name of the first marked APK whose name
     * contains "fd", searching the folders in argument order.
     */
    public static Pair<String, String> findFastDownloadFile(String ... dirs) {
        for (String dir: dirs) {
            String cacheInfo = StorageUtils.getExternalDirectory() + File.separator + dir;
            File cacheFile = new File(cacheInfo);
            if (cacheFile.exists()) {
                File[] nfsApk = cacheFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (name.contains("_share_nfs_") && name.endsWith(".apk") && name.lastIndexOf("(") <= name.indexOf("_share_nfs_")
                                && name.lastIndexOf("-") <= name.indexOf("_share_nfs_")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (nfsApk != null && nfsApk.length > 0) {
                    for (File nfsFile: nfsApk) {
                        String filename = nfsFile.getName();
                        filename = filename.substring(0, filename.lastIndexOf("."));
                        LogUtils.logVerbose("scanFileByDirectory filename:" + filename + ",path:" + nfsFile.getAbsolutePath());
                        // Any "fd" in the name qualifies, wherever it occurs in the name.
                        if (filename.contains("fd")) {
                            return new Pair<String, String>(nfsFile.getAbsolutePath(), filename);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * filename must come without its extension, as findFastDownloadFile returns it. Everything
     * from the character before the first "fd" onward is cut: "Y_c3c_Name_p_fd_12" is renamed to
     * "Y_c3c_Name_p.apk" in the same folder.
     */
    public static void renameFastDownloadFile(String filePath, String filename) {
        File nfsFile = new File(filePath);
        if (nfsFile.exists() && filename.contains("fd")) {
            LogUtils.logVerbose("renameFastDownloadFile filename:" + filename + ",path:" + filePath);
            String newName = filename.substring(0, filename.indexOf("fd") - 1) + ".apk";
            nfsFile.renameTo(new File(nfsFile.getParent(), newName));
        }
    }

    /**
     * Example: "X_share_nfs_c2c_Name_p_fd_12" gives "2_Name_p_fd_12" after the marker, with every
     * 'c' removed (including any in the app or package name), and then "2_Name_p" once the fd part
     * is cut. The pair's first value labels the source.
     */
    public static Pair<String, String> findNfsChannel() {
        try {
            String filename = null;
            filename = ShareHelper.findShareNameInDirs( "SHAREit/apps", "QieZi/apps", "xender/app",
                    "bluetooth", "Download");
            if (filename != null && filename.contains("_share_nfs_")) {
                String channel = filename.substring(filename.indexOf("_share_nfs_") + "_share_nfs_".length()).replaceAll("c", "");
                if (channel.contains("fd")) {
                    channel = channel.substring(0, channel.indexOf("fd") - 1);
                }
                LogUtils.logVerbose("findChannelInNfsDirectory channel:" + channel);
                return new Pair("share_nfs", channel);
            }
        } catch (Exception e) {
            LogUtils.logDebug("findChannelInNfsDirectory exception" + e.getMessage());
        }
        return null;
    }

    /**
     * Parses "_share_sms_" names found by findShareFile in the same way. An empty result, or a
     * name without the marker, gives null.
     */
    public static Pair<String, String> findSmsChannel() {
        try {
            String filename = ShareHelper.findShareFile("Download");
            LogUtils.logDebug("findChannelInSmsDirectory fileName:" + filename);
            if (!TextUtils.isEmpty(filename) && filename.contains("_share_sms_")) {
                String channel = filename.substring(filename.indexOf("_share_sms_") + "_share_sms_".length()).replaceAll("c", "");
                LogUtils.logDebug("findChannelInSmsDirectory channel:" + channel);
                if (channel.contains("fd")) {
                    channel = channel.substring(0, channel.indexOf("fd") - 1);
                }
                LogUtils.logDebug("findChannelInSmsDirectory channel:" + channel);
                return new Pair("share_sms", channel);
            }
        } catch (Exception e) {
            LogUtils.logDebug("findChannelInNfsDirectory exception" + e.getMessage());
        }
        return null;
    }

    /**
     * Takes the counter before the first '_' of the stored channel and adds one, so "2_Name_p"
     * gives "3". An empty value, or one with no '_' after position 0, gives "1". A non-numeric
     * counter leaves the text before '_' unchanged.
     */
    public static String getNextShareChannel() {
        String lastChannel = PrefsStore.getStringOrNull(NineAppsApplication.getContext(), "key_share_feature_channel");
        if (TextUtils.isEmpty(lastChannel)) {
            return "1";
        }
        try {
            if (lastChannel.indexOf("_") > 0) {
                lastChannel = lastChannel.substring(0, lastChannel.indexOf("_"));
                lastChannel = (Integer.valueOf(lastChannel) + 1) + "";
            } else {
                lastChannel = "1";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return lastChannel;
    }

    /**
     * Null or empty paths are skipped, so the list can be shorter than the arguments; a null array
     * gives an empty list.
     */
    public static ArrayList<Uri> toUriList(String ... filePaths) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (filePaths != null) {
            for (String filePath:filePaths) {
                if (!TextUtils.isEmpty(filePath)) {
                    uris.add(UriUtils.toUri(new File(filePath)));
                }
            }
        }
        return uris;
    }

    /**
     * The stored value wins. The file scan runs only when that value is empty and fromFile is
     * true, and a found channel is saved so that later calls skip the scan.
     */
    public static String getShareChannel(Context context, boolean fromFile) {
        String currentChannel = PrefsStore.getStringOrNull(context, "key_share_feature_channel");
        if (TextUtils.isEmpty(currentChannel) && fromFile) {
            Pair<String, String> pair = findNfsChannel();
            if (pair != null) {
                PrefsStore.putStringInAppPrefs(context, "key_share_feature_channel", pair.second);
                currentChannel = pair.second;
            }
        }
        return currentChannel;
    }

    /**
     * Uses the same preference key as getShareChannel, so whichever method finds a channel first
     * sets it for both.
     */
    public static String getSmsShareChannel(Context context, boolean fromFile) {
        String currentChannel = PrefsStore.getStringOrNull(context, "key_share_feature_channel");
        if (TextUtils.isEmpty(currentChannel) && fromFile) {
            Pair<String, String> pair = findSmsChannel();
            if (pair != null) {
                PrefsStore.putStringInAppPrefs(context, "key_share_feature_channel", pair.second);
                currentChannel = pair.second;
            }
        }
        return currentChannel;
    }
}
