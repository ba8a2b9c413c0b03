/*
 * Owns an ArcProgress view showing a memory percentage. initView builds it and three colours, and
 * refreshProgress reads a percentage and recolours it. scheduleFadeOut runs fadeRunnable on the
 * main handler 8 s later to dim the view.
 */
package app.ui.floatball;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.storage.prefs.ScreenUtils;
import app.ui.DelayedFlag;
import app.ui.MemoryPercent;

import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.widget.ArcProgress;

public class CleanProgressHolder {
    public Context context;
    public ArcProgress progressView;
    public int padding;
    public int size;
    public int normalColor;
    public int warnColor;
    public int dangerColor;
    /**
     * Animates alpha from 1.0 to 0.1 over 300 ms, leaving the view faintly visible rather than
     * hidden.
     */
    public Runnable fadeRunnable = new Runnable() {
        @Override public void run() {
            ObjectAnimator alpha =
                ObjectAnimator.ofFloat(progressView, "alpha", 1.0f, 0.1f);
            alpha.setDuration(300);
            alpha.start();
        }
    };

    public CleanProgressHolder(Context context) {
        this.context = context;
        initView();
    }

    public void scheduleFadeOut() {
        BaseApplication.postToMainHandlerDelayed(fadeRunnable, 8000);
    }

    public View getProgressView() {
        return progressView;
    }

    public void initView() {
        progressView =
            new ArcProgress(context, 0x40151515, Color.RED, 0xff6e6e6e, ScreenUtils.dp2px(context,
                14), ScreenUtils.dp2px(context, 11.5f), ScreenUtils.dp2px(context, 3), Color.WHITE);
        normalColor = 0xff71e63a;
        warnColor = 0xffffb303;
        dangerColor = 0xfff5511e;
        size = ScreenUtils.dp2px(context, 28);
    }

    public void onVisibilityChange(boolean visible) {

    }

    public void refreshProgress() {
        // Any exception is printed and the view keeps whatever it showed before.
        try {
            // DelayedFlag picks the low or high reading. Then 80 or less uses normalColor, 81 to
            // 90 warnColor, and above 90 dangerColor. Example: 85 shows "85%" in warnColor.
            int mem = DelayedFlag.isActive() ? MemoryPercent.getLowPercent() : MemoryPercent.getHighPercent();

            int color = mem <= 80 ? normalColor : (mem <= 90 ? warnColor : dangerColor);

            progressView.updateProgress(mem, mem + "%", color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setViewAlpha(float alpha) {
        progressView.setAlpha(alpha);
    }
}
