/*
 * Plain holder: a byte array, count and file offset, plus its SegmentDownloader.
 */
package app.download.manager;

public class SegmentBuffer {
	public long offset;
	public int count;
	public byte data[];
	public SegmentDownloader segmentWorker;
}
