/*
 * A confirm dialog with a title, an optional icon and two buttons, whose look is kept in public
 * fields that applyViews pushes to the views. Each setter stores a value and calls applyViews,
 * which does nothing until onCreate has looked the views up; onCreate then applies everything set
 * before it. Button clicks reach a ButtonClickListener through handlers installed in onCreate, and
 * show opens the dialog only while its activity is alive.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamefun.apk2v.R;

import app.util2.SystemUtils;

public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConfirmDialog(Context context) {
        // Uses the PopupDialog style.
        this(context, R.style.PopupDialog);
    }

    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    /**
     * Clicks on the two buttons; neither dismisses the dialog by itself.
     */
    public interface ButtonClickListener {
        void onPositiveClick(View view);

        void onNegativeClick(View view);
    }

    public Button positiveButton;
    public Button negativeButton;
    public TextView titleView;
    public ImageView iconView;

    // Set before or after onCreate; onCreate applies what was set before it.
    public CharSequence title;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public int iconResource;
    public boolean positiveVisible = true;
    public boolean negativeVisible = true;
    public int textColorRes;
    public int textSizeSp;
    public Typeface typeface;
    public int extraHeight;
    public ButtonClickListener listener;

    /**
     * Works only once onCreate has found the button. It replaces the handler that forwards to
     * ButtonClickListener, so that listener no longer hears this button.
     */
    public void setPositiveListener(final View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeListener(final View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        applyViews();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setPositiveText(String text) {
        positiveText = text;
        applyViews();
    }

    public void setNegativeText(String text) {
        negativeText = text;
        applyViews();
    }

    public void setIconResource(int resId) {
        iconResource = resId;
        applyViews();
    }

    public void setButtonsVisible(boolean positive, boolean negative) {
        positiveVisible = positive;
        negativeVisible = negative;
        applyViews();
    }

    /**
     * Title colour, given as a colour resource.
     */
    public void setTextColor(int colorRes) {
        textColorRes = colorRes;
        applyViews();
    }

    /**
     * Title size in sp.
     */
    public void setTextSize(int sizeSp) {
        textSizeSp = sizeSp;
        applyViews();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyViews();
    }

    /**
     * Adds px of space below the title.
     */
    public void adjustHeight(int px) {
        extraHeight = px;
        applyViews();
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the listener before showing, so clicks are forwarded from the first one on.
     */
    public void showWithListener(ButtonClickListener listener) {
        setListener(listener);
        show();
    }

    public void show(ButtonClickListener listener) {
        showWithListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.confirm_dialog);
        positiveButton = findViewById(R.id.confirm_pos_btn);
        negativeButton = findViewById(R.id.confirm_neg_btn);
        titleView = findViewById(R.id.confirm_title);
        iconView = findViewById(R.id.confirm_icon);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(v);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(v);
                }
            }
        });
        applyViews();
    }

    /**
     * Zero, null or non-positive values leave the layout's own value in place, so a setter cannot
     * return a field to its default once it has been applied. The two button visibilities are the
     * only values always applied.
     */
    public final void applyViews() {
        if (titleView == null) {
            return;
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (textColorRes != 0) {
            titleView.setTextColor(getContext().getResources().getColor(textColorRes));
        }
        if (textSizeSp > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
        // Replaces the title's bottom padding with px rather than adding to it; e.g. 24 gives 24
        // px of bottom padding whatever the layout set.
        if (extraHeight > 0) {
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingRight(), extraHeight);
        }
        // The icon is only ever made visible here, never hidden again.
        if (iconResource != 0) {
            iconView.setImageResource(iconResource);
            iconView.setVisibility(View.VISIBLE);
        }
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
        positiveButton.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        // When the activity is no longer alive the call does nothing, and the dialog does not
        // appear.
        if(SystemUtils.isActivityAlive(getContext())){
            super.show();
        }
    }
}
