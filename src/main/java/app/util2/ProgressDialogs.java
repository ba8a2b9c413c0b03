/*
 * Creates and shows progress dialogs. One is a plain dialog with a "Processing..." message. The
 * other is a styled dialog whose only content is an 80 dp progress view centred in a frame. Each
 * method shows the dialog before returning it, so the caller only has to dismiss it.
 */
package app.util2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.mobile.indiapp.R;
import com.mobile.indiapp.widget.ProgressDialogView;

public class ProgressDialogs {
    public static ProgressDialog showSimpleProgress(Context context) {
        // Empty title. Touching outside the dialog does not dismiss it.
        ProgressDialog progressDialog = ProgressDialog.show(context, "", "Processing...");
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public static ProgressDialog showStyledProgress(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.progress_dialog_plain);
        // Shown first because ProgressDialog sets its own layout when it is first created; calling
        // setContentView afterwards keeps the custom frame.
        progressDialog.show();

        FrameLayout frameLayout = new FrameLayout(context);
        ProgressDialogView progressDialogView = new ProgressDialogView(context);
        // 80 dp is converted to pixels for the screen density and used as both width and height.
        int size = DisplayUtil.dp2px(context, 80.0F);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        frameLayout.addView(progressDialogView, lp);
        progressDialogView.setColor(Color.WHITE);

        progressDialog.setContentView(frameLayout);

        return progressDialog;
    }

    public static ProgressDialog showLoading(Context context) {
        // Same as showStyledProgress.
        return showStyledProgress(context);
    }
}
