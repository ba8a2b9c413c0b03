package com.mobile.indiapp.biz.album;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mobile.indiapp.biz.album.bean.AppInfo;

/**
 * The description field of an app in an album. Edits by the user are reported with the AppInfo
 * the row shows now (rows are recycled); text set by the adapter is not.
 */
public class DescEditText extends EditText implements TextWatcher {

    public interface DescChangedListener {
        void onDescChanged(AppInfo info, String desc);
    }

    private AppInfo info;
    private DescChangedListener listener;
    private boolean settingText;

    public DescEditText(Context context) {
        this(context, null);
    }

    public DescEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setTextProgrammatically(String text) {
        settingText = true;
        setText(text);
        settingText = false;
    }

    public void setDescChangedListener(AppInfo info, DescChangedListener listener) {
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!settingText && listener != null && info != null) {
            listener.onDescChanged(info, s.toString());
        }
    }
}
