/*
 * Drives a memory-boost card through four states: scanning, scan finished, cleaning and clean
 * finished. Attaching to a window or regaining focus calls checkCleanState. That call either jumps
 * to the finished state after a recent clean or starts a scan through ProcessKiller, with this
 * view as its callback, and onStart and onFinish then advance the state. applyState starts each
 * state's animation and notifies the optional listener, and the animation listeners toggle
 * clickability, swap the icon for the result and trigger the next step. A tap moves the card from
 * scan finished to cleaning, or from clean finished to CleanerActivity.
 */
package com.mobile.indiapp.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.junk.ProcessKiller;
import app.ui.DelayedFlag;
import app.ui.MemoryPercent;
import app.stat2.StatisticsManager;
import app.util2.PrefsStore;
import app.util2.SystemUtils;
import app.util2.ThreadPools;
import app.settings.AppConfig;
import app.ad.popup2.AdPopupDialog;
import app.ad.popup.AdLoader;
import app.ad.popup.PopupAdKt;
import app.sp.hook.ResourceHelper;
import app.dialog.BottomDialogStyle;

import com.prinerel.model.ad.DialogAdConfig;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.CleanerActivity;
import com.mobile.indiapp.bean.AppDetails;

public class ToolsCleanLayout extends LinearLayout implements View.OnClickListener,
    ProcessKiller.ProgressCallback {

    /**
     * Kept so that onDetachedFromWindow can cancel any of them that are still running.
     */
    public ValueAnimator countAnimator;
    public ObjectAnimator rotateAnimator;
    public ObjectAnimator fadeAnimator;
    public ObjectAnimator resultAnimator;
    public SeismicView seismicView;
    public SpeedBallView speedBallView;
    public ImageView iconView;
    public TextView countText;
    public TextView actionText;
    public TextView statusText;
    public View resultView;
    public OnStateChangeListener stateListener;

    /**
     * Starts at 0, which is below STATE_START; checkCleanState treats that as meaning no scan has
     * started, and the constants are ordered so that this comparison holds.
     */
    public int state;

    /**
     * The memory percentage shown in countText: the high value after the scan, replaced by the low
     * value in showCleanResult.
     */
    public int percent;
    public long junkSize;

    /**
     * Loaded on the first showToolsAd call and reused after that.
     */
    public DialogAdConfig adConfig;

    // 状态常量（按流程正向：从小到大）
    private static final int STATE_START = 1;      // 开始扫描（开始旋转）
    private static final int STATE_SCAN_FINISH = 2;  // 扫描结束
    private static final int STATE_CLEAN = 3;      // 清理进行中（可显示清理文案/球效果）
    private static final int STATE_CLEAN_FINISH = 4; // 清理结束（已清理）

    public ToolsCleanLayout(Context context) {
        super(context);
    }

    public ToolsCleanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolsCleanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        // cancel() also runs end listeners. Cancelling rotateAnimator hides the icon and stops
        // seismicView, cancelling fadeAnimator starts resultAnimator, and cancelling that calls
        // animateCount, so the checks follow that chain's order.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (resultAnimator != null && resultAnimator.isRunning()) {
            resultAnimator.cancel();
            resultAnimator = null;
        }
        if (countAnimator != null && countAnimator.isRunning()) {
            countAnimator.cancel();
            countAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        seismicView = findViewById(R.id.seismicView);
        speedBallView = findViewById(R.id.ball_view);
        iconView = findViewById(R.id.icon);
        countText = findViewById(R.id.count_text);
        resultView = findViewById(R.id.content);
        actionText = findViewById(R.id.action_btn);
        statusText = findViewById(R.id.status_text);
        setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Picks up a clean_time or a DelayedFlag set since the last check; applyState ignores
        // repeats, so a card that is already finished does not animate again.
        if (hasWindowFocus) {
            checkCleanState();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkCleanState();
    }

    @Override
    public void onClick(View v) {
        // Other states ignore taps, and the animations also turn clicks off while they run until
        // animateCount turns them back on.
        if (state == STATE_SCAN_FINISH) {
            StatisticsManager.getInstance().reportEvent("10001", "199_0_1_0_0");
            applyState(STATE_CLEAN);
            showToolsAd();
        } else if (state == STATE_CLEAN_FINISH) {
            StatisticsManager.getInstance().reportEvent("10001", "199_0_2_0_0");
            CleanerActivity.startWithSource(getContext(), CleanerActivity.sourceTypeOne);
        }
    }

    /**
     * Kills background apps on a pooled thread, away from the UI thread; it is called when the
     * speed-ball launch animation starts.
     */
    public final void runCleanTask() {
        ThreadPools.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ProcessKiller.getInstance().killBackgroundApps();
            }
        });
    }

    /**
     * Called back after cleanProcesses(this); junkSize is reset after the state change, and
     * onFinish later supplies the new size.
     */
    @Override
    public void onStart() {
        applyState(STATE_START);
        junkSize = 0;
    }

    @Override
    public void onFinish(long size) {
        this.junkSize = size;
        this.percent = MemoryPercent.getHighPercent();
        applyState(STATE_SCAN_FINISH);
    }

    // Shows the tools popup ad dialog when it is enabled and an ad is available.
    public final void showToolsAd() {
        if (adConfig == null) {
            adConfig = AppConfig.getDialogAd("tools_ad");
        }
        // Each guard returns early without showing anything. The config is fetched first because
        // shouldShowPopup takes it, and the cast and the alive check need a live FragmentActivity
        // to host the dialog.
        if (!PopupAdKt.checkAndRecordShown("tools_popup_ad", false)) return;
        if (!PopupAdKt.shouldShowPopup("tools_popup_ad", adConfig)) return;

        if (!(getContext() instanceof FragmentActivity)) return;
        FragmentActivity context = (FragmentActivity) getContext();

        if (!SystemUtils.isActivityAlive(context)) return;
        AppDetails ad = AdLoader.takeAd("tools_popup_ad");
        if (ad == null) return;

        AdPopupDialog dialog = new AdPopupDialog(context, ad, adConfig,
            "1016_0_0_0_0", new BottomDialogStyle());
        dialog.show(context.getSupportFragmentManager(), "toolsAd");
    }

    /**
     * Means cleaned within the last 180000 ms (three minutes); a stored time of 0 or less counts
     * as never cleaned.
     */
    public final boolean isRecentlyCleaned() {
        long lastTime = PrefsStore.getLongOrMinusOne(
            getContext(), "clean_time");
        long now = System.currentTimeMillis();
        return lastTime > 0 && now - lastTime <= 3 * 60 * 1000;
    }

    /**
     * A recent clean or an active DelayedFlag takes priority; otherwise a scan starts only while
     * state is still 0, so focus changes during or after a scan do not start another.
     */
    public final void checkCleanState() {
        if (isRecentlyCleaned() || DelayedFlag.isActive()) {
            applyState(STATE_CLEAN_FINISH);
        } else if (state < STATE_START) {
            StatisticsManager.getInstance().reportEvent("10010", "199_0_0_0_0");
            ProcessKiller.getInstance().cleanProcesses(this);
        }
    }

    public final void applyState(int toState) {
        // Requests for the current state are dropped, so the animation and the listener fire once
        // per change.
        if (this.state == toState) return;
        this.state = toState;

        switch (this.state) {
            case STATE_START:
                startRotateAnimation();
                break;
            case STATE_SCAN_FINISH:
                startFadeOutAnimation();
                break;
            case STATE_CLEAN:
                startSpeedBallAnimation();
                break;
            case STATE_CLEAN_FINISH:
                showCleanResult();
                break;
            default:
                break;
        }

        if (stateListener != null) {
            stateListener.onStateChanged(toState);
        }
    }

    /**
     * isRecentlyCleaned is read before clean_time is rewritten, so the already-boosted text
     * appears only after an earlier clean within three minutes; otherwise the text shows a third
     * of junkSize (300 MB scanned shows 100 MB). The count then animates from the scan percentage
     * down to the low one.
     */
    public final void showCleanResult() {
        int fromPercent = percent;
        percent = MemoryPercent.getLowPercent();
        String text;
        if (isRecentlyCleaned()) {
            text = getResources().getString(R.string.cleaner_have_boosted_tips);
        } else {
            text = getResources().getString(R.string.cleaner_release_ram_clean_junks,
                Formatter.formatFileSize(getContext(), junkSize / 3));
        }
        animateCount(fromPercent, percent);
        PrefsStore.putLongInAppPrefs(getContext(), "clean_time", System.currentTimeMillis());
        applyCleanButton();
        statusText.setText(text);
        speedBallView.startBlueWave(percent / 100f);
        DelayedFlag.activateForFiveMinutes();
    }

    public final void startSpeedBallAnimation() {
        speedBallView.setCleanAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applyState(STATE_CLEAN_FINISH);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setClickable(false);
                statusText.setText(R.string.speeding_up);
                resultView.setVisibility(GONE);
                runCleanTask();
            }
        });

        speedBallView.startLaunch();
    }

    /**
     * Fades the icon out over 300 ms, then stops the endless rotation and fades the result in over
     * 150 ms; after that, the count rises from 0 to the scanned percent and the speed-up button
     * and orange wave appear.
     */
    public void startFadeOutAnimation() {
        fadeAnimator = ObjectAnimator.ofFloat(iconView, "alpha", 1, 0).setDuration(300);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rotateAnimator != null) rotateAnimator.cancel();

                resultAnimator = ObjectAnimator.ofFloat(resultView, "alpha", 0, 1).setDuration(150);
                resultAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateCount(0, percent);
                        showSpeedUpButton();
                        statusText.setText(R.string.click_to_speed_up);
                        speedBallView.startOrangeWave(percent / 100f);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        iconView.setVisibility(GONE);
                        resultView.setVisibility(VISIBLE);
                        countText.setText("0");
                        // Stays hidden until showSpeedUpButton restores its alpha.
                        actionText.setAlpha(0);
                    }
                });
                resultAnimator.start();
            }
        });
        fadeAnimator.start();
    }

    public final void animateCount(int from, int to) {
        // The duration is 10 ms per point, clamped to 300–800 ms: 0→65 takes 650 ms, 0→95 is
        // capped at 800, and a falling count such as 80→40 gives a negative product and so 300.
        int duration = Math.min(Math.max((to - from) * 10, 300), 800);
        countAnimator = ValueAnimator.ofInt(from, to).setDuration(duration);
        countAnimator.setInterpolator(new DecelerateInterpolator());
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                countText.setText(String.valueOf(value));
            }
        });
        countAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                iconView.setVisibility(GONE);
                resultView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Turns taps back on after the rotate and speed-ball animations have turned them
                // off.
                setClickable(true);
            }
        });
        countAnimator.start();
    }

    /**
     * One turn every 800 ms, repeated until startFadeOutAnimation or onDetachedFromWindow cancels
     * it; the end listener then hides the icon and stops seismicView.
     */
    public void startRotateAnimation() {
        rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0, 360).setDuration(800);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setClickable(false);
                statusText.setText(R.string.checking_mobile_phone);
                resultView.setVisibility(GONE);
                iconView.setVisibility(VISIBLE);
                seismicView.startAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iconView.setVisibility(GONE);
                seismicView.stopAnimation();
            }
        });
        rotateAnimator.start();
    }

    public final void applyCleanButton() {
        actionText.setAlpha(1);
        actionText.setText(R.string.clean_now);
        actionText.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_clean,
            0, 0, 0
        );
        actionText.setTextColor(ResourceHelper.getColor(R.color.tools_clean_action_text));
    }

    public final void showSpeedUpButton() {
        actionText.setAlpha(1);
        actionText.setText(R.string.speed_up);
        actionText.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_speed_up,
            0, 0, 0
        );
        actionText.setTextColor(ResourceHelper.getColor(R.color.tools_speed_action_text));
    }

    public void clearStateListener() {
        this.stateListener = null;
    }

    public void setStateListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    /**
     * Receives each new state value, from 1 to 4, after applyState has started that state's
     * animation.
     */
    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }
}
