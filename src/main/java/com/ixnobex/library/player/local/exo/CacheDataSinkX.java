/*
 * Passes every open, write and close straight to an ExoPlayer CacheDataSink over the given cache
 * and fragment size, and carries a marked flag beside it for callers to set and read.
 */
package com.ixnobex.library.player.local.exo;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;

import java.io.IOException;

/**
 * A cache sink that also remembers whether the data written through it came from a marked (encrypted) source.
 */
public class CacheDataSinkX implements DataSink {

    public final CacheDataSink sink;
    public boolean marked;

    public CacheDataSinkX(Cache cache, long fragmentSize) {
        sink = new CacheDataSink(cache, fragmentSize);
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isMarked() {
        return marked;
    }

    @Override
    public void open(DataSpec dataSpec) throws IOException {
        // Each open starts unmarked, so a mark set for one data spec doesn't carry into the next;
        // callers must mark after open.
        marked = false;
        sink.open(dataSpec);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        sink.write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        sink.close();
    }
}
