/*
 * Read-only view of an available update: version, download URL and file name, display texts, MD5,
 * size, and silent or forced flags.
 */
package app.update.api;

import com.ixnobex.feature.update.model.DownloadInfo;

public interface UpdateInfo {
    long getVersionCode();
    String getDownloadUrl();
    String getVersionName();

    String getFileName();
    String getChangelog();
    String getTitle();
    DownloadInfo getDownloadInfo();
    boolean isSilent();
    boolean isForceUpdate();

    String getMd5();

    String getSize();
}
