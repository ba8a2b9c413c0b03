package app.crypto.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

/**
 * View helpers of the login pages.
 */
public class ViewUtils {

    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Shows contentView in a focusable popup of the given size below anchor and returns it. */
    public static PopupWindow showPopup(View anchor, View contentView, int width, int height, int yOffset) {
        PopupWindow popup = new PopupWindow(contentView, width, height, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAsDropDown(anchor, 0, yOffset);
        return popup;
    }
}
