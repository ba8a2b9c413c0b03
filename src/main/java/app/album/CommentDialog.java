/*
 * Shows a comment input at the bottom of the screen, capped at 200 characters and showing a live
 * count. initView builds the window and text field during construction. Typing switches the submit
 * button and padding between their empty and non-empty states. A submit click passes the trimmed
 * text to the listener, closes the dialog and reports a statistic keyed by itemId.
 */
package app.album;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;

public class CommentDialog extends Dialog implements View.OnClickListener {

    public interface OnSubmitListener {
        void onSubmit(String content);
    }

    public OnSubmitListener listener;
    public EditText editText;
    public Context context;
    public int itemId;

    public CommentDialog(Context context, OnSubmitListener listener, int itemId) {
        super(context, R.style.TransparentDialogStyleWithoutDim);
        this.context = context;
        this.listener = listener;
        this.itemId = itemId;
        initView();
    }

    public static Dialog display(Context context, OnSubmitListener listener, int itemId) {
        CommentDialog d = new CommentDialog(context, listener, itemId);
        d.show();
        return d;
    }

    @Override
    public void onClick(View v) {
        // With a null listener the click does nothing at all, not even the empty-text toast.
        if (listener != null) {
            // Text that is blank after trimming, such as three spaces, shows a toast and keeps the
            // dialog open.
            if (editText.getText() == null ||
                    TextUtils.isEmpty(editText.getText().toString().trim())) {
                Toast.makeText(getContext(), R.string.empty_comment_hint, Toast.LENGTH_SHORT).show();
            } else {
                listener.onSubmit(editText.getText().toString().trim());
                dismiss();
                // Sent after dismiss; {ID} becomes itemId, so item 42 reports "191_3_2_3_42".
                StatisticsManager.getInstance().report("10001", "191_3_2_3_{ID}".replace("{ID}", String.valueOf(this.itemId)));
            }
        }
    }

    @Override
    public void show() {
        // Skips showing when the owning activity is no longer alive, so display can return a
        // dialog that was never shown.
        if (SystemUtils.isActivityAlive(getContext())) {
            super.show();
        }
    }

    public final void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment_input, null, false);
        setContentView(view);
        // Pins the dialog to the bottom at full width with a white background, and pans the window
        // rather than resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        editText = view.findViewById(R.id.edit_comment);
        editText.setBackground(DrawableFactory.createStrokedRect(0xfffafafa, 2, 0xffeaeaea, 1));
        // Caps the field at half the screen height, so long text cannot grow it past that.
        editText.setMaxHeight(DisplayUtil.getScreenHeight(context) / 2);
        editText.requestFocus();
        // Opens the keyboard 50 ms after posting, and any failure to get or call the input service
        // is swallowed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } catch (Throwable ignored) {}
            }
        }, 50);
        editText.setMaxEms(200);
        final TextView hint = view.findViewById(R.id.hint);
        final View submit = view.findViewById(R.id.button_submit);

        final int padding = DisplayUtil.dp2px(context, 5);
        // The LengthFilter enforces the 200-character cap, cutting off input beyond it before the
        // watcher sees it.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(200)
        });
        editText.addTextChangedListener(new TextWatcher() {
            // Length from the previous afterTextChanged, which lets onTextChanged spot a switch
            // between empty and non-empty text.
            private int textLength = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Going from empty to non-empty raises the bottom padding to 25 dp and enables
                // submit; the reverse switch restores 5 dp on every side and disables it.
                if (textLength == 0 && s != null && s.length() > 0) {
                    editText.setPadding(padding, padding, padding, padding*5);
                    submit.setEnabled(true);
                }
                if (textLength > 0 && (s == null || s.length() == 0)) {
                    editText.setPadding(padding, padding, padding, padding);
                    submit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                textLength = s.length();
                textLength = textLength > 200 ? 200 : textLength;
                hint.setText(textLength + "/200");
            }
        });
        submit.setOnClickListener(this);
    }
}
