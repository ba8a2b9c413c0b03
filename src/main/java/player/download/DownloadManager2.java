/*
 * Process-wide holder of one Downloader that forwards downloads and the in-progress check.
 */
package player.download;

public class DownloadManager2 {

    public static final DownloadManager2 INSTANCE = new DownloadManager2();
    public Downloader downloader;

    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    public DownloadManager2() {
        downloader = new Downloader();
    }

    /**
     * True only while this URL's download is queued or running; its entry is removed when done, so
     * a finished file gives false.
     */
    public boolean isDownloaded(String url) {
        return downloader != null && downloader.isDownloading(url);
    }

    public void download(final String url, final String directory, final String fileName) {
        if (downloader != null)
            downloader.download(url, directory, fileName);
    }

}
