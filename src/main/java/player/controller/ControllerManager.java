/*
 * Keeps at most one PlayerController attached to a MediaPlayerCore. Swapping controllers destroys
 * the old one and moves the views in the core, while destroy only drops the core reference.
 * Without a core, setController and removeController do nothing.
 */
package player.controller;

import android.view.View;

import com.ixnobex.library.player.MediaPlayerCore;
import app.util.Logger;

public class ControllerManager implements ControllerListener{
    public MediaPlayerCore playerCore;
    public static final String TAG = "QT_" + ControllerManager.class.getSimpleName();
    public PlayerController controller;
    public ControllerManager(MediaPlayerCore playerCore) {
        this.playerCore = playerCore;
    }

    public void setController(PlayerController controller){
        if(controller != null && playerCore != null){
            Logger.debug(TAG, "add");
            // A controller with the same id as the current one counts as already attached, so the
            // call returns without destroying or re-adding anything.
            if(this.controller != null && this.controller.getControllerId() == controller.getControllerId()){
                return;
            }

            if(this.controller != null){
                this.controller.destroy();
                View v = this.controller.getView();
                if(null != v){
                    playerCore.removeView(v);
                }
            }
            this.controller = controller;
            View view = controller.getView();
            // A view that already has a parent is not added again, since Android's addView throws
            // for a child that already has one.
            if(null != view && null == view.getParent()){
                playerCore.addView(view);
            }
            controller.setControllerListener(this);
            controller.initView();
        }
    }

    public PlayerController getController(){
        return controller;
    }

    public void removeController(){
        Logger.debug(TAG, "remove");
        if(this.controller != null && playerCore != null){
            View v = controller.getView();
            if(null != v){
                playerCore.removeView(v);
            }
            this.controller.destroy();
            controller = null;
        }
    }

    public void destroy() {
        Logger.debug(TAG, "destroy");
        // The current controller is kept, but later setController and removeController calls do
        // nothing because playerCore is now null.
        playerCore = null;
    }

}
