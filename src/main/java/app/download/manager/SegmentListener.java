/*
 * Receives a segment's okhttp response and task state changes from a SegmentDownloader.
 */
package app.download.manager;

import okhttp3.Response;

/**
 * Segment listener.
 */
public interface SegmentListener {

    boolean handleSegmentResponse(SegmentDownloader downloader, DownloadSegment segment, Response responseBody);

    void onTaskStateChanged(SegmentDownloader downloader);
}
