/*
 * Shows an app's screenshots full screen in a ViewPager and animates the app icon into the viewer
 * on entry and back out on exit. newInstance stores a shared static map of already loaded bitmaps;
 * onCreate reads the URL list, start page and icon info from the arguments. onActivityCreated
 * builds the adapter and starts the enter transition once the root view is laid out. The adapter
 * inflates pages cheaply and loads images with Glide only for the primary page. It uses cached
 * bitmaps to skip the spinner and show something at once. Back or close slides the pager away,
 * shrinks the transition image to the icon's rectangle and finishes the activity. Leaving the view
 * clears the static cache.
 */
package app.appdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.widget.WaistcoatImageView;
import com.mobile.indiapp.bean.IconPageInfo;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.ViewPagerIndicator;

import app.fragment.BaseFragment;
import app.fragment.BaseStateFragment;
import app.ui.widget.BaseCardView;
import app.util2.LogUtils;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

import uk.co.senab.photoview.PhotoView;

public class ScreenshotViewerFragment extends BaseStateFragment implements View.OnClickListener {

    public int initialPosition;
    public ViewPager viewPager;
    public IconPageInfo iconPageInfo;
    public ArrayList<String> screenshotUrls;
    public ScreenshotPagerAdapter pagerAdapter;
    public WaistcoatImageView transitionImage;
    public ViewPagerIndicator pageIndicator;
    public ImageView closeButton;
    /**
     * Static, so it is shared by every instance and must be set before the fragment builds its
     * pages.
     */
    public static HashMap<String, Bitmap> cachedBitmaps;
    public View rootView;

