/*
 * Full-screen overlay fragment showing an app's changelog, description, update time, version and
 * requirements, read from the AppDetails parcelable stored under "app_detail_info". On the first
 * pre-draw, the content panel and action bar slide up from their own height while the dismiss area
 * darkens. A back press, the close button or a tap on the dismiss area runs the reverse slide, and
 * the host activity is finished when that slide ends. Both slides share one update listener and
 * the animator field, which onDestroy cancels. Style type 2 recolors the backgrounds and text.
 */
package app.appdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.fragment.BaseAppFragment;
import app.fragment.BaseFragment;
import app.ui.widget.BaseCardView;
import app.update.ThemeManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.appdetail.widget.OverDrawLayout;

public class AppDetailOverlayFragment extends BaseAppFragment {

    public static BaseFragment newInstance() {
        return new AppDetailOverlayFragment();
    }

    public AppDetails appDetails;

    public View contentLayout;

    public View dismissView;
    public TextView wordDetailView;
    public TextView descriptionView;
    public TextView updateTimeView;
    public TextView versionView;
    public TextView requirementsView;
    public View minVersionContainer;

    public ImageView closeButton;

    public ValueAnimator animator;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_detail_overlay, container, false);
        contentLayout = rootView.findViewById(R.id.content_layout);
        closeButton = rootView.findViewById(R.id.close);
        dismissView = rootView.findViewById(R.id.empty_view);
        wordDetailView = rootView.findViewById(R.id.change_log);
        descriptionView = rootView.findViewById(R.id.description);
        updateTimeView = rootView.findViewById(R.id.update_time);
        versionView = rootView.findViewById(R.id.version);
        requirementsView = rootView.findViewById(R.id.requirements);
        minVersionContainer = rootView.findViewById(R.id.min_version_title);
        return rootView;
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        startExitAnimation();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be present. A missing parcelable finishes the activity, and
        // onActivityCreated then returns before touching any view.
        appDetails = getArguments().getParcelable("app_detail_info");
        if (appDetails == null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (appDetails == null) {
            return;
        }
        // An empty changelog removes its view entirely instead of showing blank text.
        if (!TextUtils.isEmpty(appDetails.getaWordDetail())) {
            wordDetailView.setText(appDetails.getaWordDetail());
        } else {
            wordDetailView.setVisibility(View.GONE);
        }
        descriptionView.setText(appDetails.getDescription());
        updateTimeView.setText(appDetails.getUpdateTime());
        versionView.setText(appDetails.getVersionName());
        requirementsView.setText(appDetails.getRequirements());
        // Example: on SDK 21 with a minimum of 23, the min-version view is hidden.
        if (Build.VERSION.SDK_INT < appDetails.getMinSystemVersion()) {
            minVersionContainer.setVisibility(View.GONE);
        }
        // Waits for layout so getHeight returns real sizes for the slide. The listener removes
        // itself, so the entry slide runs once.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Going from 1 to 0 moves the views from fully off-screen by their height to their
                // resting place. The entry slide takes 500 ms and the exit slide 400 ms.
                animator = ValueAnimator.ofFloat(1, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(animatorUpdateListener);
                animator.setDuration(500);
                animator.start();
                AppDetailOverlayFragment.this.contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false skips the first frame, so the panel is never drawn in place
                // before the slide starts.
                return false;
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation(AppDetailOverlayFragment.this);
            }
        };
        dismissView.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        // Style type 2 swaps in the overlay colors and an arrow icon; other styles keep the
        // layout's colors and take the close icon from the theme.
        if(appDetails.getStyleType()==2){
            contentLayout.setBackgroundColor(getResources().getColor(R.color.detail_overlay_action_bar_bg));
            rootLayout.findViewById(R.id.contentNestedScrollView).setBackgroundColor(getResources().getColor(R.color.detail_overlay_action_bar_bg_2));
            rootLayout.findViewById(R.id.app_detail_overlay_context_bg_nested).setBackgroundColor(getResources().getColor(R.color.detail_overlay_action_bar_bg_2));
            int textColor = getResources().getColor(R.color.detail_overlay_action_bar_bg_text_color);
            descriptionView.setTextColor(textColor);
            wordDetailView.setTextColor(textColor);
            updateTimeView.setTextColor(textColor);
            versionView.setTextColor(textColor);
            requirementsView.setTextColor(textColor);
            ((TextView) contentLayout.findViewById(R.id.change_log_title)).setTextColor(textColor);
            ((TextView) contentLayout.findViewById(R.id.description_title)).setTextColor(textColor);
            ((TextView) contentLayout.findViewById(R.id.update_time_title)).setTextColor(textColor);
            closeButton.setBackgroundColor(getResources().getColor(R.color.detail_overlay_action_bar_bg));
            rootLayout.findViewById(R.id.actionbar).setBackgroundColor(getResources().getColor(R.color.detail_overlay_action_bar_bg));
            closeButton.setImageResource(R.drawable.ic_arrow_down);
            ((TextView) contentLayout.findViewById(R.id.version_title)).setTextColor(textColor);
            ((TextView) contentLayout.findViewById(R.id.requirement_title)).setTextColor(textColor);
            ((TextView) contentLayout.findViewById(R.id.min_version_title)).setTextColor(textColor);
        }else{
            closeButton.setImageDrawable(ThemeManager.from(getContext()).getAttrDrawable(R.attr.detail_close_icon));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ValueAnimator.cancel also delivers onAnimationEnd. A cancelled exit slide therefore
        // still reaches the finish listener, which skips finish when getActivity is null.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }
    }

    /**
     * These static accessors are what the shared update listener uses to reach the views. Both
     * OverDrawLayout getters return the same rootLayout.
     */
    public static View getContentView(AppDetailOverlayFragment fragment) {
        return fragment.contentLayout;
    }

    public static OverDrawLayout getOverDrawLayout(AppDetailOverlayFragment fragment) {
        return fragment.rootLayout;
    }

    public static OverDrawLayout getOverDrawLayoutFromHost(AppDetailOverlayFragment fragment) {
        return fragment.rootLayout;
    }

    public static View getDismissView(AppDetailOverlayFragment fragment) {
        return fragment.dismissView;
    }

    public static void dismissWithAnimation(AppDetailOverlayFragment fragment) {
        fragment.startExitAnimation();
    }

    // Slides the panel out, then closes the host activity.
    public final void startExitAnimation() {
        // Overwrites the animator field with a fresh 0-to-1 slide, which moves the views down by
        // their full height; onDestroy cancels only this latest animator.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animatorUpdateListener);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fragment may already be detached when the slide ends, so a null activity is
                // skipped.
                Activity hostActivity = getActivity();
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }
        });
        animator.start();
    }

    /**
     * Shared by the entry and exit slides. Each animated value moves both the panel and the action
     * bar and sets the dimming.
     */
    public ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Translation is the value times the view's own height. Example: 0.5 with a height of
            // 800 px moves the panel 400 px down.
            AppDetailOverlayFragment.getContentView(AppDetailOverlayFragment.this).setTranslationY(value * AppDetailOverlayFragment.getContentView(AppDetailOverlayFragment.this).getHeight());
            AppDetailOverlayFragment.getOverDrawLayoutFromHost(AppDetailOverlayFragment.this).findViewById(R.id.actionbar)
                    .setTranslationY(value * AppDetailOverlayFragment.getOverDrawLayout(AppDetailOverlayFragment.this).findViewById(R.id.actionbar).getHeight());
            int alpha = 0xaa;
            // The scaled alpha goes into the top byte and leaves RGB at zero, so the color is
            // black. Values of 0, 0.5 and 1 give 0xaa000000, 0x55000000 and fully transparent.
            int color = (int) ((1 - value) * alpha) << 24;
            AppDetailOverlayFragment.getDismissView(AppDetailOverlayFragment.this).setBackgroundColor(color);
        }
    };
}
