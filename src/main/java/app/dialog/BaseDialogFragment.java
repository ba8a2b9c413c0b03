/*
 * Base for dialog fragments whose window look comes from a DialogWindowStyle. Subclasses supply
 * applyWindowParams, in the same way BottomDialogStyle and CenterDialogStyle implement it.
 * onCreateDialog builds a Dialog whose back key only notifies the DismissListener. onCreateView
 * then makes the window transparent and untitled, zeroes the decor padding and applies the
 * subclass's params. Both dismiss variants swallow IllegalStateException instead of passing it to
 * the caller.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.DialogFragment;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class BaseDialogFragment extends DialogFragment implements DialogWindowStyle {

    /**
     * Callback for a back press on the dialog, and the only way the back key reaches the owner.
     */
    public interface DismissListener {
        void onDismissRequested();
    }
    private DismissListener listener;

    public final DismissListener getListener() {
        return this.listener;
    }

    public final void setListener(DismissListener listener) {
        this.listener = listener;
    }

    private HashMap viewCache;

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * The anonymous Dialog overrides onBackPressed without calling super, so the back key never
     * dismisses the dialog by itself; with no listener set, it does nothing.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();
        return new Dialog(activity, this.getTheme()) {
            @Override
            public void onBackPressed() {
                BaseDialogFragment.DismissListener listener = BaseDialogFragment.this.getListener();
                if (listener != null) {
                    listener.onDismissRequested();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window;
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = this.getDialog();
        // Styling runs only when the dialog and its window already exist; otherwise the view is
        // created with no window changes.
        if ((dialog != null ? dialog.getWindow() : null) != null) {
            Dialog current = this.getDialog();
            if (current == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            Intrinsics.checkNotNullExpressionValue(current, "dialog!!");
            Window background = current.getWindow();
            if (background == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // Fully transparent, so only the content's own background shows.
            background.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            current = this.getDialog();
            if (current == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // This must be requested before the dialog's content is set, so it runs here.
            current.requestWindowFeature(Window.FEATURE_NO_TITLE);

            current = this.getDialog();
            if (current == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkNotNullExpressionValue(current, "dialog!!");
            window = current.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                // Zero padding lets the content fill the width chosen by applyWindowParams instead
                // of being inset by the decor view.
                decor.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    // The subclass edits this params object in place, and setAttributes then
                    // applies the changes to the window.
                    this.applyWindowParams(attributes);
                    window.setAttributes(attributes);
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * An IllegalStateException from the framework dismiss is caught and ignored, so callers never
     * see it.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException ignored) {
        }

    }

    /**
     * Same handling as dismiss: an IllegalStateException is ignored.
     */
    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }

    }

    /**
     * The cache is cleared after the base class tears down the view, so it keeps nothing past
     * onDestroyView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

}
