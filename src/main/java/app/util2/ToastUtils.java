/*
 * Shows short toasts and starts an endless spin animation on a view. A toast with a context is
 * shown directly on the calling thread. Without one, or through the async and string-only methods,
 * it is posted to the main handler and uses the application context. The show overloads turn their
 * argument into a string for showToast, which drops null or empty text.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.indiapp.R;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;

/**
 * <pre>
 *     desc   : utils about toast
 * </pre>
 */
public class ToastUtils {

    /**
     * 开始旋转动画
     *
     * @param iconView 旋转的控件
     */
    public static void startSpinAnimation(View iconView) {
        // The pivots are half the view's own width and height, so the view turns about its center;
        // fill-after keeps the last angle if the animation ends.
        Animation spinAnimation = new RotateAnimation(0.0F, 359.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        LinearInterpolator interpolator = new LinearInterpolator();
        // Repeats forever at one turn per second, until the view's animation is cleared.
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(interpolator);
        spinAnimation.setDuration(1000);
        spinAnimation.setFillAfter(true);
        iconView.startAnimation(spinAnimation);
    }

    /**
     * 显示Toast
     *
     * @param context context
     * @param text    内容
     */
    public static void showToast(Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (null != context) {
            // Toast.makeText needs a thread with a Looper, so this direct path is for callers
            // already on such a thread.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            showToastAsync(text);
        }
    }

    public static void showToastAsync(final String text) {
        BaseApplication.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                // The text is checked again because showToastAsync and showToast(String) reach
                // here without the empty check in showToast(Context, String).
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                Toast.makeText(NineAppsApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastResAsync(final int resId) {
        BaseApplication.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                // The string is resolved when the runnable runs on the main thread, not when it is
                // posted.
                Toast.makeText(NineAppsApplication.getContext(),
                        NineAppsApplication.getContext().getResources().getString(resId),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示带ICON的Toast
     *
     * @param resId    图标资源
     * @param text     内容
     * @param duration 显示时长
     */
    public static void showIconToast(int resId, String text, int duration) {
        // Built with the application context on the calling thread. The layout must provide
        // toast_text and toast_icon views, and duration goes straight to Toast.setDuration.
        Toast toast = new Toast(NineAppsApplication.getContext());
        View view = LayoutInflater.from(NineAppsApplication.getContext()).inflate(
                R.layout.icon_toast_layout, null);
        TextView tv = view.findViewById(R.id.toast_text);
        tv.setText(text);
        ImageView iconView = view.findViewById(R.id.toast_icon);
        iconView.setImageResource(resId);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

    public static void startLoadingAnimation(View iconView) {
        startSpinAnimation(iconView);
    }

    public static void show(Context context, CharSequence text) {
        showToast(context, text == null ? null : text.toString());
    }

    public static void show(Context context, int resId) {
        // Without a context the resource cannot be resolved, so the null text makes showToast
        // return and nothing is shown.
        showToast(context, context == null ? null : context.getString(resId));
    }

    /**
     * Shown on the main thread, from any thread.
     */
    public static void showToast(String text) {
        showToastAsync(text);
    }
}
