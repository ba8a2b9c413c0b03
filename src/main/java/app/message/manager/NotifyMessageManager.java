/*
 * Decides whether each pending notification-bar message may be shown now, and sends the ones that
 * pass to a handler chosen by message type. getTypeStatus checks per-type switches and app state,
 * and getShowStatus checks time windows, repeat frequency, install filtering and icon caching
 * before stamping a show time in the database. findShowMessage walks the shared message map on
 * each network connect, shows, drops or replaces messages, and can substitute a child message
 * through findReplacement. The handlers array is filled in reload before the base reload runs, and
 * intents are routed to the first handler that claims their action.
 */
package app.message.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import app.callback.StatusCallback;
import app.core2.AppPrefKeys;
import app.database.MessageDao;
import app.log.MessageLogger;
import app.message.helper.MessageHelper;
import app.message.helper.MessagePreloader;
import app.message.source.CombinedMessageSource;
import app.message.source.MessageSource;
import app.notify.handler.NotifyAppHandler;
import app.notify.handler.NotifyHandler;
import app.notify.handler.NotifyLandingHandler;
import app.notify.handler.NotifyUpdateAllHandler;
import app.notify.handler.NotifyUpdateSoloHandler;
import app.stat.report.DownloadStatReporter;
import app.update.ChannelManager;
import app.util2.AutoUpdateSettings;
import app.util2.DateUtils2;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.utils.StringUtils;

import java.util.Iterator;

public class NotifyMessageManager extends BaseMessageManager implements StatusCallback {
    public static final String TAG = "e";
    /**
     * Handlers keyed by message type; dispatchIntent and canHandle lock this array while they scan
     * it, but showMessage reads it without a lock.
     */
    public SparseArray<NotifyHandler> handlers;

    public NotifyMessageManager(MessageSource source) {
        super(source);
        handlers = new SparseArray<>();
    }

    public static NotifyMessageManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on first getInstance call, so the single instance and its
     * CombinedMessageSource are created lazily and only once.
     */
    public static class ManagerHolder {
        public static NotifyMessageManager INSTANCE = new NotifyMessageManager(new CombinedMessageSource());
    }

