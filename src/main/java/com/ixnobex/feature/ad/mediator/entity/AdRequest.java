/*
 * One ad source within a placement, mapped by Gson, with its platform, unit id, ad count, extra
 * string and priority. The natural ordering puts higher priority first.
 */
package com.ixnobex.feature.ad.mediator.entity;

import com.google.gson.annotations.SerializedName;

public class AdRequest implements Comparable<AdRequest>{
    @SerializedName("count")
    public int count;
    @SerializedName("ext")
    public String ext;
    @SerializedName("platform")
    public String platform;
    @SerializedName("priority")
    public int priority;
    @SerializedName("unitid")
    public String unitid;

    public int getCount() {
        return count;
    }

    public String getExt() {
        return ext;
    }

    public String getPlatform() {
        return platform;
    }

    public int getPriority() {
        return priority;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    @Override
    public int compareTo(AdRequest request) {
        // Other minus this: for this=3 and request=5 the result is 2, so 5 sorts ahead of 3.
        return request.priority - this.priority;
    }
}
