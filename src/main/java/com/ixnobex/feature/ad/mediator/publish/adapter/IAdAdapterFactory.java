/*
 * Creates an ad adapter for a given ad type and unit id.
 */
package com.ixnobex.feature.ad.mediator.publish.adapter;

public interface IAdAdapterFactory {
    IAdAdapter createAdAdapter(String adType, String unitId);

}
