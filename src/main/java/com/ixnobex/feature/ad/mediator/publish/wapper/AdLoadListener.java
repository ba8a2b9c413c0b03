/*
 * Callback told once whether a helper's ad load for a placement succeeded.
 */
package com.ixnobex.feature.ad.mediator.publish.wapper;

public interface AdLoadListener {
    void onLoadFinish(boolean suc);
}
