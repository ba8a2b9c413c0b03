package app.download.manager;

import app.util2.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps released buffers in two lists. bufferQueue is in release order, so trimming can drop the
 * oldest first. sortedBuffers is in ascending length, for best-fit lookup. Every pooled buffer is
 * in both lists, and currentSize is the sum of their lengths.
 */
public class BufferPool {
    public static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] object1, byte[] object2) {
            // Array lengths are never negative, so this subtraction cannot overflow.
            return object1.length - object2.length;
        }
    };
    public List<byte[]> bufferQueue = new LinkedList<byte[]>();
    public List<byte[]> sortedBuffers = new ArrayList<byte[]>(64);
    public int currentSize = 0;
    public int allocatedSize = 0;
    public final int maxSize;
    public ReentrantLock lock = new ReentrantLock();
    public Condition bufferAvailable = lock.newCondition();
    /**
     * A buffer pool that attempts to reuse any buffers that are released to
     * it. New buffers are only allocated while the allocated total is below the limit.
     *
     * @param size The maximum number of bytes to keep in the pool and the allocation limit
     */
    public BufferPool(int size) {
        this.maxSize = size;
    }

    /**
     * Obtain a buffer of at least the given size. This method blocks if no pooled buffer fits
     * and the allocation limit has been reached.
     *
     * @param size The size of the buffer to allocate
     * @throws InterruptedException
     * @return The buffer
     */
    public byte[] obtain(int size) throws InterruptedException{
        lock.lock();
        try {
            // check if we can satisfy the current request
            // from the released buffers, which are sorted by length.
            int len = sortedBuffers.size();
            int i = 0;
            while (i < len) {
                byte[] buffer = sortedBuffers.get(i);
                // The list is ascending, so the first fit is the smallest buffer that fits; it may
                // be longer than requested.
                if(buffer.length >= size){
                    currentSize -= buffer.length;
                    sortedBuffers.remove(i);
                    bufferQueue.remove(buffer);
                    return buffer;
                }
                i++;
            }

            // otherwise, just allocate memory a new bytes buffer
            // as long as the allocation limit has not been reached.
            // Pooled buffers that are too small for this request are dropped, oldest first, to make room.
            while (allocatedSize >= maxSize && !bufferQueue.isEmpty()) {
                dropOldest();
            }
            if(allocatedSize < maxSize){
                byte[] temp = new byte[size]; // allocate a new buffer memory.
                allocatedSize += size;
                return temp;
            }
            // After a wakeup the recursive call searches again under the lock. The reentrant lock
            // is taken once more, and each finally releases one hold.
            bufferAvailable.await();
            return obtain(size);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get the total number of bytes currently retained by this pool
     */
    public synchronized int getCurrentSize() {
        return currentSize;
    }

    /**
     * Trim the pool until it retains no more than maxSize bytes
     */
    public final void trim() {
        // free up the oldest buffers first
        while (currentSize > maxSize) {
            // Does not take the lock itself; release calls it while holding it.
            dropOldest();
        }
    }

    /** Drops the oldest released buffer (index 0) from the pool and from the allocation count. */
    private void dropOldest() {
        byte[] buffer = bufferQueue.remove(0);
        sortedBuffers.remove(buffer);
        currentSize -= buffer.length;
        allocatedSize -= buffer.length;
    }

    /**
     * Return a buffer to the pool. Null buffers and buffers larger than the pool limit are dropped.
     * @param buffer The buffer to return
     */
    public void release(byte[] buffer) {
        lock.lock();
        try {
            if(buffer == null || buffer.length > maxSize)
                return;

            // Arrays compare by identity, so this catches only the same array released twice and
            // keeps its bytes from being counted twice.
            if(sortedBuffers.contains(buffer)){
                LogUtils.logDebug("Downloader", "这块内存已经在内存池了!!");
                return;
            }

            bufferQueue.add(buffer);
            // find the pos of bytep which hold > = buffer length.
            int pos = Collections.binarySearch(sortedBuffers, buffer, SIZE_COMPARATOR);
            // Example: lengths [4, 8] and a new length of 6 give -2, so pos becomes 1 and the
            // order stays ascending.
            if (pos < 0)
                pos = -pos - 1;
            sortedBuffers.add(pos, buffer);
            currentSize += buffer.length;
            if(currentSize > allocatedSize){
                LogUtils.logDebug("Downloader", "内存回收出现问题!!");
            }
            trim();

            bufferAvailable.signalAll(); // wake all threads waiting for a buffer.
        } finally {
            lock.unlock();
        }
    }

    /**
     * get the memory space that have been allocated.
     * @return the allocated bytes
     */
    public synchronized int getAllocatedSize() {
        return allocatedSize;
    }
}
