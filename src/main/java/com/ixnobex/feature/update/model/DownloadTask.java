package com.ixnobex.feature.update.model;

/**
 * The offer of a new version that the update handler shows: its texts, its banner and whether the
 * dialog may be closed.
 */
public class DownloadTask {
    public String versionName;
    public String changelog;
    public String updateTitle;
    public String description;
    public String imageUrl;
    public boolean closeHidden;

    public String getVersionName() {
        return versionName;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getTitle() {
        return updateTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getCloseHidden() {
        return closeHidden;
    }
}
