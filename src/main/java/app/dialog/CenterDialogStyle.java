/*
 * Window style for a centered dialog with content height, a side margin and the center animation
 * style.
 */
package app.dialog;

import android.view.Gravity;
import android.view.WindowManager;

import app.util2.DisplayUtil;

import com.mobile.indiapp.common.NineAppsApplication;

import kotlin.jvm.internal.Intrinsics;
import com.gamefun.apk2v.R;

public class CenterDialogStyle implements DialogWindowStyle {

    @Override
    public void applyWindowParams(WindowManager.LayoutParams lp) {
        Intrinsics.checkNotNullParameter(lp, "lp");
        lp.gravity = Gravity.CENTER;
        int screenWidth = DisplayUtil.getScreenWidth(NineAppsApplication.getContext());
        // Total horizontal margin, 20 dp per side. If dpToPx(20) gives 60 px on a 1080 px wide
        // screen, the width becomes 1080 - 120 = 960.
        int margin = DisplayUtil.dpToPx(20.0F) * 2;

        lp.width = screenWidth-margin;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.CenterDialogAnimation;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_center_dialog;
    }
}
