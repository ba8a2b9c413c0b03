/*
 * Adapter whose createStyle ignores the style number and always returns a new LockUpdateAllCard
 * instance.
 */
package app.lockscreen.adapter;

import app.lockscreen.view.LockStyleContent;
import app.lockscreen.view.LockUpdateAllCard;

public class BannerLockStyleAdapter extends LockStyleFactory.LockStyleAdapter {

    @Override
    public LockStyleContent.BaseLockStyleView createStyle(int style) {

        return new LockUpdateAllCard();
    }
}
