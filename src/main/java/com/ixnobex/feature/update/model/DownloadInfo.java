package com.ixnobex.feature.update.model;

/**
 * Where the new version of the app is fetched from and how its file is checked.
 */
public class DownloadInfo {
    public String url;
    public String md5;
    public String fileName;

    public DownloadInfo(String url, String md5, String fileName) {
        this.url = url;
        this.md5 = md5;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileName() {
        return fileName;
    }
}
