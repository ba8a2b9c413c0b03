package app.download.manager;

import k.b0;

/**
 * Segment listener.
 */
public interface SegmentListener {

    /**
     * Handles the response body for one segment of this downloader.
     */
    boolean handleSegmentResponse(SegmentDownloader downloader, DownloadSegment segment, b0 responseBody);

    void onTaskStateChanged(SegmentDownloader downloader);
}
