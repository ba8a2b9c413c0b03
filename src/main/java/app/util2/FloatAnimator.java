/*
 * Floats decorative images up from a given point over an activity. show ensures a full-screen
 * transparent overlay exists. addFloatView then adds an ImageView with one of four drawables
 * chosen at random and places it at the point. It runs a fade-and-scale-in, then a curved move
 * toward the top during which the view fades out, and a listener removes the view when the
 * animation ends. initDrawables must run before the first show, because addFloatView and
 * createAnimator index into the drawables and interpolators arrays it fills.
 */
package app.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ui.anim.BezierEvaluator;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Random;
import com.gamefun.apk2v.R;

public class FloatAnimator {
    /**
     * The overlay is created once per instance by ensureContainer and reused for every floating
     * view.
     */
    public ViewGroup container;
    /**
     * Read from DisplayUtil in the constructor, so these carry its cached screen size; randomPoint
     * needs both to be above 100.
     */
    public int screenWidth;
    public int screenHeight;
    public Drawable[] drawables;
    public Random random;
    public Interpolator linearInterpolator = new LinearInterpolator();
    public Interpolator accelerateInterpolator = new AccelerateInterpolator();
    public Interpolator decelerateInterpolator = new DecelerateInterpolator();
    public Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public Interpolator[] interpolators;
    public static ViewGroup createContainer(Activity activity){
        // The overlay is added to the decor view so it draws above the activity's content, and its
        // transparent background keeps that content visible.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout frameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundResource(android.R.color.transparent);
        decorView.addView(frameLayout);
        return frameLayout;
    }

    public final View setPosition(View view,int[] location){
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins put the view's top-left corner at the start point before any animation runs.
        layoutParams.leftMargin=location[0];
        layoutParams.topMargin=location[1];
        view.setLayoutParams(layoutParams);
        return view;
    }
    public void initDrawables(Activity activity){
        if(!SystemUtils.isActivityAlive(activity)){
            return;
        }
        // The four entries match the random.nextInt(4) picks in addFloatView and createAnimator.
        drawables=new Drawable[4];
        Drawable d1 = activity.getResources().getDrawable(R.drawable.float_item_1);
        Drawable d2 = activity.getResources().getDrawable(R.drawable.float_item_2);
        Drawable d3 = activity.getResources().getDrawable(R.drawable.float_item_3);
        Drawable d4 = activity.getResources().getDrawable(R.drawable.float_item_4);
        drawables[0]=d1;
        drawables[1]=d2;
        drawables[2]=d3;
        drawables[3]=d4;
        int intrinsicHeight = d1.getIntrinsicHeight();
        int intrinsicWidth = d1.getIntrinsicWidth();
        interpolators=new Interpolator[4];
        interpolators[0]=linearInterpolator;
        interpolators[1]=accelerateInterpolator;
        interpolators[2]=decelerateInterpolator;
        interpolators[3]=accelerateDecelerateInterpolator;
    }

    public void addFloatView(Activity activity, final int[] location){
        if(!SystemUtils.isActivityAlive(activity)){
            return;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setImageDrawable(drawables[random.nextInt(4)]);
        // The view is added before setPosition, which then replaces its layout params with the
        // FrameLayout ones carrying the margins.
        container.addView(imageView);
        setPosition(imageView,location);
        Animator animator = createAnimator(imageView,location);
        // Removes the view from the overlay when the animation ends, so views don't pile up across
        // calls.
        animator.addListener(new RemoveViewListener(imageView));
        animator.start();
    }
    public class RemoveViewListener extends AnimatorListenerAdapter {
        public View view;
        public RemoveViewListener(View view){
            this.view=view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if(container==null){
                return;
            }
            try {
                // An exception during removal is printed rather than thrown out of the animation
                // callback.
                container.removeView(view);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public final ValueAnimator createMoveAnimator(View target,int[] startLocation){
        // The path starts at the given location and ends at a random x on the top edge, where y is
        // 0. Two random points also go to BezierEvaluator; the first is limited to the upper half
        // of the screen by div 2. The move runs for 3000 ms.
        ValueAnimator floatAnimator= ValueAnimator.ofObject(new BezierEvaluator(randomPoint(2),randomPoint(1)), new PointF(startLocation[0], startLocation[1]), new PointF(random.nextInt(screenWidth), 0));
        floatAnimator.addUpdateListener(new MoveUpdateListener(target));
        floatAnimator.setTarget(target);
        floatAnimator.setDuration(3000);
        return floatAnimator;
    }

    public final AnimatorSet createFadeScaleAnimator(View target){
        // Alpha and both scales run together from 0.2 to 1 over 500 ms, so the view grows in
        // before it moves.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.2f, 1);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 0.2f, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 0.2f, 1);
        AnimatorSet fadeAnimatorSet=new AnimatorSet();
        fadeAnimatorSet.setDuration(500);
        fadeAnimatorSet.setInterpolator(new LinearInterpolator());
        fadeAnimatorSet.playTogether(alphaAnimator,scaleXAnimator,scaleYAnimator);
        fadeAnimatorSet.setTarget(target);
        return fadeAnimatorSet;
    }

    public final Animator createAnimator(View target,int[] startLocation){
        AnimatorSet fadeAnimatorSet=createFadeScaleAnimator(target);
        ValueAnimator floatAnimator=createMoveAnimator(target,startLocation);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeAnimatorSet);
        // The resulting sequence is the 500 ms fade-scale followed by the 3000 ms move, about 3.5
        // s in all, after which RemoveViewListener runs.
        animatorSet.playSequentially(fadeAnimatorSet,floatAnimator);
        // One of the four interpolators is chosen at random for each view, so the floating views
        // don't all move alike.
        animatorSet.setInterpolator(interpolators[random.nextInt(4)]);
        animatorSet.setTarget(target);
        return animatorSet;
    }

    public class MoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public View view;
        public MoveUpdateListener(View view){
            this.view=view;
        }
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            PointF point = (PointF) valueAnimator.getAnimatedValue();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setX and setY exist from Honeycomb on, which is why the version is checked.
                view.setX(point.x);
                view.setY(point.y);
                // The animated fraction runs from 0 to 1 over the move, so alpha falls from 1 to 0
                // as the view rises.
                view.setAlpha(1 -valueAnimator.getAnimatedFraction());
            }
        }
    }

    public final PointF randomPoint(int div) {
        PointF pointF = new PointF();
        // Example: on a 1080x1920 screen, x falls in [0, 980) and, with div 2, y falls in [0,
        // 910).
        pointF.x = random.nextInt(screenWidth-100);
        pointF.y = random.nextInt(screenHeight-100)/div;
        return pointF;
    }

    public FloatAnimator(){
        random=new Random();
        screenHeight= DisplayUtil.getScreenHeight(NineAppsApplication.getContext());
        screenWidth=DisplayUtil.getScreenWidth(NineAppsApplication.getContext());
    }

    public final void ensureContainer(Activity activity){
        if(container==null){
            container = createContainer(activity);
        }
    }

    public void show(Activity activity, int[] location){
            // Nothing happens for an activity that is no longer alive, so no overlay is attached
            // to a finishing window.
            if(!SystemUtils.isActivityAlive(activity)){
                return;
            }
            ensureContainer(activity);
            addFloatView(activity, location);
    }


}
