/*
 * Caches messages by id and decides, through overridable status hooks, whether each one is shown,
 * replaced by its son message, or dropped. handle and pollNextMessage both run under the lock on
 * the messages map, which reload also takes when it swaps in the store's contents. Both consult
 * getMode, getTypeStatus, getShowStatus or getReplaceStatus, whose codes mean 0 reject, 1 show, 2
 * expired, 3 use the son replacement and 4 the message is itself a replacement. The defaults here
 * approve everything and support no replacement, so subclasses override these hooks; findById
 * falls back to the database only off the main thread.
 */
package app.message.manager;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import app.message.helper.MessagePreloader;
import app.message.helper.PackageUtils;
import app.message.source.MessageSource;
import app.database.MessageDao;
import app.net.HttpClientProvider;
import app.net.request.AppDetailRequest;
import app.stat.report.DownloadStatReporter;
import app.util2.DateUtils2;
import app.util2.NetworkUtils;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 消息基类管理器
 */
public abstract class BaseMessageManager implements MessageManager {

    // region Fields

    public Map<Integer, MessageModel> messages = new HashMap<>();
    /**
     * Source that reload pulls the full message map from; when it is null, reload does nothing.
     */
    public MessageSource store;

    // endregion

    // region Construction

    public BaseMessageManager(MessageSource store) {
        this.store = store;
    }

    // endregion

    // region MessageManager Implements

    @Override
    public void handle(MessageModel messageModel) {
        // A null message is ignored before the lock is taken.
        if (messageModel == null) { return; }
        // 用 messages 来加锁，与 reload 中的刷新数据互斥
        synchronized (messages) {
            boolean hasNewMessage = true;

            // 获取旧数据
            MessageModel oldMessageModel = messages.get(messageModel.getId());
            // With equal times, e.g. 100 against a cached 100, the old entry stays and no display
            // checks run at all.
            if (oldMessageModel != null) {
                // 如果本次接收的数据更新时间不晚于旧数据的更新时间，则忽略
                if (messageModel.getUpdateTime() <= oldMessageModel.getUpdateTime()) {
                    hasNewMessage = false;
                } else {
                    messages.put(messageModel.getId(), messageModel);
                }
            } else {
                messages.put(messageModel.getId(), messageModel);
            }

            // 如果检查类型返回 SHOW 状态（1），则继续检查展示时间
            if (hasNewMessage && getMode() == 1) {
                int type = getTypeStatus(messageModel);
                if (type == 1) {
                    prefetchImages(messageModel);
                    int showTime = getShowStatus(messageModel);
                    // Show status 1 displays unless the son is still within its frequency window;
                    // 3 asks for the son replacement, which is shown only when replacement is
                    // supported and findReplacement returns one.
                    if (showTime == 1) {
                        if (!isSonPending(messageModel)) {
                            showMessage(messageModel);
                        }
                    } else if (showTime == 3) {
                        String sonId = messageModel.getExtraValue("sonId");
                        if (sonId != null && supportsReplacement()) {
                            MessageModel replacement = findReplacement(messageModel);
                            if (replacement != null) {
                                showMessage(replacement);
                            }
                        }
                    }
                } else if (type == 4) {
                    // 替补消息也预加载图片
                    if (supportsReplacement()) {
                        prefetchImages(messageModel);
                    }
                }
            }
        }
    }

    @Override
    public void showAll() {
        synchronized (messages) {
            // Only preloads images for every cached message, under the same lock as handle.
            for (MessageModel message : messages.values()) {
                if (message != null) {
                    prefetchImages(message);
                }
            }
        }
    }

    @Override
    public void reload() {
        if (store != null) {
            // The store is read outside the lock; a null or empty result leaves the current cache
            // untouched, so reload never empties it.
            Map<Integer, MessageModel> newMessages = store.getMessages();
            if (newMessages != null && !newMessages.isEmpty()) {
                synchronized (messages) {
                    // Clear and putAll run together under the lock so handle and pollNextMessage
                    // never see a half-replaced map.
                    messages.clear();
                    messages.putAll(newMessages);
                }
            }
        }
    }

    // endregion

    // region Public API

    /**
     * 从消息缓存中获取下一条消息
     *
     * @return 获取到的有效消息对象或为 {@code null}
     */
    public MessageModel pollNextMessage() {
        // Outside mode 1 this returns null; otherwise it walks the cache in HashMap order, which
        // is unspecified, and returns the first showable entry or the result of a son lookup.
        if (getMode() != 1) { return null; }
        synchronized (messages) {
            if (messages != null && !messages.isEmpty()) {
                Iterator<MessageModel> iterator = messages.values().iterator();
                while (iterator.hasNext()) {
                    DownloadStatReporter.report("ReplacementMsg", "onReplaced", getClass().getSimpleName());
                    MessageModel entry = iterator.next();
                    // 检查消息状态
                    int replaceStatus = getReplaceStatus(entry);
                    switch (replaceStatus) {
                        case 1:
                            // 检查子消息是否在显示频率内
                            if (!isSonPending(entry)) {
                                // A showable entry whose son is still pending is skipped and the
                                // walk continues.
                                return entry;
                            }
                            break;
                        case 2:
                            // 已过期的消息就删除
                            iterator.remove();
                            break;
                        case 3:
                            DownloadStatReporter.report("ReplacementMsg", "onInstalled", getClass().getSimpleName());
                            if (supportsReplacement()) {
                                String sonId = entry.getExtraValue("sonId");
                                // 存在子消息时查找替补消息
                                if (sonId != null) {
                                    // Once a son id exists the walk ends here, returning the
                                    // replacement or null even if later entries could show.
                                    MessageModel replacement = findReplacement(entry);
                                    if (replacement != null){
                                        DownloadStatReporter.report("ReplacementMsg", "onReplaced", getClass().getSimpleName());
                                    }
                                    return replacement;
                                }
                            }
                            // Without replacement support or a son id, status 3 falls through and
                            // the next entry is checked.
                            break;
                    }
                }
            }
            return null;
        }
    }

