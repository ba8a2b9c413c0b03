/*
 * Stand-in for the adapter factory of the union ad network, an outside ad SDK that is not here: every
 * adapter it makes answers each request with no fill.
 */
package ad.union;

import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;

public class UnionAdapterFactory {

    public UnionAdapterFactory(Context context) {
    }

    public IAdAdapter createAdapter(String format) {
        return new IAdAdapter() {
            @Override
            public void requestAd(Context context, AdRequestInfo adRequestInfo, IAdAdapterListener listener) {
                if (listener != null) {
                    listener.onLoadError(3, "no fill");
                }
            }
        };
    }
}
