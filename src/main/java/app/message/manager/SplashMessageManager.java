/*
 * Decides whether a splash message from the TypeThreeMessageSource may be shown right now, and
 * records a splash show time when it may. Each failed check records a failure code through
 * MessageHelper and logs a stat whose key embeds the same code. Expired messages return 2, other
 * failures return 0, and 1 is returned only after the database update succeeds.
 */
package app.message.manager;

import android.content.Context;
import android.text.TextUtils;

import app.animation2.WelcomeMessageHelper;
import app.core2.AppPrefKeys;
import app.database.MessageDao;
import app.log.MessageLogger;
import app.message.helper.MessageHelper;
import app.message.helper.MessagePreloader;
import app.message.source.MessageSource;
import app.message.source.TypeThreeMessageSource;
import app.stat2.NotifyStatHelper;
import app.util2.DateUtils2;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.Date;

public class SplashMessageManager extends BaseMessageManager {
    public SplashMessageManager(MessageSource source) {
        super(source);
    }

    /**
     * The holder class is loaded on first getInstance call, so the single instance and its
     * TypeThreeMessageSource are created lazily and only once.
     */
    public static SplashMessageManager getInstance() {
        return SplashHolder.INSTANCE;
    }

    public static class SplashHolder {
        public static SplashMessageManager INSTANCE = new SplashMessageManager(new TypeThreeMessageSource());
    }

    @Override
    public int getPosition() {
        return 3;
    }

    /**
     * Unlike the notification manager, the end time is checked before the start time, and the
     * picture cache is checked before the time windows. A not-yet-started message whose picture is
     * missing therefore records 306, not 301, and starts the preload early.
     */
    @Override
    public int getShowStatus(MessageModel message) {
        MessageLogger.verbose("SplashMessageManager.checkShowTime [message:%s]", message);
        Context context = NineAppsApplication.getContext();

        long curTime = System.currentTimeMillis();
        long startTime = message.getStartTime();
        long endTime = message.getEndTime();

        if (endTime < curTime) {
            MessageLogger.verbose("SplashMessageManager.checkShowTime [%d < curTime, id:%s]",
                    endTime, message.getId());
            MessageHelper.recordFailure(context, message, 300);
            // The placeholder is swapped for the code, so 300 yields the key 109_6_0_0_300; each
            // later failure branch builds its key the same way.
            NotifyStatHelper.logNotifyStat("10010", "109_6_0_0_{ERRORCODE}"
                    .replace("{ERRORCODE}", String.valueOf(300)), message, false);
            return 2;
        }

        // The show decision is delegated to WelcomeMessageHelper, and a rejection is recorded
        // under code 304.
        if (!WelcomeMessageHelper.shouldShowSplash(context, message)) {
            MessageHelper.recordFailure(context, message, 304);
            NotifyStatHelper.logNotifyStat("10010", "109_6_0_0_{ERRORCODE}"
                    .replace("{ERRORCODE}", String.valueOf(304)), message, false);
            return 0;
        }

        String bigPictureUrl = message.getExtraValue("bigPicUrl");
        // Unlike notifications, an uncached picture blocks the splash whatever the time left
        // before expiry; the preload lets a later check succeed.
        if (!TextUtils.isEmpty(bigPictureUrl) && !MessagePreloader.isCached(bigPictureUrl)) {
            MessageLogger.verbose("SplashMessageManager.checkShowTime [bigPictureUrl:%s no cache, id:%s]",
                    bigPictureUrl, message.getId());
            MessagePreloader.getInstance().preload(bigPictureUrl);
            MessageHelper.recordFailure(context, message, 306);
            NotifyStatHelper.logNotifyStat("10010", "109_6_0_0_{ERRORCODE}"
                    .replace("{ERRORCODE}", String.valueOf(306)), message, false);
            return 0;
        }

        if (startTime > curTime) {
            MessageLogger.verbose("SplashMessageManager.checkShowTime [%d > curTime, id:%s]",
                    startTime, message.getId());
            MessageHelper.recordFailure(context, message, 301);

            NotifyStatHelper.logNotifyStat("10010", "109_6_0_0_{ERRORCODE}"
                    .replace("{ERRORCODE}", String.valueOf(301)), message, false);
            return 0;
        }

        int[] curHourMinutes = DateUtils2.parseHourMinute(message.getStartHour());
        int[] endHourMinutes = DateUtils2.parseHourMinute(message.getEndHour());
        if (!DateUtils2.isInTimeRange(curHourMinutes, endHourMinutes)) {
            MessageLogger.verbose("SplashMessageManager.checkShowTime [startHour:%s || endHour:%s, id:%s]",
                    message.getStartHour(), message.getEndHour(), message.getId());
            MessageHelper.recordFailure(context, message, 302);
            NotifyStatHelper.logNotifyStat("10010", "109_6_0_0_{ERRORCODE}"
                    .replace("{ERRORCODE}", String.valueOf(302)), message, false);
            return 0;
        }

        int skipCheckHours = PrefsStore.getIntOrMinusOne(context,
                AppPrefKeys.messageCacheSkipCheckHours);
        if (skipCheckHours <= 0) {
            skipCheckHours = 6;
        }
        boolean skipCheck = endTime - curTime > 1000 * 3600 * skipCheckHours;

        // The splash show time is stamped in the database before 1 is returned, so a positive
        // result means the show is already counted.
        int num = MessageDao.getInstance(context).updateSplashShowTime(message.getId(), curTime);
        if (num > 0) {
            message.setSplashShowTime(curTime);
        } else {
            MessageHelper.recordFailure(context, message, 309);
            NotifyStatHelper.logNotifyStat("10010", "109_6_0_0_{ERRORCODE}"
                    .replace("{ERRORCODE}", String.valueOf(309)), message, false);
            return 0;
        }

        return 1;
    }

}
