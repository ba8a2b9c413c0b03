/*
 * Same window placement as BottomDialogStyle; only the layout resource differs.
 */
package app.dialog;

import com.gamefun.apk2v.R;

public final class BottomDialogStyleAlt extends BottomDialogStyle {

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_dialog_style;
    }
}
