/*
 * Contract for setting a dialog's window params and naming its layout.
 */
package app.dialog;

import android.view.WindowManager;

public interface DialogWindowStyle {

    public void applyWindowParams(WindowManager.LayoutParams params);

    public int getLayoutRes();

}
