/*
 * Describes one byte range of a download. start and end are inclusive file offsets and pos is the
 * next offset to fetch, and progress and remaining size are computed from these. It also stores
 * the request and response details, an error code and a state compared against SegmentDownloader
 * constants. The volatile fields may be read while another thread updates them.
 */
package app.download.manager;

public class DownloadSegment {
	/**
	 * Row id of the segment in the segment table.
	 */
	public long id;
	public int segId;
	public volatile long start;
	public volatile long end;
	public volatile long pos;
	/**
	 * Stays -1 unless a parent id is supplied, as create does for segments split from another.
	 */
	public int parentSegId = -1;
	public int connectTimes;
	public int errorCode;
	public String uniqueId;
	public String reqUrl;
	public String reqHeaders;
	public String repHeaders;
	public String response;
	public String inetAddress;
	public volatile int state;

	public boolean isFinished() {
		return state == SegmentDownloader.STATE_FINISH;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setState(int state) {
		this.state = state;
	}
	public void setEnd(long end) {
		this.end = end;
	}
	public void resetPosition(long newStart){

	}

	public void setPos(long pos) {
		this.pos = pos;
	}

	/**
	 * Bytes fetched so far; for example, start 100 and pos 160 give 60.
	 */
	public long getLength() {
		return pos - start;
	}

	public int getSegId() {
		return segId;
	}

	public long getStart() {
		return start;
	}

	public void setReqHeaders(String reqHeaders) {
		this.reqHeaders = reqHeaders;
	}

	public long getPos() {
		return pos;
	}

	public int getParentSegId() {
		return parentSegId;
	}

	public void setStart(long start) {
		this.start = start;
	}

	/**
	 * end is inclusive, so end 199 and pos 160 leave 40 bytes.
	 */
	public long getRemainingLength() {
		return end - pos + 1;
	}

	public int getState() {
		return state;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setInetAddress(String inetAddress) {
		this.inetAddress = inetAddress;
	}

	public long getEnd() {
		return end;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setParentSegId(int parentSegId) {
		this.parentSegId = parentSegId;
	}

	public void setSegId(int segId) {
		this.segId = segId;
	}

	public void setRepHeaders(String repHeaders) {
		this.repHeaders = repHeaders;
	}

	public void setConnectTimes(int connectTimes) {
		this.connectTimes = connectTimes;
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}
	
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * Sets pos to start, so a new segment reports a length of 0 and a remaining length of end -
	 * start + 1.
	 */
	public static DownloadSegment create(String uniqueId, int segId,
			long start, long end, int pSegId) {
		DownloadSegment newSeg = new DownloadSegment();
		newSeg.setUniqueId(uniqueId);
		newSeg.setSegId(segId);
		newSeg.setStart(start);
		newSeg.setPos(start);
		newSeg.setEnd(end);
		newSeg.setParentSegId(pSegId);
		return newSeg;
	}

	@Override
	public String toString() {
		return "[uniqueId=" + uniqueId + ", segId=" + segId + ", start="
				+ start + ", end=" + end + ", pos=" + pos + ", state=" + state
				+ ", pSegId=" + parentSegId + ", connectTimes=" + connectTimes
				+ ", errorCode=" + errorCode + ", reqUrl=" + reqUrl
				+ ", reqHeaders=" + reqHeaders + ", repHeaders=" + repHeaders
				+ ", respone=" + response
				+ ", inetAddress=" + inetAddress + "]";
	}

}
