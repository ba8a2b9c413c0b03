/*
 * Plain mutable holder for one install-referrer result: a status code, the referrer string and two
 * timestamps, each with a getter and setter.
 */
package com.ixnobex.feature.channel.entity;

public class GpReferrerEntity {
    public int code = -1;
    public String referrer;
    public long clickTime;
    public long installTime;

    /**
     * Stores every value as given with no checks, so referrer may be null and the timestamps may
     * be zero.
     */
    public GpReferrerEntity(int code, String referrer, long clickTime, long installTime) {
        this.code = code;
        this.referrer = referrer;
        this.clickTime = clickTime;
        this.installTime = installTime;
    }

    public String getReferrer() {
        return referrer;
    }

    public long getClickTime() {
        return clickTime;
    }

    public int getCode() {
        return code;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }
}
