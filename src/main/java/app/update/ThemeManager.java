package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import app.util2.PrefsStore;

import com.gamefun.apk2v.R;

/**
 * The user's theme (Settings > Theme) and the values of theme attributes.
 * <p>
 * The selected theme is stored as a style id under "KEY_THEME_SELECTED"; MainActivity sets it
 * with getThemeRes before inflating and then calls apply(). Attribute lookups resolve against the
 * given activity's theme; any other context resolves against the applied theme.
 */
public class ThemeManager {

    /**
     * The style of each entry of the theme_list array, by position.
     */
    public static final int[] themeValues = {R.style.MainTheme1, R.style.MainTheme2, R.style.MainTheme3};

    private static final int THEME_NAMES = R.array.theme_list;

    private static int appliedTheme;

    private final Context context;

    private ThemeManager(Context context) {
        if (context instanceof Activity || context instanceof ContextThemeWrapper) {
            this.context = context;
        } else {
            int theme = appliedTheme != 0 ? appliedTheme : getThemeRes(context);
            this.context = new ContextThemeWrapper(context, theme);
        }
    }

    public static ThemeManager getInstance(Context context) {
        return new ThemeManager(context);
    }

    public static ThemeManager get(Context context) {
        return getInstance(context);
    }

    public static ThemeManager from(Context context) {
        return getInstance(context);
    }

    public static ThemeManager of(Context context) {
        return getInstance(context);
    }

    public static ThemeManager with(Context context) {
        return getInstance(context);
    }

    /**
     * The stored theme's style, or the first theme when none (or an unknown one) is stored.
     */
    public static int getThemeRes(Context context) {
        int selected = PrefsStore.getInt(context, "KEY_THEME_SELECTED", themeValues[0]);
        for (int value : themeValues) {
            if (value == selected) {
                return value;
            }
        }
        return themeValues[0];
    }

    /**
     * Makes the stored theme the one that non-activity lookups resolve against.
     */
    public static void apply() {
        appliedTheme = getThemeRes(null);
    }

    /**
     * The name of the first theme, shown while the user has picked none.
     */
    public static String getDefaultThemeTitle(Context context) {
        String[] names = context.getResources().getStringArray(THEME_NAMES);
        return names.length > 0 ? names[0] : "";
    }

    private TypedValue resolve(int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        return value;
    }

    /**
     * The colour the attribute names (a colour, or a colour or colour-list resource); transparent
     * when the theme does not set it.
     */
    public int getColor(int attr) {
        TypedValue value = resolve(attr);
        if (value == null) {
            return Color.TRANSPARENT;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            try {
                ColorStateList list = ContextCompat.getColorStateList(context, value.resourceId);
                if (list != null) {
                    return list.getDefaultColor();
                }
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return value.data;
    }

    public int getAttrColor(int attr) {
        return getColor(attr);
    }

    public int getThemeColor(int attr) {
        return getColor(attr);
    }

    public int resolveColor(int attr) {
        return getColor(attr);
    }

    /**
     * The drawable the attribute names; a colour attribute gives a drawable of that colour, an
     * attribute the theme does not set gives null.
     */
    public Drawable getDrawable(int attr) {
        TypedValue value = resolve(attr);
        if (value == null) {
            return null;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return new ColorDrawable(value.data);
        }
        if (value.resourceId != 0) {
            try {
                return ContextCompat.getDrawable(context, value.resourceId);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Kotlin's index form: ThemeManager.of(context)[attr].
     */
    public Drawable get(int attr) {
        return getDrawable(attr);
    }

    public Drawable getAttrDrawable(int attr) {
        return getDrawable(attr);
    }

    public Drawable getThemeDrawable(int attr) {
        return getDrawable(attr);
    }

    public Drawable resolveDrawable(int attr) {
        return getDrawable(attr);
    }

    public Drawable loadDrawable(int attr) {
        return getDrawable(attr);
    }
}
