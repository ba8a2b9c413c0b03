/*
 * Builds its view in code: a centred 56dp spinner in a frame padded 16dp, with a 24dp close icon
 * at the top end corner, on a transparent window. showWithCloseButton ties the icon's visibility
 * to whether back may cancel the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobile.indiapp.widget.ProgressDialogView;

/**
 * Modal spinner shown while a request runs. With the close button the user may dismiss it;
 * without it only the code that showed it does.
 */
public class LoadingDialog extends Dialog {
    public ImageView closeButton;

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        // dp sizes become pixels through the density with fractions cut, e.g. 24dp at density 1.33
        // is 31.92, cut to 31px.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout frame = new FrameLayout(context);
        int padding = (int) (16 * density);
        frame.setPadding(padding, padding, padding, padding);
        ProgressDialogView progressView = new ProgressDialogView(context);
        int size = (int) (56 * density);
        frame.addView(progressView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, not cancel, so a cancel listener is not told of a close-button tap.
                dismiss();
            }
        });
        int closeSize = (int) (24 * density);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END);
        frame.addView(closeButton, closeLp);
        setContentView(frame);
        if (getWindow() != null) {
            // Replaces the theme's dialog background so only the spinner and icon show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showWithCloseButton(boolean showClose) {
        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
        // Back cancels only when the close button is visible, so both ways out match.
        setCancelable(showClose);
        setCanceledOnTouchOutside(false);
        show();
    }
}
