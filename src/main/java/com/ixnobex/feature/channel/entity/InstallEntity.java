/*
 * Serializable carrier for four attribution strings. Gson maps each field to the JSON name in its
 * KEY constant, and getByKey reuses those same constants, so one key string works both in JSON and
 * for lookups.
 */
package com.ixnobex.feature.channel.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InstallEntity implements Serializable {
    public static final String KEY_PUB = "pub";
    public static final String KEY_SUB_PUB = "subpub";
    public static final String KEY_CLICK_ID = "clickid";
    public static final String KEY_DEEP_ID = "deepid";

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after the class changes.
     */
    public static final long serialVersionUID = -2622816596196686670L;

    @SerializedName(value = KEY_PUB)
    public String pub;

    @SerializedName(value = KEY_SUB_PUB)
    public String subpub;

    @SerializedName(value = KEY_CLICK_ID)
    public String clickid;

    @SerializedName(value = KEY_DEEP_ID)
    public String deepid;

    public InstallEntity(String pub, String subpub, String clickid, String deepid) {
        this.pub = pub;
        this.subpub = subpub;
        this.clickid = clickid;
        this.deepid = deepid;
    }

    public String getClickid() {
        return clickid;
    }

    public String getDeepid() {
        return deepid;
    }

    public String getPub() {
        return pub;
    }

    public String getSubpub() {
        return subpub;
    }

    public void setClickid(String clickid) {
        this.clickid = clickid;
    }

    public void setDeepid(String deepid) {
        this.deepid = deepid;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public void setSubpub(String subpub) {
        this.subpub = subpub;
    }

    /**
     * Because it calls constant.equals(key), a null key is allowed and just falls through. An
     * unknown key returns "", while a known key whose field is unset returns null. Matching is
     * case-sensitive: "clickid" returns clickid, but "CLICKID" returns "".
     */
    public String getByKey(String key) {
        if (KEY_PUB.equals(key)) {
            return pub;
        }
        if (KEY_SUB_PUB.equals(key)) {
            return subpub;
        }
        if (KEY_CLICK_ID.equals(key)) {
            return clickid;
        }
        if (KEY_DEEP_ID.equals(key)) {
            return deepid;
        }
        return "";
    }
}
