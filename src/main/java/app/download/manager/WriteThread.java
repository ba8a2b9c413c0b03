/*
 * Runs a single background writer that takes filled segment buffers from a queue, writes each one
 * at its offset into one random-access file, and then reports the written range to that segment's
 * downloader. Download code gets arrays from this thread's pool, fills them and enqueues them, and
 * each buffer taken is returned to the pool whether it was written or skipped. pause stops writing
 * and parks the loop. reset drains the queue, closes the file and releases the parked loop.
 */
package app.download.manager;

import android.os.ConditionVariable;
import android.os.Process;

import app.util2.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class WriteThread extends Thread
{
    public LinkedBlockingQueue<SegmentBuffer> queue = new LinkedBlockingQueue<>();
    public ConditionVariable pauseCondition = new ConditionVariable(false);
    /**
     * Set by pause and cleared only by reset; while true, enqueue returns buffers straight to the
     * pool and run skips any buffer it takes.
     */
    public volatile boolean blocked = false;
    public volatile ErrorCallback errorCallback;
    public RandomAccessFile file;
    /**
     * Cumulative milliseconds spent seeking and writing; reset does not clear them, so they add up
     * across jobs.
     */
    public long seekTime;
    public long writeTime;
    public BufferPool bufferPool;
    
    public WriteThread(int id)
    {
        setName("WriteThread #" + id);
        bufferPool = new BufferPool(1024 * 1024);
    }

    public void enqueue(SegmentBuffer buffer)
            throws InterruptedException
    {
        if (!blocked)
        {
            queue.put(buffer);
        }else
        {
            recycleBuffer(buffer.data);
        }
    }

    public void closeFile()
    {
        if (file != null)
        {
            try
            {
                LogUtils.logDebug("Downloader", "关闭文件");
                file.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public BufferPool getBufferPool()
    {
        return bufferPool;
    }
    
    public long getSeekTime()
    {
        return seekTime;
    }

    public long getWriteTime()
    {
        return writeTime;
    }

    public void reset()
    {
        // The queue is drained before the loop is released, so the woken thread does not write
        // buffers from the paused job.
        clearQueue();
        closeFile();
        this.errorCallback  = null;
        if (blocked)
        {
            blocked = false;
            pauseCondition.open();
            LogUtils.logDebug("Downloader", "写线程block进入打开状态");
        }
    }
    
    public void pause()
    {
        // The flag is set before the interrupt, so when take() is broken off the loop sees it on
        // its next pass and parks.
        blocked = true;
        interrupt();
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        for (;;)
        {
            SegmentBuffer buffer = null;
            if (blocked)
            {
                LogUtils.logDebug("Downloader", "写线程进入block阻塞状态");
                pauseCondition.block();
                // Closing again right after waking rearms the condition, so the next pause blocks
                // the loop instead of passing straight through.
                pauseCondition.close();
                LogUtils.logDebug("Downloader", "写线程退出block阻塞状态, 队列数据块数量:" + queue.size());
            }
            try
            {
                buffer = queue.take();
                SegmentDownloader segmentDownloader = buffer.segmentWorker;
                if ((segmentDownloader.isCancelled())
                        || (segmentDownloader.isFinished()) || (blocked))
                {
                    // The continue still runs the finally block, so skipped buffers are recycled
                    // as well.
                    continue;
                }
                long start = System.currentTimeMillis();
                // openFile must have set file first; because each buffer carries its absolute
                // offset, segments can land in any order.
                file.seek(buffer.offset);
                seekTime = seekTime + (System.currentTimeMillis() - start);
                start = System.currentTimeMillis();
                file.write(buffer.data, 0, buffer.count);
                writeTime = writeTime + (System.currentTimeMillis() - start);
                segmentDownloader.updateProgress(buffer.offset, buffer.count);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
                LogUtils.logDebug("Downloader", "write file Exception:" + e.getMessage());
                // The error is reported, but the loop keeps running and goes on to later buffers.
                if (errorCallback != null)
                {
                    errorCallback.onError(e);
                }
            }finally {
                if (buffer != null)
                {
                    recycleBuffer(buffer.data);
                }
            }
        }
    }

    public void clearQueue()
    {
        LogUtils.logDebug("Downloader", "清理写线程队列数据块并回收内存");
        ArrayList<SegmentBuffer> tmpList = new ArrayList<>();
        queue.drainTo(tmpList);
        for (SegmentBuffer buffer : tmpList)
        {
            bufferPool.release(buffer.data);
        }
        tmpList.clear();
    }

    public RandomAccessFile openFile(String path) throws FileNotFoundException
    {
        this.file = new RandomAccessFile(path, "rw");
        return file;
    }

    public byte[] obtainBuffer(int size)
            throws InterruptedException
    {
        return bufferPool.obtain(size);
    }

    public void recycleBuffer(byte[] buffer)
    {
        bufferPool.release(buffer);
    }

    public void setErrorCallback(ErrorCallback callback)
    {
        this.errorCallback = callback;
    }


    public interface ErrorCallback
    {
        void onError(IOException exception);
    }
}
