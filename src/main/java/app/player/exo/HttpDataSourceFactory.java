/*
 * Builds DefaultHttpDataSource instances with a fixed user agent, timeouts and redirect policy,
 * and gives each one a listener that records the URI of every transfer that starts.
 * getEncryptIndex later opens a separate source on that URI, requests only the final TAIL_SIZE
 * bytes, and hands them to EncryptIndexReader. It therefore works only after a source from this
 * factory has started a transfer, and it reads whichever URI started most recently.
 */
package app.player.exo;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.encrypt.index.EncryptIndexReader;

/**
 * Makes the player's HTTP sources and remembers the last URI they opened, so the index at the tail of an encrypted
 * video (512 bytes of index, then the 12-byte tag) can be fetched with a range request.
 */
public class HttpDataSourceFactory extends HttpDataSource.BaseFactory {

    public static final int TAIL_SIZE = 512 + 12;

    public final String userAgent;
    public final TransferListener listener;
    public final int connectTimeoutMillis;
    public final int readTimeoutMillis;
    public final boolean allowCrossProtocolRedirects;
    /**
     * Written by whichever thread starts a transfer and read by getEncryptIndex, possibly on
     * another thread; volatile keeps the latest value visible.
     */
    public volatile Uri lastUri;

    public HttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
                                 int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        DefaultHttpDataSource source = new DefaultHttpDataSource(userAgent, connectTimeoutMillis, readTimeoutMillis,
                allowCrossProtocolRedirects, defaultRequestProperties);
        // The caller's listener is attached first, then the factory's own URI tracker.
        if (listener != null) {
            source.addTransferListener(listener);
        }
        source.addTransferListener(new TransferListener() {
            @Override
            public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }

            @Override
            public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                // Overwritten on every start, so when several sources are open the last one to
                // start wins.
                lastUri = dataSpec.uri;
            }

            @Override
            public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
            }

            @Override
            public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }
        });
        return source;
    }

    /**
     * Reads the index from the tail of the last opened resource, whose whole length is given; null when there is no
     * such resource, it is too short or has no index.
     */
    public EncryptIndex getEncryptIndex(long length) {
        // Read once into a local so that a concurrent transfer start cannot change the URI partway
        // through.
        Uri uri = lastUri;
        // The resource must be longer than the tail; for length 10000 the range starts at 9476 and
        // is 524 bytes long.
        if (uri == null || length <= TAIL_SIZE) {
            return null;
        }
        // This is a fresh source rather than one from createDataSourceInternal, so the range read
        // fires no tracker and leaves lastUri unchanged.
        DefaultHttpDataSource source = new DefaultHttpDataSource(userAgent, connectTimeoutMillis, readTimeoutMillis,
                allowCrossProtocolRedirects, getDefaultRequestProperties());
        try {
            source.open(new DataSpec(uri, length - TAIL_SIZE, TAIL_SIZE));
            byte[] tail = new byte[TAIL_SIZE];
            int read = 0;
            // read may return fewer bytes than asked for, so it loops until the whole tail is in;
            // end of input (negative n) before that gives null.
            while (read < TAIL_SIZE) {
                int n = source.read(tail, read, TAIL_SIZE - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return EncryptIndexReader.readIndexFromStream(new ByteArrayInputStream(tail));
        } catch (IOException e) {
            // I/O failures are printed and reported as no index.
            e.printStackTrace();
            return null;
        } finally {
            // Closed on every path, the early null return included.
            try {
                source.close();
            } catch (IOException ignored) {
            }
        }
    }
}
