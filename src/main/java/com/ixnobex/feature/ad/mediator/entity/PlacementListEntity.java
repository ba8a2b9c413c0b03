/*
 * Gson-mapped root of the placement config, holding the placements list and a version string. The
 * getters and setters only pass these two fields through.
 */
package com.ixnobex.feature.ad.mediator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacementListEntity {

    @SerializedName("placements")
    public List<AdPlacement> adPlacements;
    @SerializedName("versioncode")
    public String versioncode;

    public List<AdPlacement> getAdPlacements() {
        return adPlacements;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setAdPlacements(List<AdPlacement> adPlacements) {
        this.adPlacements = adPlacements;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }
}
