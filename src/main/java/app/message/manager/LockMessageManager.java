/*
 * Applies lock-screen rules to messages for the base manager's handle and poll flows.
 * getTypeStatus screens by message type and device state. getShowStatus checks cloud config or
 * close count, screen state, date and daily hour window, frequency, install filtering and icon
 * caching, and on success records the lock show time in the database, so passing it also uses up
 * the frequency. findReplacement validates the son named by sonId and stamps both messages when it
 * returns one. Rejections are recorded through MessageHelper.recordFailure with a numeric code,
 * and both status checks are synchronized on the manager.
 */
package app.message.manager;

import android.content.Context;
import android.text.TextUtils;

import app.core2.AppPrefKeys;
import app.database.MessageDao;
import app.log.MessageLogger;
import app.message.helper.MessageHelper;
import app.message.helper.MessagePreloader;
import app.message.source.MessageSource;
import app.message.source.TypeFourMessageSourceAlt;
import app.util2.AutoUpdateSettings;
import app.util2.DateUtils2;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.SystemUtils;

import com.mobile.indiapp.activity.LockDialogActivity;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.utils.StringUtils;

/**
 * 锁屏消息管理器
 */
public class LockMessageManager extends BaseMessageManager {

    // region Singleton

    public static class InstanceHolder {

        /**
         * Built with its own message source when InstanceHolder is first initialized.
         */
        public static LockMessageManager INSTANCE = new LockMessageManager(new TypeFourMessageSourceAlt());

    }

    public static LockMessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // endregion

    // region Fields

    public static final String TAG = "d";

    // endregion

    // region Construction

    public LockMessageManager(MessageSource store) {
        super(store);
    }

    // endregion

    // region Abstract Methods Implements