    // endregion

    // region Helper Methods

    public int getShowStatus(MessageModel messageModel) {
        // Default hooks: every message passes the type and show checks, and mode is always 1.
        return 1;
    }

    public int getTypeStatus(MessageModel messageModel) {
        return 1;
    }

    public int getReplaceStatus(MessageModel messageModel) {
        // A message whose isActualTime is true counts as showable without any checks; otherwise a
        // type status other than 1 yields 0 and type 1 defers to getShowStatus.
        if (messageModel == null) { return 0; }
        if (messageModel.isActualTime()) { return 1; }
        int type = getTypeStatus(messageModel);
        if (type == 1) { return getShowStatus(messageModel); }
        return 0;
    }

    public int getMode() {
        return 1;
    }

    /**
     * Does nothing by default; subclasses decide how a message is displayed.
     */
    public void showMessage(MessageModel messageModel) {}

    /**
     * 检查指定消息的替补消息
     *
     * @param messageModel 消息对象
     * @return 该指定消息的替补消息，如果不存在则返回 null
     */
    public MessageModel findReplacement(MessageModel messageModel) { return null; }

    /**
     * Off by default, so the status-3 and type-4 branches in handle and pollNextMessage do nothing
     * here.
     */
    public boolean supportsReplacement() {
        return false;
    }

    /**
     * Returns true when the message should still be held back, judged by its notify show time.
     * Frequency 0 blocks once shown at all; a positive frequency blocks while daysBetween is below
     * it (frequency 3 with daysBetween returning 1 gives true); a negative frequency never blocks;
     * a last show time of 0 or less never blocks.
     */
    public boolean isFrequencyAllowed(MessageModel messageModel) {
        long now = System.currentTimeMillis();
        long lastShowTime = messageModel.getNotifyShowTime();
        int frequency = messageModel.getFrequency();
        if (frequency == 0) {
            return lastShowTime > 0;
        } else if (frequency > 0) {
            return lastShowTime > 0 && DateUtils2.daysBetween(lastShowTime, now) < frequency;
        }
        return false;
    }

    /**
     * 在 {@link #getMode()} 为 1 且网络可用时，预加载 {@code MessageModel} 中的图片；
     * 对于应用推广消息，若目标应用未安装，则预先请求应用详情。
     *
     * @param messageModel 消息对象
     */
    public void prefetchImages(MessageModel messageModel) {
        // Nothing is fetched outside mode 1 or without network; pictureUrl and bigPicUrl are each
        // preloaded only when non-empty and not already cached.
        if (getMode() != 1) {
            return;
        }

        Context context = NineAppsApplication.getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        String iconUrl = messageModel.getExtraValue("pictureUrl");
        if (!TextUtils.isEmpty(iconUrl) && !MessagePreloader.isCached(iconUrl)) {
            MessagePreloader.getInstance().preload(iconUrl);
        }

        iconUrl = messageModel.getExtraValue("bigPicUrl");
        if (!TextUtils.isEmpty(iconUrl) && !MessagePreloader.isCached(iconUrl)) {
            MessagePreloader.getInstance().preload(iconUrl);
        }

        // For app promotions whose target package is not installed, app details are requested,
        // unless a request with the same key is already running, so repeated handling does not
        // stack duplicates.
        if (MessageModel.Type.APP == messageModel.getType()) {
            String packageName = messageModel.getExtraValue("targetContent");
            if (!TextUtils.isEmpty(packageName) && !PackageUtils.isPackageInstalled(context, packageName)) {
                AppDetailRequest request = AppDetailRequest.createWithPriority(context, packageName, null, null);
                if (!HttpClientProvider.getInstance().getManager().isRequestRunning(request.getRequestKey())) {
                    request.send();
                }
            }
        }
    }

    public boolean isSonPending(MessageModel messageModel) {
        // 子消息在展示频率内已展示过时返回 true
        String sonId = messageModel.getExtraValue("sonId");
        // True only when sonId parses to a positive id, the son is found and isFrequencyAllowed
        // holds for it; any failed step counts as not pending.
        if (sonId != null) {
            int sonIdInt = StringUtils.parseIntSafe(sonId);
            if (sonIdInt > 0) {
                MessageModel sonMessage = findById(sonIdInt);
                if (sonMessage != null) {
                    return isFrequencyAllowed(sonMessage);
                }
            }
        }
        return false;
    }

    public final MessageModel findById(int id) {
        MessageModel messageModel = null;
        if (messages != null && !messages.isEmpty()) {
            messageModel = messages.get(id);
        }
        if (messageModel == null) {
            // On a cache miss the database is queried only off the main thread, so on the main
            // thread an uncached id yields null.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                messageModel = MessageDao.getInstance(NineAppsApplication.getContext()).queryById(id);
            }
        }
        return messageModel;
    }

    // endregion

}
