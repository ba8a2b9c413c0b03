/*
 * Builds one linear-timed animator that scales a view's X and Y together through the same float
 * keyframes, so the view keeps its proportions; the caller still has to start the returned set.
 */
package app.animation2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatorUtils {

    /**
     * The values are scale factors shared by both axes, e.g. 1f, 1.2f, 1f grows the view by 20%
     * and back.
     */
    public static Animator createScaleAnimator(View view, int duration, float... value) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, View.SCALE_X.getName(), value);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, View.SCALE_Y.getName(), value);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY);
        set.setTarget(view);
        set.setDuration(duration);
        set.setInterpolator(new LinearInterpolator());
        return set;
    }

}
