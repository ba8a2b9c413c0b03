/*
 * Polls the signed-in user's album like and comment counts on an alarm, shows a notification for
 * new activity, and caps how many notifications appear per day. checkAndRetrieveStatus and
 * startCycledRetrieve send requests with this object as callback, and the response handlers
 * schedule the next ReadAlbumsStatusReceiver alarm under request code 111, which cancelRetrieve
 * clears. Polling runs only inside the configured busy hours with auto-update enabled. The
 * shown-count record in PrefsStore and pendingMsg carry state from one poll to the next.
 */
package app.album.local;

import android.content.Context;

import app.album.UgcConfig;
import app.ugc.album.request.InteractiveStatRequest;
import app.ugc.album.request.UserAlbumsRequest;
import app.net.BaseRequest;
import app.stat2.StatisticsManager;
import app.update.NotificationHelper;
import app.util2.AlarmScheduler;
import app.util2.AutoUpdateSettings;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.biz.album.ReadAlbumsStatusReceiver;
import com.mobile.indiapp.biz.album.bean.AlbumsStatusPushMsg;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.NineAppsApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlbumStatusManager implements BaseRequest.Callback {
    public static AlbumStatusManager instance = null;
    /**
     * DDD yields the day of year (1 to 366) and HH the hour (00 to 23); both are parsed back to
     * int.
     */
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("DDD");
    public static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    /**
     * Running like and comment totals since the last dismissal; each new poll adds to them until
     * dismissPendingMsg clears them.
     */
    public AlbumsStatusPushMsg pendingMsg;

    public AlbumStatusManager() {

    }

    public static synchronized AlbumStatusManager getInstance() {
        if (instance == null) {
            instance = new AlbumStatusManager();
        }
        return instance;
    }

    /**
     * The hour window is half-open: with from 8 and to 22, hour 21 is busy and hour 22 is not.
     */
    public final boolean isDuringBusyTime() {
        int activeHour = Integer.valueOf(hourFormat.format(new Date()));
        LogUtils.logVerbose("ALBUM", " isDuringBusyTime : " + activeHour);
        return activeHour >= UgcConfig.getActiveTimeFrom() && activeHour < UgcConfig.getActiveTimeTo();
    }

    /**
     * Clearing the totals makes the next poll's counts start a fresh notification instead of
     * adding to old ones.
     */
    public void dismissPendingMsg() {
        StatisticsManager.getInstance().report("10001", "191_5_0_2_0");
        pendingMsg = null;
    }

    public void checkAndRetrieveStatus() {
        Context context = NineAppsApplication.getInstance();
        if (UserProfileStore.getInstance().hasProfile(context) && AutoUpdateSettings.isEnabled(context) && isDuringBusyTime()) {
            LogUtils.logVerbose("ALBUM", " readStatus  ");
            UserProfile profile = UserProfileStore.getInstance().getProfile(context);
            // Covers a stored but empty profile string, for which getProfile returns null even
            // though hasProfile is true.
            if (profile != null) {
                InteractiveStatRequest.create(this, profile.getUid()).send();
                StatisticsManager.getInstance().report("10010", "191_5_0_0_0");
            }
        }
    }

    public void resetShowedTimes() {
        Context context = NineAppsApplication.getInstance();
        PrefsStore.putInt(context, "KEY_ALBUMS_NOTIFICATION_SHOWED_TIMES", 0);
    }

    /**
     * Returns false when auto-update is off or today's shown count has reached the daily cap; a
     * zero record means nothing shown yet. Example: record 11523 is day 45 with count 3 (45 * 256
     * + 3), so on day 45 with a cap of 3 it returns false, and on day 46 it returns true.
     */
    public boolean shouldRetrieve() {
        Context context = NineAppsApplication.getInstance();
        if (AutoUpdateSettings.isEnabled(context)) {
            int timesRecord = PrefsStore.getInt(context, "KEY_ALBUMS_NOTIFICATION_SHOWED_TIMES", 0);
            if (timesRecord != 0) {
                // record packs the day of year above the low byte, which counts notifications shown that day
                int currentDay = Integer.valueOf(dayFormat.format(new Date()));
                int recordDay = timesRecord >> 8;
                int recordTimes = timesRecord & 0x00FF;
                LogUtils.logVerbose("ALBUM", " shouldRetrieve2 : " + recordDay + " " + currentDay + "  " + recordTimes);
                if (recordDay == currentDay && recordTimes >= UgcConfig.getDailyMaxShowTimes()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Asks for page 1 of the user's albums, 12 per page; only a non-empty album list in
     * onResponseSuccess starts the polling alarm.
     */
    public void startCycledRetrieve() {
        LogUtils.logVerbose("ALBUM", " startCycledRetrieveWithCheck  ");
        Context context = NineAppsApplication.getInstance();
        if (UserProfileStore.getInstance().hasProfile(context) && shouldRetrieve() && isDuringBusyTime()) {
            UserProfile profile = UserProfileStore.getInstance().getProfile(context);
            UserAlbumsRequest.create(profile.getSessionId(), profile.getUid(), 1, 12, this).send();
        }
    }

    public void scheduleRetrieve() {
        Context context = NineAppsApplication.getInstance();
        if (UserProfileStore.getInstance().hasProfile(context) && shouldRetrieve() && isDuringBusyTime()) {
            // A random delay from 0 up to just under 120000 ms spreads first polls over two
            // minutes.
            long delay = (long) (Math.random() * 120000.0);
            AlarmScheduler.scheduleAlarm(NineAppsApplication.getInstance(), ReadAlbumsStatusReceiver.class, 111, delay, true);
        }
    }

    public void cancelRetrieve() {
        AlarmScheduler.cancelAlarm(NineAppsApplication.getInstance(), ReadAlbumsStatusReceiver.class, 111);
    }

    /**
     * A failed request of either kind retries after the configured interval, unless today's cap is
     * already reached, in which case no alarm is set.
     */
    @Override
    public void onResponseFailure(Exception e, Object requestId) {
        if (shouldRetrieve()) {
            long delay = UgcConfig.getRetrieveInterval();
            LogUtils.logVerbose("ALBUM", " scheduleAlarm  when fail , delay:" + delay);
            AlarmScheduler.scheduleAlarm(NineAppsApplication.getInstance(), ReadAlbumsStatusReceiver.class, 111, delay, true);
        }
    }

    /**
     * A null data object is ignored and schedules nothing, so polling stops there.
     */
    @Override
    public void onResponseSuccess(Object data, Object requestId, boolean fromCache) {
        if (data != null) {
            if (requestId instanceof InteractiveStatRequest) {
                StatisticsManager.getInstance().report("10010", "191_5_0_0_1");
                AlbumsStatusPushMsg pushMsg = (AlbumsStatusPushMsg) data;
                int likeNum = Math.max(0, pushMsg.likeNum);
                int commentNum = Math.max(0, pushMsg.commentNum);
                LogUtils.logVerbose("ALBUM", " notify likeNum: " + likeNum + " commentNum: " + commentNum);
                if ((likeNum > 0 || commentNum > 0)) {
                    // New counts are added onto the pending totals, so the notification shows
                    // everything since the last dismissal.
                    if (pendingMsg != null) {
                        likeNum += pendingMsg.likeNum;
                        commentNum += pendingMsg.commentNum;
                    }
                    if (likeNum > 0 || commentNum > 0) {
                        boolean notifiable = true;
                        // With pending totals present, a notification shows only if the compared
                        // total grew: likes when the like total is nonzero, else comments.
                        // Example: pending 2 likes and 1 comment plus a poll of 0 likes and 4
                        // comments gives 2 and 5; 2 equals 2, so the totals update without a
                        // notification.
                        if (pendingMsg != null) {
                            if (likeNum == 0) {
                                notifiable = pendingMsg.commentNum != commentNum;
                            } else {
                                notifiable = pendingMsg.likeNum != likeNum;
                            }
                        }
                        // The fresh message object becomes the pending one, overwritten with the
                        // summed totals.
                        pendingMsg = pushMsg;
                        pendingMsg.commentNum = commentNum;
                        pendingMsg.likeNum = likeNum;

                        if (notifiable) {
                            NotificationHelper.getInstance().showAlbumNotification(likeNum, commentNum);
                            StatisticsManager.getInstance().report("10010", "191_5_0_1_0");
                            Context app = NineAppsApplication.getInstance();
                            // A record from another day restarts at currentDay << 8 before one is
                            // added. Example: record 11523 (day 45, count 3) on day 46 becomes
                            // 11776 + 1 = 11777, count 1; on day 45 it becomes 11524, count 4.
                            int timesRecord = PrefsStore.getInt(app, "KEY_ALBUMS_NOTIFICATION_SHOWED_TIMES", 0);
                            int currentDay = Integer.valueOf(dayFormat.format(new Date()));
                            int recordDay = timesRecord >> 8;
                            if (recordDay != currentDay) {
                                timesRecord = currentDay << 8;
                            }
                            int recordTimes = (timesRecord + 1) & 0x00FF;
                            PrefsStore.putInt(app, "KEY_ALBUMS_NOTIFICATION_SHOWED_TIMES", timesRecord + 1);
                            // Reaching the cap returns before the next alarm is scheduled, which
                            // ends polling for the day.
                            if (recordTimes >= UgcConfig.getDailyMaxShowTimes()) {
                                return;
                            }
                        }
                    }
                }
                // Reached when nothing new arrived, nothing was shown, or the cap is not yet hit.
                long delay = UgcConfig.getRetrieveInterval();
                AlarmScheduler.scheduleAlarm(NineAppsApplication.getInstance(), ReadAlbumsStatusReceiver.class, 111, delay, true);
                LogUtils.logVerbose("ALBUM", " scheduleAlarm  when success , delay:" + delay);
            } else if (requestId instanceof UserAlbumsRequest) {
                // The albums response is a Pair whose second element is the album list.
                androidx.core.util.Pair pair = (androidx.core.util.Pair) data;
                if (pair != null && ListUtils.isListNotEmpty((List) pair.second)) {
                    long delay = (long) (Math.random() * 120000.0);
                    AlarmScheduler.scheduleAlarm(NineAppsApplication.getInstance(), ReadAlbumsStatusReceiver.class, 111, delay, true);
                }
            }
        }
    }

}
