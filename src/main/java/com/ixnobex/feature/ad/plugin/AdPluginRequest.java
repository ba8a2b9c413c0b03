/*
 * Carries one request to an INativeAdPlugin: the unit, count, extra data, package, caller content
 * and request id. It also carries the callback that receives the plugin's result.
 */
package com.ixnobex.feature.ad.plugin;

/**
 * One request to an ad plugin.
 */
public class AdPluginRequest {
    public String unitid;
    /**
     * This is the number of ads wanted in this request.
     */
    public int maxCount;
    public String extra;
    public String packageName;
    /**
     * This holds the caller's request fields and video flag, which AdContent can turn into JSON.
     */
    public AdContent content;
    public String requestId;
    /**
     * The plugin reports through this callback. When no plugin is set, NativeAd.load calls it with
     * onFailure(1, "no ad plugin").
     */
    public IAdPluginCallback callback;

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public AdContent getContent() {
        return content;
    }

    public void setContent(AdContent content) {
        this.content = content;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public IAdPluginCallback getCallback() {
        return callback;
    }

    public void setCallback(IAdPluginCallback callback) {
        this.callback = callback;
    }
}
