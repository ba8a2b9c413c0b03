package com.fennovo.ad.api.feedback;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * One reason in the ad feedback dialog: a check box with its text. The "other" reason tells its
 * listener when it is checked or unchecked, so the dialog can open its text field.
 */
public class AdFeedbackCheckItem extends CheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean newStatus);
    }

    /**
     * The listener of the "other" reason of the dialog shown now.
     */
    public static OnCheckedChangeListener activeListener;

    public boolean isOther;
    public OnCheckedChangeListener listener;

    public AdFeedbackCheckItem(Context context) {
        super(context);
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isOther && listener != null) {
                    listener.onCheckedChanged(isChecked);
                }
            }
        });
    }

    public void setIsOther(boolean isOther) {
        this.isOther = isOther;
    }

    public void setListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        if (isOther) {
            activeListener = listener;
        }
    }

    public boolean getChecked() {
        return isChecked();
    }
}
