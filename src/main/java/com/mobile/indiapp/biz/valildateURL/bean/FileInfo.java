/*
 * Holds a linked file's download address, name, icon, package, publish id, size, md5 and resource
 * type. Getters cover five of these fields, and resType alone has a setter.
 */
package com.mobile.indiapp.biz.valildateURL.bean;

/**
 * The file behind a shared download link, as the server's URL check describes it.
 */
public class FileInfo {
    public String downloadAddress;
    public String name;
    public String icon;
    public String packageName;
    public long publishId;
    public long size;
    public String md5;
    public int resType;

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPublishId() {
        return publishId;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }
}
