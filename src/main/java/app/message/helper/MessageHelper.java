/*
 * Static checks and conversions on MessageModel objects, read mostly from their string extras.
 * They answer install, update, download and show-time questions by asking PackageUtils,
 * AppInstallHelper, UpdateManager and DownloadManager2. They turn a message into AppDetails, parse
 * the splash type and scale, and record fail codes through MessageDao. trimMessages walks every
 * stored message and deletes the expired ones.
 */
package app.message.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.core2.AppPrefKeys;
import app.database.MessageDao;
import app.download.manager.DownloadManager2;
import app.log.MessageLogger;
import app.update.UpdateManager;
import app.util2.AppInstallHelper;
import link.router.LinkIntents;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHelper {

    /**
     * A frequency of 0 becomes 1, so callers never get 0. Negative values pass through unchanged.
     */
    public static int normalizeFrequency(Context context, MessageModel msg) {
        int freq = msg.getFrequency();
        return freq == 0 ? 1 : freq;
    }

    /**
     * Returns true only when all of these hold: isFilter parses to 1, protocol is a NineApps link
     * whose host is exactly AppDetail, and its non-empty id query parameter names a package that
     * is installed. Any other combination returns false.
     */
    public static boolean shouldFilterInstalled(Context context, MessageModel msg) {
        String pack = null;
        boolean filter = false;
        String protocol = msg.getExtraValue("protocol");
        String isFilter = msg.getExtraValue("isFilter");
        if(null != isFilter && StringUtils.parseIntSafe(isFilter) == 1){
            filter = true;
        }
        if(filter && !TextUtils.isEmpty(protocol) && LinkIntents.isNineAppsLink(protocol)) {
            Uri u = Uri.parse(protocol);
            String host = u.getHost();
            if("AppDetail".equals(host)) {
                String id = u.getQueryParameter("id");
                if(!TextUtils.isEmpty(id)) {
                    pack = id;
                }
            }
        }
        if(null != pack) {
            return PackageUtils.isPackageInstalled(context, pack);
        }

        return false;
    }

    /**
     * Uses the package named in targetContent. Returns true when that package is missing, or when
     * it is installed but has an update task. An empty targetContent gives false.
     */
    public static boolean isTargetNotInstalled(Context context, MessageModel msg){
        String pack = null;
        String packageName = msg.getExtraValue("targetContent");
        if(!TextUtils.isEmpty(packageName)){
            pack = packageName;
        }
        if(null != pack){
            if(!PackageUtils.isPackageInstalled(context, pack) || AppInstallHelper.hasUpdateTask(pack)){
                return true;
            }
        }
        return false;
    }

    /**
     * Neither argument is read; the answer depends only on whether UpdateManager's update list is
     * non-null and non-empty.
     */
    public static boolean hasAppUpdates(Context context, MessageModel msg){
        List<AppUpdateBean> updateBeen = UpdateManager.getInstance().getUpdateList();
        return updateBeen != null && !updateBeen.isEmpty();
    }

    /**
     * This is the reverse of isTargetNotInstalled's second case: true only when the package is
     * installed and also has an update task.
     */
    public static boolean isInstalledTarget(Context context,MessageModel msg){
        String pack = null;
        String packageName = msg.getExtraValue("targetContent");
        if(!TextUtils.isEmpty(packageName)){
            pack = packageName;
        }
        if(null != pack){
            return PackageUtils.isPackageInstalled(context, pack) && AppInstallHelper.hasUpdateTask(pack);
        }
        return false;
    }

    /**
     * Every field comes from the message extras, and missing extras stay null. The title prefers
     * appName and falls back to title when appName is empty. The version code is set only when it
     * is all digits, so "12" is kept and "1.2" is dropped.
     */
    public static AppDetails toAppDetails(MessageModel msg){
        AppDetails out = null;
        final String packageName = msg.getExtraValue("targetContent");
        String appName = msg.getExtraValue("appName");
        String title = msg.getExtraValue("title");
        final String versionCode = msg.getExtraValue("versionCode");
        String downloadUrl = msg.getExtraValue("downloadUrl");
        String iconUrl = msg.getExtraValue("pictureUrl");
        long publishId = StringUtils.parseLongSafe(msg.getExtraValue("publishId"));
        out = new AppDetails();
        out.setPublishId(publishId);
        out.setPackageName(packageName);
        out.setType(AppPrefKeys.valueOne);
        out.setTitle(!TextUtils.isEmpty(appName) ? appName : title);
        out.setDownloadAddress(downloadUrl);
        out.setDataSource(AppDetails.getSouceDateByPageName(packageName));
        out.setIcon(iconUrl);
        if(!TextUtils.isEmpty(versionCode) && TextUtils.isDigitsOnly(versionCode)){
            out.setVersionCode(versionCode);
        }
        return out;
    }

    public static boolean isDownloading(MessageModel msg){
        String url = msg.getExtraValue("downloadUrl");
        String publishId = msg.getExtraValue("publishId");
        // The download task is looked up by publishId when present, otherwise by downloadUrl. The
        // key has to match how the task was registered.
        String key = TextUtils.isEmpty(publishId)?url:publishId;
        DownloadTaskInfo task = DownloadManager2.getInstance().findTask(key);
        return task != null && task.isDownloading();
    }

    /**
     * Each position needs its own show times to be positive. Position 1 needs the notify time,
     * position 4 needs both the notify and lock times, and position 3 needs the splash time. Any
     * other position gives false.
     */
    public static boolean isShowTimeReached(MessageModel msg) {
        int position = msg.getPosition();
        long notifyShowTime = msg.getNotifyShowTime();
        long lockShowTime = msg.getLockShowTime();
        long splashShowTime = msg.getSplashShowTime();

        if (position == 1) {
            return notifyShowTime > 0;
        } else if (position == 4) {
            return notifyShowTime > 0 && lockShowTime > 0;
        } else if (position == 3) {
            return splashShowTime > 0;
        }

        return false;
    }

    /**
     * A missing splashType gives 0. Otherwise the value goes through parseIntSafe.
     */
    public static int getSplashType(MessageModel msg) {
        String value = msg.getExtraValue("splashType");
        int out = 0;
        if(value != null){
            out = StringUtils.parseIntSafe(value);
        }
        return out;
    }

    /**
     * Values below 8, including empty or unparsable input, are raised to 8, and the result is
     * halved. For example, "20" gives 10, while "3" and "abc" both give 4.
     */
    public static float parseScale(String value){
        final float baseScale = 8;
        float scale = 0;
        if(!TextUtils.isEmpty(value)){
            try{
                scale = Float.parseFloat(value);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        if(scale < baseScale){
            scale = baseScale;
        }
        return scale / 2;
    }

    public static void recordFailure(Context context, MessageModel msg, int errorCode){
        if(msg == null) return;
        final int whiteListCode = 300;
        int failCode = msg.getFailCode();
        // code 300 never replaces a fail code that is already set
        if(whiteListCode == errorCode && failCode != 0)
            return;
        if(MessageDao.getInstance(context).updateFailCode(msg.getId(), errorCode) > 0){
            MessageLogger.verbose("MessageHelper.fail [id:%s, code:%s]", msg.getId(), errorCode);
            msg.setFailCode(errorCode);
        }
    }

    /**
     * Any exception in the query or inside the loop is caught here and ends the whole pass, so
     * later messages are then left unchecked.
     */
    public static void trimMessages(Context context){
        try {
            List<MessageModel> all = MessageDao.getInstance(context).queryAll();
            if(all == null || all.isEmpty()) return;
            for (MessageModel msg : all) {
                if(msg == null) continue;
                int failCode = msg.getFailCode();
                MessageLogger.verbose("MessageHelper.trimMessages [id:%s, code:%s]", msg.getId(), failCode);
                // A message is deleted once its end time is earlier than now. Note that an end
                // time of 0 or less counts as expired here.
                if(msg.getEndTime() < System.currentTimeMillis()){
                    MessageDao.getInstance(context).deleteById(msg.getId());
                }
                if(failCode > 0){
                    MessageHelper.isShowTimeReached(msg);
                }

            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty map, for null or empty input. When ids repeat, the message that
     * comes later in the list wins.
     */
    public static Map toIdMap(List<MessageModel> list){
        if(list == null || list.isEmpty()) return null;
        Map<Integer, MessageModel> out = new HashMap<Integer, MessageModel>();
        for(MessageModel msg : list){
            out.put(msg.getId(), msg);
        }
        return out;
    }
}