    @Override
    public synchronized int getShowStatus(MessageModel messageModel) {
        // Returns 0 to reject for now, 1 to show, 2 when the message can no longer show, and 3
        // when an installed app target calls for the son. Called from handle and pollNextMessage
        // while the messages lock is held, so this method's lock is taken after that one.
        MessageLogger.verbose("LockMessageManager.checkShowTime [message:%s]", messageModel);
        Context context = NineAppsApplication.getContext();

        LogUtils.logVerbose(TAG, "2. 检查锁屏消息展示条件 MsgId:" + messageModel.getId());

        // 3 天内保存过云端配置时，检测云端配置是否关闭了锁屏消息
        long configSaveTime = PrefsStore.getLongOrMinusOne(context, "key_lock_msg_config_time");
        boolean isLockShowable = PrefsStore.getBooleanOrFalse(context, "key_lock_msg_showable");
        long now = System.currentTimeMillis();
        // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which fits in int. A config saved within that
        // window decides alone: showable false rejects with 311, while true skips the close-count
        // check.
        if (configSaveTime > 0 && now - configSaveTime <= 3 * 24 * 60 * 60 * 1000) {
            if (!isLockShowable) {
                MessageLogger.verbose("LockMessageManager.checkShowTime [SHOWTIME_INVALID_CLOSE_CLOUD_CONFIG]");
                MessageHelper.recordFailure(context, messageModel, 311);
                LogUtils.logVerbose(TAG, "锁屏被后台配置关闭 MsgId:" + messageModel.getId());
                return 0;
            }
        } else {
            // 检测锁屏被关闭的次数是否超过上限（默认 5 次）
            int count = PrefsStore.getIntOrMinusOne(context, "key_screen_close_count");
            // Reached only when the config is absent or older than three days; with the default
            // limit 5, a close count of 6 rejects with 310 while 5 still passes.
            int maxCloseTimes = PrefsStore.getInt(context, "max_lock_close_times", 5);
            if (count > maxCloseTimes) {
                MessageLogger.verbose("LockMessageManager.checkShowTime [KEY_SCREEN_CLOSE_COUNT > %d]", maxCloseTimes);
                MessageHelper.recordFailure(context, messageModel, 310);
                LogUtils.logVerbose(TAG, "锁屏多次被关闭 MsgId:" + messageModel.getId());
                return 0;
            }
        }

        // The screen must be off (else 307) and no lock dialog may be showing (else 308).
        if (!SystemUtils.isScreenOff()) {
            MessageLogger.verbose("LockMessageManager.checkShowTime [!isScreenOff]");
            MessageHelper.recordFailure(context, messageModel, 307);
            LogUtils.logVerbose(TAG, "非息屏 MsgId:" + messageModel.getId());
            return 0;
        } else if (!LockDialogActivity.isLockDialogHidden()) {
            LogUtils.logVerbose(TAG, "锁屏正在展示 MsgId:" + messageModel.getId());
            MessageLogger.verbose("LockMessageManager.checkShowTime [isLockShowing]");
            MessageHelper.recordFailure(context, messageModel, 308);
            return 0;
        }
        long curTime = System.currentTimeMillis();
        long start = messageModel.getStartTime();
        long end = messageModel.getEndTime();
        // A start time still ahead is a temporary rejection (0), but a past end time returns 2 so
        // pollNextMessage drops the message; inside the date range the current time must also fall
        // in the daily startHour to endHour window (else 302).
        if (start > curTime) {
            LogUtils.logVerbose(TAG, "展示时间未到 MsgId:" + messageModel.getId());
            MessageLogger.verbose("LockMessageManager.checkShowTime [%d > curTime, id:%s]", start, messageModel.getId());
            MessageHelper.recordFailure(context, messageModel, 301);
            return 0;
        } else if (end < curTime) {
            LogUtils.logVerbose(TAG, "展示时间已过 MsgId:" + messageModel.getId());
            MessageLogger.verbose("LockMessageManager.checkShowTime [%d < curTime, id:%s]", end, messageModel.getId());
            MessageHelper.recordFailure(context, messageModel, 300);
            return 2;
        } else {
            if (!DateUtils2.isInTimeRange(
                    DateUtils2.parseHourMinute(messageModel.getStartHour()),
                    DateUtils2.parseHourMinute(messageModel.getEndHour()))) {
                LogUtils.logVerbose(TAG, "未在展示时段 MsgId:" + messageModel.getId());
                MessageLogger.verbose(
                        "LockMessageManager.checkShowTime [startHour:%s || endHour:%s, id:%s]",
                        messageModel.getStartHour(),
                        messageModel.getEndHour(),
                        messageModel.getId());
                MessageHelper.recordFailure(context, messageModel, 302);
                return 0;
            }
        }
        // Frequency here reads the lock show time: frequency 0 allows a single showing, after
        // which 2 retires the message; a positive frequency rejects while daysBetween is below it,
        // e.g. frequency 2 with daysBetween returning 1 gives 0; a negative frequency sets no
        // limit.
        long lastShowTime = messageModel.getLockShowTime();
        int frequency = messageModel.getFrequency();
        if (frequency == 0) {
            if (lastShowTime > 0) {
                LogUtils.logVerbose(TAG, "展示次数已满 MsgId:" + messageModel.getId());
                MessageLogger.verbose(
                        "LockMessageManager.checkShowTime [frequency:0, lastShowTime:%d, id:%s]",
                        lastShowTime, messageModel.getId());
                MessageHelper.recordFailure(context, messageModel, 303);
                return 2;
            }
        } else if (frequency > 0) {
            if (lastShowTime > 0) {
                int dayDiff = DateUtils2.daysBetween(lastShowTime, curTime);
                if (dayDiff < frequency) {
                    LogUtils.logVerbose(TAG, "展示次数已满 MsgId:" + messageModel.getId());
                    MessageLogger.verbose(
                            "LockMessageManager.checkShowTime [frequency:%d, dayDiff:%d, id:%s]",
                            frequency, dayDiff, messageModel.getId());
                    MessageHelper.recordFailure(context, messageModel, 304);
                    return 0;
                }
            }
        }

        // 应用推广消息需要过滤且已安装时，改用替补消息（3）
        if (MessageModel.Type.APP == messageModel.getType()) {
            // Returning 3 here comes before the icon check and before any show time is written, so
            // the parent is not stamped on this path; handle then asks findReplacement for the
            // son.
            if ("1".equals(messageModel.getExtraValue("isFilter"))) {
                if (!MessageHelper.isTargetNotInstalled(context, messageModel)) {
                    LogUtils.logVerbose(TAG, "应用已安装且需过滤 MsgId:" + messageModel.getId());
                    return 3;
                }
            }
        }

        // 预读时机相关的提前量配置信息 CacheSkipCheckHours
        int cacheSkipCheckHours = PrefsStore.getIntOrMinusOne(context, AppPrefKeys.messageCacheSkipCheckHours);
        // A stored value of 0 or less falls back to 6 hours.
        if (cacheSkipCheckHours <= 0) { cacheSkipCheckHours = 6; }
        // 消息剩余有效期大于 CacheSkipCheckHours 小时时，才要求图标已缓存
        boolean isEnoughCache = end - curTime > cacheSkipCheckHours * 1000 * 60 * 60;
        // 获取应用图标
        String iconUrl = messageModel.getExtraValue("pictureUrl");
        // With 6 hours the threshold is 21,600,000 ms: a message ending 10 hours from now needs a
        // cached icon, so a missing one starts a preload and rejects with 305 for a later retry,
        // while one ending in 2 hours may show without it.
        if (isEnoughCache && !TextUtils.isEmpty(iconUrl) && !MessagePreloader.isCached(iconUrl)) {
            MessageLogger.verbose(
                    "LockMessageManager.checkShowTime [iconUrl:%s no cache, id:%s]", iconUrl, messageModel.getId());
            MessagePreloader.getInstance().preload(iconUrl);
            MessageHelper.recordFailure(context, messageModel, 305);

            LogUtils.logVerbose(TAG, "应用图标未缓存 MsgId:" + messageModel.getId());

            return 0;
        }

        // The show time is written to the database first; only when a row is updated is it copied
        // to the model and 1 returned, otherwise 309 rejects.
        int result = MessageDao.getInstance(context).updateLockShowTime(messageModel.getId(), curTime);
        if (result > 0) {
            messageModel.setLockShowTime(curTime);
            LogUtils.logVerbose(TAG, "满足条件，展示 MsgId:" + messageModel.getId());
            return 1;
        } else {
            MessageHelper.recordFailure(context, messageModel, 309);
            return 0;
        }
    }

