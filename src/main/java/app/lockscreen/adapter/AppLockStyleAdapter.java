/*
 * Adapter whose createStyle ignores the requested style number and always builds a fresh
 * AppLockView.
 */
package app.lockscreen.adapter;

import app.lockscreen.view.AppLockView;
import app.lockscreen.view.LockStyleContent;

public class AppLockStyleAdapter extends LockStyleFactory.LockStyleAdapter {

    @Override
    public LockStyleContent.BaseLockStyleView createStyle(int style) {
        return new AppLockView();
    }
}
