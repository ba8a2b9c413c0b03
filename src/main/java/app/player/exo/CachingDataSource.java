package app.player.exo;

import android.net.Uri;

import c.h.a.c.k1.l_2;
import c.h.a.c.k1.n_2;
import c.h.a.c.k1.o_2;
import c.h.a.c.k1.w;
import c.h.a.c.l1.e_2;

import com.ixnobex.library.player.local.exo.CacheDataSinkX;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Passes reads through from upstream and copies each chunk read to the cache sink.
 */
public final class CachingDataSource implements n_2 {

    public final n_2 upstream;
    public final l_2 cacheSink;
    public boolean opened;
    public long bytesRemaining;

    /**
     * Constructs a CachingDataSource that writes the data read from upstream to the given sink.
     */
    public CachingDataSource(n_2 upstream, l_2 cacheSink) {
        e_2.a(upstream);
        this.upstream = upstream;
        e_2.a(cacheSink);
        this.cacheSink = cacheSink;
    }

    @Override
    public void a(w transferListener) {
        upstream.a(transferListener);
    }

    @Override
    public String b() {
        if (upstream != null) {
            return upstream.b();
        }
        return null;
    }

    @Override
    public Map<String, List<String>> c() {
        return upstream.c();
    }

    @Override
    public long a(o_2 dataSpec) throws IOException {
        bytesRemaining = upstream.a(dataSpec);
        // A zero-byte open returns without opening the sink, so opened stays false and close
        // leaves the sink alone.
        if (bytesRemaining == 0) {
            return 0;
        }
        // A spec with g of -1 is rebuilt with the count upstream returned, so the sink gets that
        // count instead of -1.
        if (dataSpec.g == -1 && bytesRemaining != -1) {
            dataSpec = dataSpec.a(0, bytesRemaining);
        }
        opened = true;
        // 打开cacheSink, 之后读到的数据会写入其中
        cacheSink.a(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A bytesRemaining of -1 means the length is unknown. It is then never decremented, and
        // reads continue until upstream ends.
        if (bytesRemaining == 0) {
            return -1;
        }
        int bytesRead = upstream.read(buffer, offset, readLength);
        if (bytesRead > 0) {
            // Only the bytes actually read are written, starting at the same offset.
            cacheSink.write(buffer, offset, bytesRead);
            if (bytesRemaining != -1) {
                bytesRemaining -= bytesRead;
            }
        }
        return bytesRead;
    }

    public int readAndCache(byte[] buffer, int offset, int readLength, long fileLengthConst) throws IOException {
        if (bytesRemaining == 0) {
            return -1;
        }
        int bytesRead = upstream.read(buffer, offset, readLength);
        if (bytesRead > 0) {
            //超过10M , 不进行缓存
            if (fileLengthConst < 10 * 1024 * 1024) {
                // The mark is copied to the sink before the write, so this chunk is written with
                // it.
                if (upstream instanceof MarkableDataSource && ((MarkableDataSource) upstream).isMarked()) {
                    if (cacheSink instanceof CacheDataSinkX) {
                        ((CacheDataSinkX) cacheSink).setMarked(true);
                    }
                }
                cacheSink.write(buffer, offset, bytesRead);
            }

            if (bytesRemaining != -1) {
                bytesRemaining -= bytesRead;
            }
        }
        return bytesRead;
    }

    @Override
    public Uri a() {
        return upstream.a();
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the sink even when closing upstream throws. opened is reset
        // first, so a second close skips the sink.
        try {
            upstream.close();
        } finally {
            if (opened) {
                opened = false;
                cacheSink.close();
            }
        }
    }

}
