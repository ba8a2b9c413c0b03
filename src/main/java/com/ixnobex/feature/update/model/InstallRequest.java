package com.ixnobex.feature.update.model;

/**
 * Asks the installer to fetch and install one version of the app from its url.
 */
public class InstallRequest {
    public String version;
    public String url;

    public InstallRequest(String version, String url) {
        this.version = version;
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