    public void dispatchIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (null == action) {
            return;
        }
        // Handlers are scanned in SparseArray order (ascending type key); only the first handler
        // that claims the action receives the intent, so two handlers sharing an action would
        // shadow each other.
        synchronized (handlers) {
            int size = handlers.size();
            for (int i = 0; i < size; ++i) {
                NotifyHandler handler = handlers.valueAt(i);
                if (handler.handlesAction(action)) {
                    handler.handleIntent(intent);
                    return;
                }
            }
        }
    }

    /**
     * Same scan as dispatchIntent without delivering anything, so it answers whether
     * dispatchIntent would act on this action.
     */
    public boolean canHandle(String action) {
        synchronized (handlers) {
            int size = handlers.size();
            for (int i = 0; i < size; ++i) {
                NotifyHandler handler = handlers.valueAt(i);
                if (handler.handlesAction(action)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: date window, hour window,
     * frequency, install filter, icon cache, then the database stamp. A 1 result has already
     * written the show time, so a caller must show the message after receiving it. 0 and 2 are
     * returned only after a failure code is recorded; 3 is returned without one.
     */
    @Override
    public synchronized int getShowStatus(MessageModel message) {
        MessageLogger.verbose("NotifyMessageManager.checkShowTime [message:%s]", message);
        Context context = NineAppsApplication.getContext();
        LogUtils.logVerbose(TAG, "2. 检查通知栏消息展示条件 MsgId:"+message.getId());


        long curTime = System.currentTimeMillis();
        long startTime = message.getStartTime();
        long endTime = message.getEndTime();

        // A future start returns 0 so the message stays pending, while a past end returns 2
        // because it can never become valid again.
        if (startTime > curTime) {
            MessageLogger.verbose("NotifyMessageManager.checkShowTime [%d > curTime, id:%s]",
                    startTime, message.getId());
            MessageHelper.recordFailure(context, message, 301);
            LogUtils.logVerbose(TAG, "展示时间未到 MsgId:"+message.getId());
            return 0;
        } else if (endTime < curTime) {
            MessageLogger.verbose("NotifyMessageManager.checkShowTime [%d < curTime, id:%s]",
                    endTime, message.getId());
            MessageHelper.recordFailure(context, message, 300);
            LogUtils.logVerbose(TAG, "超过展示时间 MsgId:"+message.getId());
            return 2;
        }

        // Despite the local name, the first array is the parsed start hour; both bounds come from
        // the message, not from the clock.
        int[] curHourMinute = DateUtils2.parseHourMinute(message.getStartHour());
        int[] endHourMinute = DateUtils2.parseHourMinute(message.getEndHour());
        if (!DateUtils2.isInTimeRange(curHourMinute, endHourMinute)) {
            LogUtils.logVerbose(TAG, "不在展示时段 MsgId:"+message.getId());
            MessageLogger.verbose("NotifyMessageManager.checkShowTime [startHour:%s || endHour:%s, id:%s]",
                    message.getStartHour(), message.getEndHour(), message.getId());
            MessageHelper.recordFailure(context, message, 302);
            return 0;
        }


        long lastShowTime = message.getNotifyShowTime();
        int frequency = message.getFrequency();

        // Frequency 0 means show once: any earlier show time returns 2. A positive frequency is a
        // minimum day gap, for example frequency 3 with dayDiff 2 returns 0 and the message waits.
        // A negative frequency skips both checks.
        if (frequency == 0) {
            if (lastShowTime > 0) {
                MessageLogger.verbose("NotifyMessageManager.checkShowTime [frequency:0, lastShowTime:%d, id:%s]",
                        lastShowTime, message.getId());
                MessageHelper.recordFailure(context, message, 303);
                LogUtils.logVerbose(TAG, "展示次数已满 MsgId:"+message.getId());
                return 2;
            }
        } else if (frequency > 0) {
            if (lastShowTime > 0) {
                int dayDiff = DateUtils2.daysBetween(lastShowTime, curTime);
                if (dayDiff < frequency) {
                    LogUtils.logVerbose(TAG, "展示次数已满 MsgId:"+message.getId());
                    MessageLogger.verbose("NotifyMessageManager.checkShowTime [frequency:%d, dayDiff:%d, id:%s]",
                            frequency, dayDiff, message.getId());
                    MessageHelper.recordFailure(context, message, 304);
                    return 0;
                }
            }
        }

        // Filtered app messages whose target is already installed return 3, which findShowMessage
        // treats as a trigger to look for a replacement.
        if (MessageModel.Type.APP == message.getType() &&
                "1".equals(message.getExtraValue("isFilter")) &&
                !MessageHelper.isTargetNotInstalled(context, message)) {
            LogUtils.logVerbose(TAG, "应用已安装且需过滤 MsgId:"+message.getId());
            return 3;
        }

        // A missing or non-positive preference falls back to 6 hours. With 6 hours the threshold
        // is 21,600,000 ms, so a message ending 10 hours from now (36,000,000 ms) counts as far
        // from expiry.
        int skipCheckHours =
                PrefsStore.getIntOrMinusOne(context, AppPrefKeys.messageCacheSkipCheckHours);
        if (skipCheckHours <= 0) {
            skipCheckHours = 6;
        }
        boolean skipCheck = endTime - curTime > 1000 * 3600 * skipCheckHours;

        String iconUrl = message.getExtraValue("pictureUrl");
        // Only messages far from their end time wait for the icon; the preload is started and a
        // later pass can succeed. Messages close to expiry are shown even without a cached icon.
        if (skipCheck && !TextUtils.isEmpty(iconUrl) && !MessagePreloader.isCached(iconUrl)) {
            MessageLogger.verbose("NotifyMessageManager.checkShowTime [iconUrl:%s no cache, id:%s]",
                    iconUrl, message.getId());
            MessageHelper.recordFailure(context, message, 305);
            MessagePreloader.getInstance().preload(iconUrl);
            LogUtils.logVerbose(TAG, "应用图标未缓存 MsgId:"+message.getId());
            return 0;
        }

        // The show time is persisted before the in-memory model is updated; if no row was updated
        // the message is not shown and 309 is recorded.
        int num = MessageDao.getInstance(context).updateNotifyShowTime(message.getId(), curTime);
        if (num > 0) {
            MessageLogger.verbose("NotifyMessageManager.checkShowTime [update, id:%s]", message.getId());
            message.setNotifyShowTime(curTime);
            LogUtils.logVerbose(TAG, "满足条件，展示 MsgId:"+message.getId());
            return 1;
        } else {
            MessageHelper.recordFailure(context, message, 309);
            return 0;
        }
    }

    @Override
    public boolean supportsReplacement() {
        return true;
    }

    /**
     * Returns the child message named by the sonId extra only if that child is flagged isSon,
     * passes the install filter and icon-cache test, and neither message has pending app updates.
     * On success both the child and the parent are stamped with the same show time; on any other
     * path it returns null.
     */
    @Override
    public MessageModel findReplacement(MessageModel message) {
        Context context = NineAppsApplication.getContext();
        String sonId = message.getExtraValue("sonId");
        LogUtils.logVerbose(TAG, "查找替补消息 MsgId:"+message.getId()+"  子消息Id:"+sonId);
        if (sonId != null) {
            MessageModel targetMessage = null;
            // Unparseable or non-positive ids end the search here.
            int id = StringUtils.parseIntSafe(sonId);
            if (id > 0) {
                targetMessage = findById(id);
                if (targetMessage != null) {
                    LogUtils.logVerbose(TAG, "找到替补消息  子消息Id:"+targetMessage.getId());
                    // A child that is not explicitly marked with isSon "1" is rejected even if it
                    // exists.
                    if (!"1".equals(targetMessage.getExtraValue("isSon"))) {
                        LogUtils.logVerbose(TAG, "替补消息必须配置打钩  子消息Id:"+targetMessage.getId());
                        return null;
                    }
                    // check if installed & needs filter
                    if ("1".equals(targetMessage.getExtraValue("isFilter")) &&
                            !MessageHelper.isTargetNotInstalled(context, targetMessage)) {
                        LogUtils.logVerbose(TAG, "替补消息已安装且需过滤  子消息Id:"+targetMessage.getId());
                    } else {

                        long curTime = System.currentTimeMillis();
                        long endTime = targetMessage.getEndTime();

                        int skipCheckHours = PrefsStore.getIntOrMinusOne(context,
                                AppPrefKeys.messageCacheSkipCheckHours);
                        if (skipCheckHours <= 0) {
                            skipCheckHours = 6;
                        }
                        boolean skipCheck = endTime - curTime > 1000 * 3600 * skipCheckHours;

                        String iconUrl = targetMessage.getExtraValue("pictureUrl");
                        // This is the inverse of the icon test in getShowStatus: the child may be
                        // shown when it is near expiry, has no icon, or its icon is already
                        // cached.
                        if (!skipCheck || TextUtils.isEmpty(iconUrl) || MessagePreloader.isCached(iconUrl)) {
                            // If either message has app updates, nothing is stamped or recorded
                            // and null is returned.
                            if (!MessageHelper.hasAppUpdates(context, message) && !MessageHelper.hasAppUpdates(context, targetMessage)) {
                                MessageDao.getInstance(context)
                                        .updateNotifyShowTime(targetMessage.getId(), curTime);
                                targetMessage.setNotifyShowTime(curTime);
                                MessageDao.getInstance(context)
                                        .updateNotifyShowTime(message.getId(), curTime);
                                message.setNotifyShowTime(curTime);

                                LogUtils.logVerbose(TAG, "满足条件，展示替补消息 子消息Id:"+targetMessage.getId());

                                return targetMessage;
                            }
                        } else {
                            MessagePreloader.getInstance().preload(iconUrl);
                            MessageHelper.recordFailure(context, targetMessage, 305);
                            LogUtils.logVerbose(TAG, "替补消息图标未缓存  子消息Id:"+targetMessage.getId());
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Types without a registered handler are silently ignored.
     */
    @Override
    public void showMessage(MessageModel message) {
        MessageLogger.verbose("NotifyMessageManager.handleMessage [message:%s]", message);

        int type = message.getType();
        NotifyHandler handler = handlers.get(type);
        if (null != handler) {
            handler.handleMessage(message);
        }
    }

    /**
     * The observer and handlers must be in place before super.reload, which may trigger message
     * evaluation. Repeated reloads replace handlers under the same keys, because
     * SparseArray.append falls back to put for an existing key.
     */
    @Override
    public void reload() {
        registerListener();
        registerHandlers();
        super.reload();
    }

    public final void registerHandlers() {
        handlers.append(MessageModel.Type.UPDATE_SOLO, new NotifyUpdateSoloHandler());
        handlers.append(MessageModel.Type.UPDATE_ALL, new NotifyUpdateAllHandler());
        handlers.append(MessageModel.Type.LANDING, new NotifyLandingHandler());
        handlers.append(MessageModel.Type.APP, new NotifyAppHandler());
    }

    @Override
    public void onNetworkLost() {
        // NO-OP
    }

    /**
     * A connected network starts a new pass over pending messages.
     */
    @Override
    public void onNetworkConnected(String networkType) {
        findShowMessage();
    }

    /**
     * Makes this manager receive the StatusCallback network events, so a later onNetworkConnected
     * call drives findShowMessage.
     */
    public final void registerListener() {
        ChannelManager.getInstance().addObserver(this);
    }

    @Override
    public int getPosition() {
        return 1;
    }

    /**
     * 判断消息类型是否可用
     */
    @Override
    public synchronized int getTypeStatus(MessageModel message) {
        Context context = NineAppsApplication.getContext();
        MessageLogger.verbose("NotifyMessageManager.checkTypeAvailable [message:%s]", message);

        // Types other than APP, UPDATE_ALL and UPDATE_SOLO get no checks and return 1.
        int type = message.getType();

        LogUtils.logVerbose(TAG, " =================================================== ");

        LogUtils.logVerbose(TAG, "1. 检查通知栏消息类型 MsgId:"+message.getId());

        if (MessageModel.Type.APP == type) {
            LogUtils.logVerbose(TAG, "应用推广 MsgId:"+message.getId());

            // 通知栏应用替补消息不需要被替补
            if ("1".equals(message.getExtraValue("isSon"))) {
                // Messages flagged isSon return 4 and are only ever shown as replacements through
                // findReplacement.
                LogUtils.logVerbose(TAG, "略过替补消息 MsgId:"+message.getId());
                return 4;
            }

            // APP messages need the recommendations switch enabled and must not already be
            // downloading.
            if (!AutoUpdateSettings.getNotifyRecommendations(context)) {
                MessageLogger.verbose("NotifyMessageManager.checkTypeAvailable " +
                        "[!getNotifyRecommendations, id:%s]", message.getId());
                MessageHelper.recordFailure(context, message, 203);

                LogUtils.logVerbose(TAG, "开关已关闭 MsgId:"+message.getId());
                return 0;
            }

            if (MessageHelper.isDownloading(message)) {
                LogUtils.logVerbose(TAG, "应用下载中 MsgId:"+message.getId());
                MessageLogger.verbose("NotifyMessageManager.checkTypeAvailable " +
                        "[app is downloading, id:%s]", message.getId());
                MessageHelper.recordFailure(context, message, 202);
                return 0;
            }
        } else if (MessageModel.Type.UPDATE_ALL == type) {
            LogUtils.logVerbose(TAG, "通知栏升级消息 MsgId:"+message.getId());

            if (!AutoUpdateSettings.getNotifyUpdates(context)) {
                MessageLogger.verbose("NotifyMessageManager.checkTypeAvailable " +
                        "[!getNotifyUpdates, id:%s]", message.getId());
                MessageHelper.recordFailure(context, message, 205);
                return 0;
            }

            if (!MessageHelper.hasAppUpdates(context, message)) {
                MessageLogger.verbose("NotifyMessageManager.isValidUpdateAllType " +
                        "[updateInfos==null, id:%s]", message.getId());
                MessageHelper.recordFailure(context, message, 204);
                return 0;
            }

            // The gap is 10 * 60 * 1000 = 600,000 ms. An update-all shown 5 minutes ago returns 0
            // without recording a failure, so it is retried on a later pass.
            long lastShowTime = PrefsStore.getLongOrMinusOne(context, AppPrefKeys.notifyUpdateAllShowTime);
            if (lastShowTime > 0 && System.currentTimeMillis() - lastShowTime < 10 * 60 * 1000) {
                MessageLogger.verbose("NotifyMessageManager.isValidUpdateAllType " +
                        "[interval < 10min, id:%s]", message.getId());
                return 0;
            }
        } else if (MessageModel.Type.UPDATE_SOLO == type) {
            LogUtils.logVerbose(TAG, "通知栏升级消息 MsgId:"+message.getId());

            if (!AutoUpdateSettings.getNotifyUpdates(context)) {
                MessageLogger.verbose("NotifyMessageManager.checkTypeAvailable " +
                        "[!getNotifyUpdates, id:%s]", message.getId());
                MessageHelper.recordFailure(context, message, 205);

                return 0;
            }
            // Solo updates need the target installed and not currently downloading, each with its
            // own failure code.
            if (!MessageHelper.isInstalledTarget(context, message)) {
                MessageLogger.verbose("NotifyMessageManager.checkTypeAvailable " +
                        "[!isValidUpdateSoloType, id:%s]", message.getId());
                MessageHelper.recordFailure(context, message, 206);
                return 0;
            }
            if (MessageHelper.isDownloading(message)) {
                MessageLogger.verbose("NotifyMessageManager.checkTypeAvailable [app downloading, id:%s]",
                        message.getId());
                MessageHelper.recordFailure(context, message, 207);
                return 0;
            }
        }
        return 1;
    }

    /**
     * Runs only when getMode returns 1, and holds the messages lock for the whole pass so the
     * iterator can remove entries safely.
     */
    public void findShowMessage() {
        MessageLogger.verbose("NotifyMessageManager.findShowMessage");
        if (getMode() != 1) {
            return;
        }

        synchronized (messages) {
            if (null == messages || messages.isEmpty()) {
                MessageLogger.verbose("NotifyMessageManager.isEmpty");
                return;
            }
            Iterator<MessageModel> iterator = messages.values().iterator();
            while (iterator.hasNext()) {
                MessageModel message = iterator.next();
                DownloadStatReporter.noopThreeStrings("ReplacementMsg", "onCheck", getClass().getSimpleName());

                // Status 1 shows the message unless isSonPending drops it first, status 2 removes
                // it, and status 3 tries a replacement. Other statuses leave the message in the
                // map unchanged.
                int status = getReplaceStatus(message);

                if (status == 1) {
                    if (isSonPending(message)) {
                        iterator.remove();
                        LogUtils.logVerbose(TAG, "子消息已展示过 MsgId:"+message.getId());
                    } else {
                        showMessage(message);
                    }
                } else if (status == 2) {
                    iterator.remove();
                } else if (status == 3) {
                    DownloadStatReporter.noopThreeStrings("ReplacementMsg", "onInstalled",
                            getClass().getSimpleName());
                    // A replacement is looked up only when a sonId extra is present; the parent
                    // itself stays in the map either way.
                    if (!TextUtils.isEmpty(message.getExtraValue("sonId"))) {
                        MessageModel targetMessage = findReplacement(message);
                        if (null != targetMessage) {
                            DownloadStatReporter.noopThreeStrings("ReplacementMsg", "onReplaced",
                                    getClass().getSimpleName());
                            showMessage(targetMessage);
                        }
                    }
                }
            }
        }
    }
}
