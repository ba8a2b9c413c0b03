package app.download.manager;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Segment manager.
 */
public class SegmentManager {
    public long minSplitSize;
    public DownloadTaskInfo task;
    public DownloadManager2 store;
    public long totalSize;
    //local download info for current local download task.
    public List<DownloadSegment> segments = new ArrayList<DownloadSegment>();
    public List<DownloadSegment> activeSegments = new ArrayList<DownloadSegment>();

    /**
     * Loads the task's stored segments; those whose position has not passed their end are treated
     * as active.
     */
    public SegmentManager(DownloadTaskInfo task, DownloadManager2 store) {
        super();
        this.task = task;
        this.store = store;
        this.totalSize = task.getFileSize();

        List<DownloadSegment> segs = this.store.findSegments(task.getUniqueId());

        //add task's segments to main list.
        if (segs != null && !segs.isEmpty()) {
            this.segments.addAll(segs);
        }

        //add downloading task's segments
        for (DownloadSegment seg : segments) {
            // A segment whose position has not passed its end is still being downloaded.
            if (seg.getEnd() >= seg.getPos()) {
                activeSegments.add(seg);
            } else if (!seg.isFinished()) {
                // the segment has passed its end but is not marked finished, so its state is set to 4
                seg.setState(SegmentDownloader.STATE_FINISH);
            }
        }
    }

    /**
     * The segment is kept in memory and marked active even when storing it fails; the return value
     * reports only the store result.
     */
    public synchronized boolean addSegment(DownloadSegment seg) {
        int ret = this.store.addSegment(seg);
        segments.add(seg);
        activeSegments.add(seg);
        return ret == 0;
    }

    public synchronized void removeActiveSegment(DownloadSegment seg) {
        activeSegments.remove(seg);
    }

    public synchronized int getDownloadedSize() {
        int downloadedSize = 0;
        for (DownloadSegment seg : segments) {
            downloadedSize += seg.getLength();
        }
        return downloadedSize;
    }

    /**
     * Create a new segment. Without any segment a first one covering the whole file is created;
     * otherwise the active segment with the most remaining bytes is split while fewer segments
     * than the concurrency are active.
     */
    public DownloadSegment splitSegment() {
        // The returned segment is not added here. It takes the next id, segments.size(), so it
        // should go through addSegment before the next split.
        if (segments.size() == 0) {
            // No segments yet: start with a single segment.
            return DownloadSegment.create(task.getUniqueId(), segments.size(), 0, 0, -1);
        }

        // While the total size is unknown the concurrency is 0, so this check always returns null.
        final int concurrency = getConcurrency();
        if (this.activeSegments.size() >= concurrency) {
            // Enough segments are already active.
            return null;
        }

        DownloadSegment maxRemainBytesSeg = findLargestActive();
        if (maxRemainBytesSeg != null) {
            long availableBytes = maxRemainBytesSeg.getRemainingLength();
            // Splits only when more than 262144 bytes (256 KiB) and more than five minimum split
            // sizes remain.
            if (availableBytes > 262144L && availableBytes > this.minSplitSize * 5) {
                long splitSize;
                if (segments.size() < concurrency) {
                    // Example: 8,000,000 bytes left, concurrency 4 and one segment give a new
                    // segment over the last 2,000,000 bytes.
                    splitSize = availableBytes / concurrency;
                } else {
                    splitSize = availableBytes / 2;
                }
                // The new range is the parent's tail, and the parent still covers it until its end
                // is moved below start.
                long start = maxRemainBytesSeg.getEnd() - splitSize + 1;
                long end = maxRemainBytesSeg.getEnd();
                return DownloadSegment.create(task.getUniqueId(), segments.size(), start, end, maxRemainBytesSeg.getSegId());
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public synchronized List<DownloadSegment> getActiveSegments() {
        return this.activeSegments;
    }

    /**
     * Number of segments to download in parallel; 0 while the total size is unknown.
     */
    public int getConcurrency() {
        if (totalSize == 0) {
            return 0;
        }
        if (totalSize <= 262144L) { // 小于256K，采用单线程
            return 1;
        } else if (totalSize <= 524288L) { // 小于512K，采用2个线程,否则，采用4个线程
            return 2;
        } else {
            return 4;
        }
    }

    public boolean isComplete() {
        // A task with no segments is never complete.
        if (segments.isEmpty()) {
            return false;
        }

        for (DownloadSegment seg : segments) {
            if (!seg.isFinished()) {
                return false;
            }
        }

        return true;
    }

    public synchronized void reset() {
        segments.clear();
        activeSegments.clear();
        store.removeSegments(task.getUniqueId());
    }

    public synchronized List<DownloadSegment> getSegments() {
        return this.segments;
    }

    /**
     * Update the total size used to compute the concurrency.
     * @param totalSize
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public final synchronized DownloadSegment findLargestActive() {
        DownloadSegment maxRemainBytesSeg = null;

        for (DownloadSegment segment : activeSegments) {
            // Ties keep the earlier segment; the result is null when none is active.
            if (maxRemainBytesSeg == null || segment.getRemainingLength() > maxRemainBytesSeg.getRemainingLength()) {
                maxRemainBytesSeg = segment;
            }
        }

        return maxRemainBytesSeg;
    }

    public void setMinSplitSize(long minSplitSize) {
        this.minSplitSize = minSplitSize;
    }


    public synchronized DownloadSegment getSegmentById(int segId) {
        for (DownloadSegment seg : segments) {
            if (seg.getSegId() == segId) {
                return seg;
            }
        }
        return null;
    }
}
