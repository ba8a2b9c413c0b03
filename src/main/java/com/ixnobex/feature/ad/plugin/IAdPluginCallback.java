/*
 * Receives one plugin result: the whole answer, an ad list, or a failure.
 */
package com.ixnobex.feature.ad.plugin;

import java.util.List;

public interface IAdPluginCallback {
    void onResponseAll(ApiAdEntity adEntity);

    void onResponse(List<AdPluginObject> list);

    void onFailure(int code, String msg);
}
