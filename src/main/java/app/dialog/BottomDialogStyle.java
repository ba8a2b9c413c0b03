/*
 * Window style for a dialog pinned to the screen bottom. applyWindowParams sets gravity, full
 * screen width, content height and the bottom animation style on the given params, and
 * getLayoutRes names the matching layout.
 */
package app.dialog;

import android.view.Gravity;
import android.view.WindowManager;

import app.util2.DisplayUtil;

import com.mobile.indiapp.common.NineAppsApplication;

import kotlin.jvm.internal.Intrinsics;
import com.gamefun.apk2v.R;

public class BottomDialogStyle implements DialogWindowStyle {

    @Override
    public void applyWindowParams(WindowManager.LayoutParams lp) {
        Intrinsics.checkNotNullParameter(lp, "lp");
        lp.gravity = Gravity.BOTTOM;
        lp.width = DisplayUtil.getScreenWidth(NineAppsApplication.getContext());
        // The height follows the content.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.BottomDialogAnimation;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_dialog;
    }
}
