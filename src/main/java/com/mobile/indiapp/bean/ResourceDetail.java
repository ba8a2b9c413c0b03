package com.mobile.indiapp.bean;

/**
 * A downloadable resource that is not a store app (a web resource or a game package): what a
 * download task needs to fetch and show it.
 */
public class ResourceDetail {

    public String downloadAddress;
    public String fileName;
    public String icon;
    public String packageName;
    public long publishId;
    public int resType;
    public String versionCode;
    public String size;
    public String uniqueId;

    public String getPublishId() {
        return String.valueOf(publishId);
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    /** The resource's own id, or its download address when it has none, so each task stays distinct. */
    public String getUniqueId() {
        return uniqueId != null && !uniqueId.isEmpty() ? uniqueId : downloadAddress;
    }
    public String getDownloadAddress() {
        return downloadAddress;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPublishId(long publishId) {
        this.publishId = publishId;
    }

    public int getResType() {
        return resType;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
