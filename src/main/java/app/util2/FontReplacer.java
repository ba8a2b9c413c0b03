package app.util2;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Makes the font the app ships in assets/fonts (the first file there) the default typeface;
 * without one the system font stays.
 */
public class FontReplacer {

    public static void applyCustomFont(Context context) {
        String[] fonts;
        try {
            fonts = context.getAssets().list("fonts");
        } catch (IOException e) {
            return;
        }
        if (fonts == null || fonts.length == 0) {
            return;
        }
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[0]);
            Field field = Typeface.class.getDeclaredField("DEFAULT");
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            LogUtils.logVerbose("FontReplacer", "font not applied: " + e.getMessage());
        }
    }
}