    /**
     * Returns 4 for app messages marked isSon "1", which handle only preloads. Returns 0 when
     * recommendations are off (203), the app is downloading (202), an update-all message has no
     * updates (204), or an update-solo target is not installed (206) or is downloading (207).
     * Every other type passes with 1.
     */
    @Override
    public synchronized int getTypeStatus(MessageModel messageModel) {
        Context context = NineAppsApplication.getContext();

        MessageLogger.verbose("LockMessageManager.checkTypeAvailable [message:%s]", messageModel);
        LogUtils.logVerbose(TAG, " =================================================== ");
        LogUtils.logVerbose(TAG, "1.检查锁屏消息类型 MsgId:" + messageModel.getId());
        int type = messageModel.getType();
        if (MessageModel.Type.APP == type) {
            // 检查应用推广
            LogUtils.logVerbose(TAG, "应用推广 MsgId:" + messageModel.getId());
            String isSon = messageModel.getExtraValue("isSon");
            if ("1".equals(isSon)) {
                LogUtils.logVerbose(TAG, "略过替补消息 MsgId:" + messageModel.getId());
                return 4;
            }
            boolean notifyRecommendations = AutoUpdateSettings.getNotifyRecommendations(context);
            if (!notifyRecommendations) {
                MessageLogger.verbose(
                        "LockMessageManager.checkTypeAvailable [!getNotifyRecommendations, id:%s]",
                        messageModel.getId());
                MessageHelper.recordFailure(context, messageModel, 203);
                LogUtils.logVerbose(TAG, "开关已关闭 MsgId:" + messageModel.getId());
                return 0;
            } else if (MessageHelper.isDownloading(messageModel)) {
                LogUtils.logVerbose(TAG, "应用下载中 MsgId:" + messageModel.getId());
                MessageLogger.verbose(
                        "LockMessageManager.checkTypeAvailable [app is downloading, id:%s]", messageModel.getId());
                MessageHelper.recordFailure(context, messageModel, 202);
                return 0;
            }
        } else if (MessageModel.Type.UPDATE_ALL == type) {
            LogUtils.logVerbose(TAG, "升级消息 MsgId:" + messageModel.getId());
            if (!MessageHelper.hasAppUpdates(context, messageModel)) {
                MessageLogger.verbose(
                        "LockMessageManager.isValidUpdateAllType [updateInfos==null, id:%s]", messageModel.getId());
                MessageHelper.recordFailure(context, messageModel, 204);
                return 0;
            }
        } else if (MessageModel.Type.UPDATE_SOLO == type) {
            LogUtils.logVerbose(TAG, "升级消息 MsgId:" + messageModel.getId());
            if (!MessageHelper.isInstalledTarget(context, messageModel)) {
                MessageLogger.verbose(
                        "LockMessageManager.checkTypeAvailable [!isValidUpdateSoloType, id:%s]", messageModel.getId());
                MessageHelper.recordFailure(context, messageModel, 206);
                return 0;
            } else if (MessageHelper.isDownloading(messageModel)) {
                MessageLogger.verbose(
                        "LockMessageManager.checkTypeAvailable [app downloading, id:%s]", messageModel.getId());
                MessageHelper.recordFailure(context, messageModel, 207);
                return 0;
            }
        }
        return 1;
    }

