/*
 * Runs a themed confirm dialog for downloading an app's extra file, and on confirm plays an
 * animation that flies a small DownloadTextView from the dialog to the app's download button.
 * Confirming enqueues a download task only when the download manager has none for the app, reports
 * statistics, then calls showFlyAnimation and dismisses. showFlyAnimation finds the destination
 * with findTargetView and adds the flying view to the current activity's content layout, so the
 * flight outlives the dialog. A ValueAnimator drives PointEvaluator along a curve and moves the
 * view by rewriting its margins. The view is removed and a toast shown when the animation ends or
 * is cancelled.
 */
package app.appdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;
import app.util2.SystemUtils;
import app.util2.ToastUtils;
import app.detail.helper.GeometryUtil;
import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.update.DownloadController;
import app.update.ThemeManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.widget.DownloadTextView;

import java.util.LinkedList;

public class DownloadConfirmDialog extends Dialog implements View.OnClickListener {

    public AppDetails appDetails;
    public Button confirmButton;
    public TextView tipView;
    public TextView sizeView;
    public ImageView iconView;
    /**
     * Popup position passed in by the caller; it fills the statistics codes and is stored on a
     * newly built download task.
     */
    public int position;

    /**
     * Only stores the data; the view fields stay null until onCreate binds them.
     */
    public DownloadConfirmDialog(Context context, AppDetails details, int position) {
        super(context, R.style.AppDialog);
        appDetails = details;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_down_obb_dialog);
        Window window = getWindow();
        int screenWidth = DisplayUtil.getScreenWidth(getContext());
        int padding = DisplayUtil.dp2px(getContext(), 26);
        // Dialog width is the screen width minus 26dp; on a 1080px screen at density 3 that is
        // about 1080 - 78 = 1002px, with height wrapping the content.
        window.setLayout(screenWidth - padding, WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.content_text)).setText(appDetails.getExtraFileSize());
        findViewById(R.id.confirm_cancel).setOnClickListener(this);
        confirmButton = findViewById(R.id.confirm_down);
        confirmButton.setOnClickListener(this);
        tipView = findViewById(R.id.sd_tip);
        sizeView = findViewById(R.id.size_tip);
        iconView = findViewById(R.id.icon);
        findViewById(R.id.guide_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.app_name)).setText(appDetails.getTitle());
        int color = ThemeManager.getInstance(getContext()).getThemeColor(R.attr.detail_content_back_color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = 0.75f;
        float cornerSize = DisplayUtil.dp2px(getContext(), 15f);
        // Confirm button gets a 15dp rounded background in the theme's detail color, and cancel
        // gets the same shape in gray.
        Drawable drawableClick = DrawableFactory.createRoundRect(color, cornerSize);
        findViewById(R.id.confirm_down).setBackground(drawableClick);
        drawableClick = DrawableFactory.createRoundRect(getContext().getResources().getColor(R.color.text_color_gray_4a), cornerSize);
        findViewById(R.id.confirm_cancel).setBackground(drawableClick);


        sizeView.setTextColor(ThemeManager.getInstance(getContext()).getThemeColor(R.attr.detail_content_back_color));
        iconView.setImageDrawable(ThemeManager.getInstance(getContext()).getThemeDrawable(R.attr.ic_install_pkg));

        // Reported each time the dialog is created; for position 2 the second code becomes
        // "168_3_0_0_2".
        StatisticsManager.getInstance().report("10010", "168_2_1_0_0");
        StatisticsManager.getInstance().report("10010", "168_3_0_0_{POS}".replace("{POS}", String.valueOf(position)));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_down:
                // Looks up the app's task id so a second confirm for an app that already has a
                // task does not enqueue a duplicate; the statistics and animation below still run
                // either way.
                if (DownloadManager2.getInstance().getDownloadTasks().get(DownloadTaskHelper.getTaskId(appDetails)) == null) {
                    DownloadTaskInfo task = DownloadTaskHelper.buildTask(8, appDetails, 3);
                    if (task != null) {
                        // Records on the new task which popup position produced it.
                        task.setObbDownloadDialogPopupPos(position);
                    }
                    DownloadController.getInstance().enqueue(task);

                }
                StatisticsManager.getInstance().report("10001", "168_2_2_0_{A}".replace("{A}", "3"), appDetails.getPackageName());
                StatisticsManager.getInstance().report("10001", "168_3_0_1_{POS}".replace("{POS}", String.valueOf(position)));
                // Any exception from the animation is swallowed so that dismiss() below still
                // runs.
                try {
                    showFlyAnimation();
                } catch (Exception exception) {

                }
                // Dismissing does not stop the flight, because the flying view lives in the
                // activity's content layout, not in the dialog window.
                dismiss();
                break;
            case R.id.confirm_cancel:
                StatisticsManager.getInstance().report("10001", "168_2_2_0_{A}".replace("{A}", "2"));
                dismiss();
                break;
            case R.id.guide_view:
                // The guide click reveals the cover layout and hides both the SD tip and the guide
                // itself; the dialog stays open.
                findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
                tipView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                StatisticsManager.getInstance().report("10001", "168_2_2_0_{A}".replace("{A}", "1"));
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // Skips showing when the context's activity is no longer alive, since a dialog cannot
        // attach to a finished activity's window.
        if (SystemUtils.isActivityAlive(getContext())) {
            super.show();
        }
    }

    // Breadth-first search of the decor view for the download button
    public final View findTargetView(Activity activity) {

        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return null;
        }

        View v = null;

        // Only ViewGroups are queued; leaf children are tested against the two download ids. The
        // break leaves only the child loop, and the while keeps draining the queue. A later match
        // therefore overwrites v, so the result is the last matching view in breadth-first order.
        if (decorView instanceof ViewGroup) {
            ViewGroup actionBarLayout = (ViewGroup) decorView;
            LinkedList<ViewGroup> vgs = new LinkedList<>();
            vgs.add(actionBarLayout);
            while (!vgs.isEmpty()) {
                ViewGroup vg = vgs.removeFirst();
                for (int i = 0; i < vg.getChildCount(); i++) {
                    if (vg.getChildAt(i) instanceof ViewGroup) {
                        vgs.addLast((ViewGroup) vg.getChildAt(i));
                    } else {
                        if (vg.getChildAt(i) instanceof DownloadTextView) {
                            if (vg.getChildAt(i).getId() == R.id.download_card || vg.getChildAt(i).getId() == R.id.download_footer_layout) {
                                v = vg.getChildAt(i);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (decorView instanceof DownloadTextView) {
            // This branch covers a decor view that is itself the button rather than a container.
            DownloadTextView button = (DownloadTextView) decorView;
            if (button.getId() == R.id.download_card || button.getId() == R.id.download_footer_layout) {
                v = decorView;
            }
        }
        return v;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public final void showFlyAnimation() {

        // Uses the app's current foreground activity, not the dialog's context, as the stage for
        // the flight.
        Activity activity = SystemInfo.getCurrentActivity();
        // When there is nowhere to animate, the same toast the animation shows at its end is shown
        // at once.
        if (!SystemUtils.isActivityAlive(activity)) {
            ToastUtils.showToastResAsync(R.string.auto_unzip_after_downloading);
            return;
        }
        final ViewGroup container = activity.findViewById(android.R.id.content);
        View view = findTargetView(activity);
        if (container == null || view == null) {
            ToastUtils.showToastResAsync(R.string.auto_unzip_after_downloading);
            return;
        }
        final int[] sourcePos = new int[2];
        // Start point is the center of the confirm button in screen coordinates.
        confirmButton.getLocationOnScreen(sourcePos);
        sourcePos[0] += confirmButton.getWidth() / 2;
        sourcePos[1] += confirmButton.getHeight() / 2;


        int[] cachedPos = new int[2];
        view.getLocationInWindow(cachedPos);
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        int[] accumulated = new int[2];
        // Converts the screen point into window coordinates using the target's screen-minus-window
        // offset. For example, a button center at screen (540, 1200) and a target at screen (900,
        // 1800), window (900, 1740), give start (540, 1140).
        accumulated[0] = sourcePos[0] - locationOnScreen[0] + cachedPos[0];
        accumulated[1] = sourcePos[1] - locationOnScreen[1] + cachedPos[1];
        final Point startPoint = new Point(accumulated[0], accumulated[1]);
        final Point endPoint = new Point(cachedPos[0], cachedPos[1]);
        // Control point sits at the target's right edge, vertically halfway between start and end.
        // With start y 1140 and end y 1740 that is y 1440, so the path bows out to the right
        // before landing.
        final Point controlPoint = new Point(endPoint.x + view.getWidth(), (startPoint.y + endPoint.y) / 2);


        final int horizontalPadding = GeometryUtil.dpToPx(activity, 5, TypedValue.COMPLEX_UNIT_DIP);
        final DownloadTextView downloadView = new DownloadTextView(activity);
        downloadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        downloadView.setDownloadCountNotice(false);
        // The flying view is 12dp tall with 5dp side padding and 8sp text, and is positioned at
        // the start point through its top and left margins.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, GeometryUtil.dpToPx(activity, 12, TypedValue.COMPLEX_UNIT_DIP));
        marginLayoutParams.setMargins(startPoint.x, startPoint.y, 0, 0);
        downloadView.setLayoutParams(new FrameLayout.LayoutParams(marginLayoutParams));
        downloadView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        downloadView.setGravity(Gravity.CENTER);
        // Added with GONE visibility; positioning is done only through margins, both here and in
        // each animation frame.
        downloadView.setVisibility(View.GONE);
        container.addView(downloadView);
        // The path runs 600 ms from start to end, with the evaluator bending it toward the control
        // point and easing in and out.
        final ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(controlPoint), startPoint, endPoint);
        animator.setDuration(600);

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                Point point = (Point) valueAnimator.getAnimatedValue();
                // Each frame copies the current params and replaces only the margins. Setting new
                // FrameLayout params requests a layout, which moves the view.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(downloadView.getLayoutParams());
                params.setMargins(point.x, point.y, 0, 0);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params);
                downloadView.setLayoutParams(layoutParams);

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The parent is checked because the view may already be detached when the end
                // callback fires after a cancel.
                ViewGroup viewGroup = (ViewGroup) downloadView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(downloadView);
                }
                ToastUtils.showToastResAsync(R.string.auto_unzip_after_downloading);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The count notice is switched on only when the flight starts; it was turned off
                // when the view was built.
                downloadView.setDownloadCountNotice(true);
            }
        });
        downloadView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancelling on detach stops frame updates to a view that has left the window.
                // ValueAnimator.cancel also fires onAnimationEnd, so the toast still appears.
                animator.cancel();
            }
        });
        animator.start();


    }

    // Quadratic Bezier curve through the control point
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class PointEvaluator implements TypeEvaluator<Point> {

        /**
         * One control point shared by every evaluate call of this animation.
         */
        public Point controlPoint;

        public PointEvaluator(Point controlPoint) {
            this.controlPoint = controlPoint;
        }

        @Override
        public Point evaluate(float t, Point startValue, Point endValue) {
            // Standard quadratic Bezier weights, truncated to int. At t = 0.5 with start x 540,
            // control x 1100 and end x 900, x = 0.25*540 + 0.5*1100 + 0.25*900 = 910.
            int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controlPoint.x + t * t * endValue.x);
            int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controlPoint.y + t * t * endValue.y);
            Point point = new Point(x, y);
            return point;
        }
    }

}
