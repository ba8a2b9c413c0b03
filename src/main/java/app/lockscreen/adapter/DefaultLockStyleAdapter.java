/*
 * Adapter whose createStyle ignores the style number and always returns a new LockUpdateSoloCard
 * instance.
 */
package app.lockscreen.adapter;

import app.lockscreen.view.LockStyleContent;
import app.lockscreen.view.LockUpdateSoloCard;

public class DefaultLockStyleAdapter extends LockStyleFactory.LockStyleAdapter {

    @Override
    public LockStyleContent.BaseLockStyleView createStyle(int style) {

        return new LockUpdateSoloCard();
    }
}