    /**
     * Only the cache is set here. URLs, position and icon info come from getArguments() in
     * onCreate, so they must be supplied as arguments separately.
     */
    public static BaseFragment newInstance(HashMap<String, Bitmap> cachedBitmaps) {

        ScreenshotViewerFragment.cachedBitmaps = cachedBitmaps;
        return new ScreenshotViewerFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.framgment_screenshot_viewer, container, false);
        viewPager = rootView.findViewById(R.id.vp_screenshot_viewer);
        transitionImage = rootView.findViewById(R.id.iv_screenshot_transition);
        pageIndicator = rootView.findViewById(R.id.vpi_screenshot_indicator);
        closeButton = rootView.findViewById(R.id.img_screenshot_close);
        closeButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The icon bitmap becomes the Glide placeholder for the starting page, matching the image
        // shown during the enter transition.
        pagerAdapter = new ScreenshotPagerAdapter(screenshotUrls, Glide.with(this), initialPosition, iconPageInfo.getIcon());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager, screenshotUrls.size());
        viewPager.setCurrentItem(initialPosition);
        // Keeps up to four pages on each side of the current one instantiated.
        viewPager.setOffscreenPageLimit(4);
        // Runs after setCurrentItem so the pager already sits on the tapped screenshot when it is
        // revealed.
        animateEnter();

    }

    public final void animateEnter() {

        if (iconPageInfo == null) {
            return;
        }
        // The pager stays hidden while the transition image flies in, and is shown in the end
        // listener.
        viewPager.setVisibility(View.INVISIBLE);

        final Rect iconRect = iconPageInfo.getIconRect();
        transitionImage.setDrawable(new BitmapDrawable(getResources(), iconPageInfo.getIcon()));

        // Waiting for pre-draw guarantees rootView has a measured size for toLocalRect. Returning
        // false skips that one frame so the un-animated layout is never drawn, and the listener
        // removes itself so this runs once.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Rect targetRect = toLocalRect(iconRect);
                ValueAnimator animator = transitionImage.animateFromRect(iconRect, targetRect, 400);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        transitionImage.setVisibility(View.INVISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float percent = animation.getAnimatedFraction();
                        // The black background fades in with alpha rising from 0 to 211; at
                        // fraction 0.5 alpha is 105, giving 0x69000000.
                        int alpha = (int) (211 * percent);
                        rootView.setBackgroundColor(0x000000 | (alpha << 24));
                    }
                });
                animator.start();
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press; the activity is finished only after the exit
        // animation ends.
        animateExit();
        return true;
    }

    public final void animateExit() {

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The final stage shrinks the transition image back to the icon's original
                // rectangle over 400 ms, then hides it and finishes the activity if the fragment
                // is still attached.
                Rect iconRect = iconPageInfo.getIconRect();

                ValueAnimator animator = transitionImage.animateToRect(iconRect, 400);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        transitionImage.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float percent = animation.getAnimatedFraction();
                        // The background fades out from alpha 179 at fraction 0 down to 0 at the
                        // end.
                        int alpha = (int) ((1 - percent) * 179);
                        rootView.setBackgroundColor(0x000000 | (alpha << 24));
                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation transitImgOut = null;
        Animation pagerAnimationOut = null;

        // Slide direction depends on where the user paged relative to the start page. Left of it
        // uses the right-out image and left-out pager animations, right of it the opposite pair.
        // On the start page both stay null and there is no slide.
        if (viewPager.getCurrentItem() < initialPosition) {
            transitImgOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_transition_right);
            pagerAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_transition_left_img);
        } else if (viewPager.getCurrentItem() > initialPosition) {
            transitImgOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_transition_left);
            pagerAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_transition_right_img);
        }

        if (transitImgOut != null && pagerAnimationOut != null) {
            transitImgOut.setDuration(100);
            pagerAnimationOut.setDuration(100);
            // The listener is attached only to the 100 ms pager slide, so the shrink to the icon
            // begins when that slide finishes.
            pagerAnimationOut.setAnimationListener(listener);
            viewPager.setAnimation(pagerAnimationOut);
            transitionImage.setAnimation(transitImgOut);
        } else {
            // With no slide, the shrink stage is started directly; the listener never reads its
            // Animation argument.
            listener.onAnimationEnd(null);
        }
        // The visibility swap happens immediately, while the slide animations play on top of it.
        transitionImage.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        PhotoView photoView = pagerAdapter.getCurrentPhotoView();
        // Resets any zoom on the current page to 1 without animation.
        if (photoView.getScale() != 1f) {
            photoView.setScale(1f, 0, 0, false);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == closeButton) {
            animateExit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Without arguments the URL list and icon info stay null and the position stays 0.
        if (bundle == null) {
            return;
        }
        screenshotUrls = bundle.getStringArrayList("screenshot_list");
        initialPosition = bundle.getInt("screenshot_list_position");
        iconPageInfo = bundle.getParcelable("icon_page_info");
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return null;
    }

    // Fits the source rect into the root view, keeping its aspect ratio and centering it
    public final Rect toLocalRect(Rect targetRect) {
        Rect rect = new Rect();
        int srcWidth = targetRect.width();
        int srcHeight = targetRect.height();
        int dstWidth = rootView.getWidth();
        int dstHeight = rootView.getHeight();
        float scale = 1;
        float dx = 0;
        float dy = 0;
        // Compares aspect ratios by cross-multiplying instead of dividing. For a 100x200 source in
        // a 1080x1920 root, 192000 <= 216000, so it fits the height with scale 9.6 and dx = (1080
        // - 960) / 2 = 60, giving the rect (60, 0, 1020, 1920).
        if (srcWidth * dstHeight > srcHeight * dstWidth) {
            scale = dstWidth / (float) srcWidth;
            dy = (dstHeight - srcHeight * scale) * 0.5f;
        } else {
            scale = dstHeight / (float) srcHeight;
            dx = (dstWidth - srcWidth * scale) * 0.5f;
        }
        rect.left = (int) dx;
        rect.top = (int) dy;
        rect.right = rect.left + (int) (srcWidth * scale);
        rect.bottom = rect.top + (int) (srcHeight * scale);
        return rect;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static cache means pages built later show the spinner and wait for Glide.
        cachedBitmaps = null;

    }

    /**
     * instantiateItem only inflates the page and sets up the spinner; images are loaded in
     * setPrimaryItem, which also tracks the current PhotoView for zoom reset on exit.
     */
    public class ScreenshotPagerAdapter extends PagerAdapter implements OnPhotoTapListener {

        public List<String> imageUrls;
        public RequestManager requestManager;
        public Drawable placeholderDrawable;
        public int initialPosition;
        public PhotoView currentPhotoView;


        public ScreenshotPagerAdapter(List<String> imageUrls, RequestManager requestManager, int initialPosition, Bitmap icon) {
            this.imageUrls = imageUrls;
            this.requestManager = requestManager;
            this.initialPosition = initialPosition;
            this.placeholderDrawable = new BitmapDrawable(NineAppsApplication.getInstance().getResources(), icon);
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            return imageUrls != null && !imageUrls.isEmpty() ? imageUrls.size() : 0;
        }

        public PhotoView getCurrentPhotoView() {

            return currentPhotoView;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so a data change makes the pager recreate every
            // page.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.pager_screenshot_viewer, container, false);

            View loadingView = view.findViewById(R.id.loading);
            // is already cached: no loading animation is needed
            if (cachedBitmaps == null || cachedBitmaps.get(imageUrls.get(position)) == null) {
                ToastUtils.startSpinAnimation(loadingView);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }

            container.addView(view);
            return view;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, final int position, Object object) {

            final View pageView = (View) object;
            if (pageView == null) {
                return;
            }
            // ViewPager may call this several times for the same page, and each call starts
            // another Glide load into a new target.
            currentPhotoView = pageView.findViewById(R.id.pv_preview_image);
            currentPhotoView.setOnPhotoTapListener(this);

            // A cached, not yet recycled bitmap is shown at once, before the Glide load finishes.
            if (cachedBitmaps != null && cachedBitmaps.get(imageUrls.get(position)) != null
                    && !cachedBitmaps.get(imageUrls.get(position)).isRecycled()) {
                currentPhotoView.setImageBitmap(cachedBitmaps.get(imageUrls.get(position)));

            }

            RequestBuilder<Drawable> builder = requestManager.asDrawable().load(imageUrls.get(position));
            // Only the starting page uses the icon placeholder; other pages stay as they are until
            // their image arrives.
            if (position == initialPosition) {
                builder.apply(RequestOptions.placeholderOf(placeholderDrawable));
            }

            builder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(final Drawable drawable, Transition<? super Drawable> transition) {

                    // The loaded drawable replaces whatever is showing and stops that page's
                    // spinner.
                    final View loadingView = pageView.findViewById(R.id.loading);
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);

                    ((PhotoView) pageView.findViewById(R.id.pv_preview_image)).setImageDrawable(drawable);
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            LogUtils.logInfo("Wallpapers", "destroyItem position" + position);
            View view = (View) object;
            PhotoView photoView = view.findViewById(R.id.pv_preview_image);
            // The drawable is cleared before the page view is removed from the pager.
            photoView.setImageDrawable(null);
            container.removeView(view);
        }


        /**
         * Photo taps are received but ignored.
         */
        @Override
        public void onPhotoTap(View view, float x, float y) {

        }
    }

}
