/*
 * Holds the SMS login details and a single 180-second countdown shared by the login screens
 * through one instance. The setSmsInfo method stores the phone data and checkSmsInfo hands it back
 * only when the key fields are filled. Calling start runs a once-a-second tick on the main thread
 * that lowers remainingSeconds and passes the new value to countCallback. When the count hits
 * zero, or AccountNet.logout calls reset, the data is cleared and the timer is cancelled and
 * dropped, so start can run again.
 */
package app.report;

import app.common.base.core.utils.thread.TaskExecutor;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function6;

import java.util.Timer;
import java.util.TimerTask;

/**
 * phone sms countdown file.
 */
public final class CountdownTimer {

    /**
     * SMS details kept between screens; reset sets each of them back to "".
     */
    public String phone = "";
    public String nationCode = "";
    public String smsCode = "";
    public String extraData = "";
    public String extraInfo = "";

    public Timer timer;
    public Function1<? super Integer, Unit> countCallback;
    /**
     * Seconds left, restored to 180 by both start and reset.
     */
    public int remainingSeconds = 180;

    public static final Companion companion = new Companion();

    public static final CountdownTimer getInstance() {
        return companion.getInstance();
    }

    public final void setSmsInfo(String phone, String nationCode, String smsCode, String extraData, String extraInfo) {
        this.phone = phone;
        this.nationCode = nationCode;
        this.smsCode = smsCode;
        this.extraData = extraData;
        this.extraInfo = extraInfo;
    }

    /**
     * Only phone, smsCode and nationCode must be non-null and non-empty; extraData and extraInfo
     * are passed as they are. Otherwise the callback gets false and five empty strings.
     */
    public final void checkSmsInfo(Function6<? super Boolean, ? super String, ? super String, ? super String, ? super String, ? super String, Unit> callBk) {
        CharSequence phone = this.phone;
        if (phone != null && phone.length() != 0) {
            CharSequence smsCode = this.smsCode;
            if (smsCode != null && smsCode.length() != 0) {
                CharSequence code = this.nationCode;
                if (code != null && code.length() != 0) {
                    callBk.invoke(true, this.phone, this.nationCode, this.smsCode, this.extraData, this.extraInfo);
                    return;
                }
            }
        }
        callBk.invoke(false, "", "", "", "", "");
    }

    public final void reset() {
        this.phone = "";// 手机号
        this.nationCode = "";// 国家号
        this.smsCode = "";
        this.extraData = "";
        this.extraInfo = "";
        // Resetting the count here lets the next start begin from the full 180 seconds.
        this.remainingSeconds = 180;// 重置时间

        Timer current = this.timer;
        if (current != null) {
            current.cancel();
        }

        // Dropping the reference is what lets start create a new timer; a cancelled Timer cannot
        // be scheduled again.
        this.timer = null;
    }

    public final int getRemainingSeconds() {
        return remainingSeconds;
    }

    public final void removeCountCallback() {
        countCallback = null;
    }

    public final void setCountCallback(Function1<? super Integer, Unit> countCk) {
        countCallback = countCk;
    }

    public final void start() {
        // A timer already running is left alone, so repeated start calls do not stack ticks or
        // restart the count.
        if (timer != null) {
            return;
        }
        remainingSeconds = 180;//计时器

        timer = new Timer();

        Timer current = timer;
        if (current != null) {
            // A fixed-rate task with no initial delay and a 1000 ms period, so the first tick
            // fires at once: 180 becomes 179 immediately and reaches 0 on the 180th tick.
            current.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each tick is posted to the main thread, so the count and the callback are
                    // only touched there.
                    TaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            // The tick after the one that reached 0 calls the callback with 0 once
                            // more, then cancels and resets, which also clears the SMS details.
                            if (CountdownTimer.this.getRemainingSeconds() <= 0) {
                                Function1<? super Integer, Unit> callback = CountdownTimer.this.countCallback;
                                if (callback != null) {
                                    callback.invoke(CountdownTimer.this.getRemainingSeconds());
                                }

                                Timer runningTimer = CountdownTimer.this.timer;
                                if (runningTimer != null) {
                                    runningTimer.cancel();
                                }

                                CountdownTimer.this.reset();
                            } else {
                                CountdownTimer.this.remainingSeconds = CountdownTimer.this.getRemainingSeconds() - 1;
                                Function1<? super Integer, Unit> callback = CountdownTimer.this.countCallback;

                                if (callback != null) {
                                    callback.invoke(CountdownTimer.this.getRemainingSeconds());
                                }
                            }

                        }
                    });
                }
            }, 0L, 1000L);
        }

    }

    public static final class Companion {
        public Companion() {
        }

        public final CountdownTimer getInstance() {
            return CountdownTimer.Companion.SingletonHolder.INSTANCE.getInstance();
        }

        /**
         * The single instance is a static field created when this holder class is initialized, and
         * every getInstance path returns it.
         */
        public static final class SingletonHolder {
            public static final SingletonHolder INSTANCE = new SingletonHolder();
            public static final CountdownTimer instance = new CountdownTimer();

            public final CountdownTimer getInstance() {
                return instance;
            }
        }
    }

    /** The name the login screens use for removeCountCallback. */
    public final void clearCountCallback() {
        removeCountCallback();
    }
}
