/*
 * Gson-mapped ad placement holding an id, an ad format, the list of AdRequest entries to try, a
 * parallel count and a wait time. clone gives a copy whose scalar fields match and whose request
 * list is a separate ArrayList holding the same AdRequest objects.
 */
package com.ixnobex.feature.ad.mediator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdPlacement {
    @SerializedName("ad_requests")
    public List<AdRequest> adRequests;
    @SerializedName("format")
    public String format;
    @SerializedName("id")
    public String id;
    @SerializedName("parallel_count")
    public int parallelCount;
    @SerializedName("wait_time")
    public long waitTime = 2000;

    public List<AdRequest> getAdRequests() {
        return adRequests;
    }

    public String getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setAdRequests(List<AdRequest> adRequests) {
        this.adRequests = adRequests;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParallelCount(int parallelCount) {
        this.parallelCount = parallelCount;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    @Override
    public AdPlacement clone() {
        AdPlacement adPlacement = new AdPlacement();
        adPlacement.id = this.id;
        adPlacement.format = this.format;
        adPlacement.parallelCount = this.parallelCount;
        adPlacement.waitTime = this.waitTime;
        // Both branches give the copy its own list, so adding or removing requests on the clone
        // leaves this placement's list unchanged.
        if(!this.adRequests.isEmpty()) {
            adPlacement.adRequests = new ArrayList<>(this.adRequests);
        } else {
            adPlacement.adRequests = new ArrayList<>();
        }
        return adPlacement;
    }
}
