/*
 * Tees a data stream: bytes read from the upstream source are also written to a DataSink such as a
 * cache writer. open opens upstream first and opens the sink only when upstream reports data, read
 * and readAndCache copy each chunk into the sink and count down bytesRemaining, and close shuts
 * upstream, then the sink.
 */
package app.player.exo;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;

import com.ixnobex.library.player.local.exo.CacheDataSinkX;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class CachingDataSource implements DataSource {

    public final DataSource upstream;
    public final DataSink cacheSink;
    public boolean opened;
    public long bytesRemaining;

    /**
     * Constructs a CachingDataSource that writes the data read from upstream to the given sink.
     */
    public CachingDataSource(DataSource upstream, DataSink cacheSink) {
        Assertions.checkNotNull(upstream);
        this.upstream = upstream;
        Assertions.checkNotNull(cacheSink);
        this.cacheSink = cacheSink;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    /**
     * The scheme of the URI upstream reads, or null before it opens.
     */
    public String getUriScheme() {
        if (upstream != null && upstream.getUri() != null) {
            return upstream.getUri().getScheme();
        }
        return null;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        bytesRemaining = upstream.open(dataSpec);
        // An empty stream leaves opened false, so close skips the sink and reads return -1.
        if (bytesRemaining == 0) {
            return 0;
        }
        // A spec with length -1 is rebuilt with the count upstream returned, so the sink gets that
        // count instead of -1.
        if (dataSpec.length == -1 && bytesRemaining != -1) {
            dataSpec = dataSpec.subrange(0, bytesRemaining);
        }
        opened = true;
        // 打开cacheSink, 之后读到的数据会写入其中
        cacheSink.open(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (bytesRemaining == 0) {
            return -1;
        }
        int bytesRead = upstream.read(buffer, offset, readLength);
        if (bytesRead > 0) {
            cacheSink.write(buffer, offset, bytesRead);
            // -1 means unknown length and is never counted down; otherwise a 1000-byte stream has
            // 600 left after a 400-byte read, and at 0 the next read returns -1 without touching
            // upstream.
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
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the sink even when upstream.close throws, and resets opened so
        // a second close leaves the sink alone.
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
