/*
 * Tints one wrapped drawable with a color filter chosen from the current view state. The
 * constructor builds one SRC_ATOP filter for each key and color pair. onStateChange picks the
 * filter for key 0 when disabled, or the pressed, checked or selected filter (keys 2 to 4) when
 * enabled. When no state filter applies, it falls back to a filter set by the caller, or to key 1.
 */
package app.ui.widget;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;

/**
 * 实现带颜色的状态选择框
 */
public class StateColorDrawable extends LayerDrawable {

    //用户在使用setColorFilter()所设置的滤镜
    public ColorFilter customColorFilter;
    /**
     * key: 0 不可用, 1 默认, 2 按下, 3 选中(checked), 4 选中(selected)
     * value值是相应状态的filter
     */
    public SparseArray<ColorFilter> stateColorFilters;

    /**
     * @param drawable 需要着色的图
     * @param keys     状态key[]
     * @param values   着色值[]
     */
    public StateColorDrawable(Drawable drawable, int[] keys, int[] values) {
        super(new Drawable[]{drawable});
        // Keys and colors are paired by index, so arrays of different lengths are rejected.
        if (keys.length != values.length) {
            throw new RuntimeException("keys size must equals colors size");
        }
        stateColorFilters = new SparseArray<ColorFilter>(keys.length);
        for (int i = 0; i < keys.length; ++i) {
            stateColorFilters.put(keys[i], new PorterDuffColorFilter(values[i], PorterDuff.Mode.SRC_ATOP));
        }
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean enabled = false;
        ColorFilter temp = null;
        ColorFilter target = null;
        // A later state with a registered filter replaces an earlier one. If both pressed and
        // selected are present, whichever comes last in the array wins. States with no registered
        // filter leave target unchanged.
        for (int currentState : state) {
            if (currentState == android.R.attr.state_enabled) enabled = true;
            else if (currentState == android.R.attr.state_pressed) temp = stateColorFilters.get(2);
            else if (currentState == android.R.attr.state_checked) temp = stateColorFilters.get(3);
            else if (currentState == android.R.attr.state_selected) temp = stateColorFilters.get(4);
            else temp = null;
            if (temp != null) target = temp;
        }
        // Mutating first keeps the new filter from changing other drawables that share this one's
        // constant state.
        mutate();
        if (enabled) {
            // The super method is called directly so the state filter does not overwrite
            // customColorFilter. When disabled, key 0 is used; if that key was never registered,
            // the filter is cleared to null.
            if (target != null) super.setColorFilter(target);
            else if (customColorFilter == null) super.setColorFilter(stateColorFilters.get(1));
            else super.setColorFilter(customColorFilter);
        } else {
            super.setColorFilter(stateColorFilters.get(0));
        }
        invalidateSelf();
        return super.onStateChange(state);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.customColorFilter = cf;
        super.setColorFilter(cf);
    }

    /**
     * Reporting the drawable as stateful makes the framework deliver state changes to
     * onStateChange.
     */
    @Override
    public boolean isStateful() {
        return true;
    }
}
