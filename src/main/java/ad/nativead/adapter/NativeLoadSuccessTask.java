/*
 * A Runnable that NativeAdEventListener.onAdLoaded posts to the main handler; on the main thread
 * it wraps the plugin objects through the adapter and sends the list to onLoadSuccess.
 */
package ad.nativead.adapter;

import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;

import java.util.LinkedList;
import java.util.List;

public class NativeLoadSuccessTask implements Runnable {
    public final  NativeAdEventListener outer;
    public final List adPluginObjects;

    public NativeLoadSuccessTask(NativeAdEventListener outer, List adPluginObjects){
        this.outer = outer;
        this.adPluginObjects = adPluginObjects;
    }


    @Override
    public void run() {
        // Callback to the call layer
        if (outer.listener != null) {
            // The NativeAd is read from the adapter at run time, not when the task was posted. An
            // empty or null input produces an empty list, not null.
            LinkedList<IAdObject> adObjects = NativeAdAdapter.buildAdObjects(outer.adapter, adPluginObjects,
                    NativeAdAdapter.getNativeAd(outer.adapter), outer.info);
            outer.listener.onLoadSuccess(adObjects);
        }

    }
}
