/*
 * Adapter whose createStyle ignores the style number and always returns a new SimpleLockView
 * instance.
 */
package app.lockscreen.adapter;

import app.lockscreen.view.LockStyleContent;
import app.lockscreen.view.SimpleLockView;

public class SimpleLockStyleAdapter extends LockStyleFactory.LockStyleAdapter {

    @Override
    public LockStyleContent.BaseLockStyleView createStyle(int style) {
        return new SimpleLockView();
    }
}
