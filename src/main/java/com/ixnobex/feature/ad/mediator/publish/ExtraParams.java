/*
 * Holds per-ad report values, each field public and with a plain getter and setter; nothing here
 * checks or derives any value.
 */
package com.ixnobex.feature.ad.mediator.publish;

/**
 * Report fields of one filled ad (request, impression, campaign, creative and playback).
 */
public class ExtraParams {
    /**
     * reqId and impId are free strings here; no format is checked.
     */
    public String reqId;
    public String impId;
    public String campaign_id;
    public String creative_id;
    public int creative_type;
    public boolean playComplete;
    /**
     * A plain long, 0 until set; no unit conversion happens here.
     */
    public long playSecond;
    public String play_sence;
    public boolean downloadFinish;
    /**
     * Starts as an empty HashMap, so callers can put extra stats without a null check;
     * setExtraStatMap replaces the map itself and can set it to null.
     */
    public java.util.Map<String, String> extraStatMap = new java.util.HashMap<>();

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getImpId() {
        return impId;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public String getCreative_id() {
        return creative_id;
    }

    public void setCreative_id(String creative_id) {
        this.creative_id = creative_id;
    }

    public int getCreative_type() {
        return creative_type;
    }

    public void setCreative_type(int creative_type) {
        this.creative_type = creative_type;
    }

    public boolean isPlayComplete() {
        return playComplete;
    }

    public void setPlayComplete(boolean playComplete) {
        this.playComplete = playComplete;
    }

    public long getPlaySecond() {
        return playSecond;
    }

    public void setPlaySecond(long playSecond) {
        this.playSecond = playSecond;
    }

    public String getPlay_sence() {
        return play_sence;
    }

    public void setPlay_sence(String play_sence) {
        this.play_sence = play_sence;
    }

    public boolean isDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    /**
     * Returns the live map, so changes the caller makes show in this object.
     */
    public java.util.Map<String, String> getExtraStatMap() {
        return extraStatMap;
    }

    /**
     * Keeps the given map's reference; no copy is made.
     */
    public void setExtraStatMap(java.util.Map<String, String> extraStatMap) {
        this.extraStatMap = extraStatMap;
    }
}
