/*
 * Adapter contract: requestAd starts a load and reports back through the listener, with the list
 * of loaded ad objects or an error code and message, then impression, click and close events per
 * ad object.
 */
package com.ixnobex.feature.ad.mediator.publish.adapter;

import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;

import java.util.List;

public interface IAdAdapter {

    interface IAdAdapterListener {
        void onLoadSuccess(List<IAdObject> adObjectList);

        void onLoadError(int errorCode, String errorMsg);

        void onImpressed(IAdObject adObject);//显示

        void onClicked(IAdObject iAdObject);//点击

        void onAdClosed(IAdObject iAdObject, boolean rewarded);//关闭
    }

    void requestAd(Context context, AdRequestInfo adRequestInfo, IAdAdapterListener listener);

}