    /**
     * Turns on the son-replacement branches in handle and pollNextMessage.
     */
    @Override
    public boolean supportsReplacement() {
        return true;
    }

    /**
     * Returns the son named by sonId only if it is marked isSon "1" and is not a filtered
     * installed app. Its icon must be cached when more than the cache-skip hours remain; otherwise
     * it is preloaded and 305 recorded against the son. Neither parent nor son may be held back by
     * isFrequencyAllowed; every failed condition yields null.
     */
    @Override
    public MessageModel findReplacement(MessageModel messageModel) {
        Context context = NineAppsApplication.getContext();
        String sonId = messageModel.getExtraValue("sonId");
        LogUtils.logVerbose(TAG, "查找替补消息 MsgId:" + messageModel.getId() + "  子消息Id:" + sonId);
        if (sonId != null) {
            int sonIdInt = StringUtils.parseIntSafe(sonId);
            if (sonIdInt > 0) {
                MessageModel replacement = findById(sonIdInt);
                if (replacement != null) {

                    LogUtils.logVerbose(TAG, "找到替补消息  子消息Id:" + replacement.getId());

                    if (!"1".equals(replacement.getExtraValue("isSon"))) {
                        LogUtils.logVerbose(TAG, "替补消息必须配置打钩  子消息Id:" + replacement.getId());
                        return null;
                    }

                    // 如果子消息需要过滤，且已安装，则不再显示
                    if ("1".equals(replacement.getExtraValue("isFilter"))) {
                        if (!MessageHelper.isTargetNotInstalled(context, replacement)) {
                            LogUtils.logVerbose(TAG, "替补消息已安装且需过滤  子消息Id:" + replacement.getId());

                            return null;
                        }
                    }

                    long now = System.currentTimeMillis();
                    long end = replacement.getEndTime();

                    // 预读时机相关的提前量配置信息 CacheSkipCheckHours
                    int cacheSkipCheckHours = PrefsStore.getIntOrMinusOne(context, AppPrefKeys.messageCacheSkipCheckHours);
                    if (cacheSkipCheckHours <= 0) { cacheSkipCheckHours = 6; }
                    // 消息剩余有效期大于 CacheSkipCheckHours 小时时，才要求图标已缓存
                    boolean isEnoughCache = end - now > cacheSkipCheckHours * 1000 * 60 * 60;
                    String url = replacement.getExtraValue("pictureUrl");
                    // Same threshold rule as in getShowStatus, measured against the son's own end
                    // time.
                    if (isEnoughCache && !TextUtils.isEmpty(url) && !MessagePreloader.isCached(url)) {
                        MessagePreloader.getInstance().preload(url);
                        MessageHelper.recordFailure(context, replacement, 305);

                        LogUtils.logVerbose(TAG, "替补消息图标未缓存  子消息Id:" + replacement.getId());

                        return null;
                    }

                    // Only when both parent and son are clear of their frequency windows are both
                    // stamped, son first, in the database and in memory before the son is
                    // returned.
                    if (!isFrequencyAllowed(messageModel) && !isFrequencyAllowed(replacement)){
                        MessageDao.getInstance(context).updateLockShowTime(replacement.getId(), now);
                        replacement.setLockShowTime(now);
                        MessageDao.getInstance(context).updateLockShowTime(messageModel.getId(), now);
                        messageModel.setLockShowTime(now);
                        return replacement;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This manager reports position -1, while CompositeMessageManager reports 4.
     */
    @Override
    public int getPosition() {
        return -1;
    }

    // endregion
}
