package com.belsanex.login.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field of the SMS code on the code page.
 */
public class VerifyCodeEt extends AppCompatEditText {

    public VerifyCodeEt(Context context) {
        super(context);
    }

    public VerifyCodeEt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextStr() {
        return getText() == null ? "" : getText().toString();
    }

    public void setTextStr(String code) {
        setText(code);
        if (code != null) {
            setSelection(code.length());
        }
    }

    /** Gives the field back to the user once a check has ended. */
    public void hideLoading() {
        setEnabled(true);
    }
}
