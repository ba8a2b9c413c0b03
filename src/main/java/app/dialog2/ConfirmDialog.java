package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.util2.SystemUtils;

public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public Button positiveButton;
    public Button negativeButton;

    /**
     * Assign listeners only after onCreate has run, for example after show(); before that
     * positiveButton is still null.
     */
    public void setPositiveListener(final View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeListener(final View.OnClickListener listener) {
        // Same rule as the positive button: negativeButton is only found in onCreate.
        negativeButton.setOnClickListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.confirm_dialog);
        positiveButton = findViewById(R.id.confirm_pos_btn);
        negativeButton = findViewById(R.id.confirm_neg_btn);
    }

    @Override
    public void show() {
        // Showing is skipped when SystemUtils reports the context's activity as not alive, so this
        // call may do nothing.
        if(SystemUtils.isActivityAlive(getContext())){
            super.show();
        }
    }
}
