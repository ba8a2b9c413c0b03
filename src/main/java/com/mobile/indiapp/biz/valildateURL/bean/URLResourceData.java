package com.mobile.indiapp.biz.valildateURL.bean;

/**
 * The server's answer to a URL check: the file to download, how to start it, and the page to open.
 */
public class URLResourceData {
    public FileInfo fileInfo;
    public int type;
    public boolean isDelayShow;
    public String landUri;

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public int getType() {
        return type;
    }

    public boolean getIsDelayShow() {
        return isDelayShow;
    }

    public String getLandUri() {
        return landUri;
    }
}
