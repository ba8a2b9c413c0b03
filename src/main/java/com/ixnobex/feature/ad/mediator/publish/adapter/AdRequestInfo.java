/*
 * Holds the settings for one ad request: a count, a unit id, a JSON extra string, a placement id,
 * a config version, request parameters and a request id. Callers set these on the nested Builder,
 * and build() copies them into a new instance. getUnitid(String) reads a unit id for a given key
 * from the "pubAds" object inside extra, and uses the plain unitid when extra is empty.
 */
package com.ixnobex.feature.ad.mediator.publish.adapter;

import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.publish.RequestParams;

import org.json.JSONObject;

public class AdRequestInfo {
    public int count;
    public String unitid;
    public String extra;
    public String placeId;
    public String configVer;
    public RequestParams requestParams;
    public String reqId;


    public int getCount() {
        return count;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getExtra() {
        return extra;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getConfigVer() {
        return configVer;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public String getReqId() {
        return reqId;
    }

    /**
     * Mutable collector for request fields; one builder can be reused, since each build() takes a
     * fresh snapshot of its current values.
     */
    public static class Builder {
        public int count;
        public String unitid;
        public String extra;
        public String placeId;
        public String configVer;
        public RequestParams requestParams;
        public String reqId;

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setUnitid(String unitid) {
            this.unitid = unitid;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public Builder setConfigVer(String configVer) {
            this.configVer = configVer;
            return this;
        }

        public Builder setRequestParams(RequestParams requestParams) {
            this.requestParams = requestParams;
            return this;
        }

        public Builder setReqId(String reqId) {
            this.reqId = reqId;
            return this;
        }

        /**
         * Copies each field into a new AdRequestInfo, so later setter calls do not change an
         * instance already built. The RequestParams reference is shared, not copied.
         */
        public AdRequestInfo build(){
            AdRequestInfo requestInfo = new AdRequestInfo();
            requestInfo.count = count;
            requestInfo.unitid = unitid;
            requestInfo.extra = extra;
            requestInfo.placeId = placeId;
            requestInfo.configVer = configVer;
            requestInfo.requestParams = requestParams;
            requestInfo.reqId = reqId;
            return requestInfo;
        }
    }

    /**
     * Looks up a key in the "pubAds" object of extra. With extra null or empty, it returns unitid.
     * With extra {"pubAds":{"k":"u1"}} and key "k", it returns "u1". If the key maps to an empty
     * string, it returns "0". If extra is not valid JSON, or "pubAds" or the key is missing, the
     * org.json getters throw and the catch returns "0".
     */
    public String getUnitid(String key) {
        if(TextUtils.isEmpty(extra)) {
            return unitid;
        }
        try {
            JSONObject extraOb = new JSONObject(extra);

            JSONObject specOb = extraOb.getJSONObject("pubAds");
            if(specOb == null) {
                return unitid;
            }

            String specUnitId = specOb.getString(key);
            if(TextUtils.isEmpty(specUnitId)) {
                return "0";
            } else {
                return specUnitId;
            }
        } catch (Exception e) {//must catch Exception, getJSONObject will throw exception
            return "0";
        }
    }
}
