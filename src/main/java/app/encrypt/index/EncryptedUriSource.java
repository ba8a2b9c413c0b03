/*
 * Applies the same region logic as the file-based source, but over content opened through a
 * ContentResolver as an AssetFileDescriptor wrapped in a FileInputStream. Positioning uses
 * stream.skip(), which is relative to the current position. To move from the XOR-coded prefix to
 * the next part, readEncrypted() reopens the URI and skips from its start. open() opens the stream
 * and then reads the index by URI string. skip() must run before read(), because bytesRemaining
 * starts at 0 and read() returns -1 until then.
 */
package app.encrypt.index;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import app.util.Logger;
import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class EncryptedUriSource implements SeekableInput {
    public static final String TAG = "b";

    public AssetFileDescriptor assetFd;
    public FileInputStream stream;
    public long bytesRemaining;
    public boolean encrypted;
    public EncryptIndex index;
    public Uri uri;

    public final ContentResolver resolver;

    public long position;

    /**
     * Kept for open(), which reads the index by URI string through the Context rather than from
     * the open stream.
     */
    public Context context;

    public EncryptedUriSource(boolean encrypted, Context context) {
        this.encrypted = encrypted;
        this.resolver = context.getContentResolver();
        this.context = context;
    }

    @Override
    public void open(String uri) throws IOException {
        this.uri = Uri.parse(uri);
        openUri(this.uri);

        index = EncryptIndexReader.readIndex(uri, context);
    }

    @Override
    public long available() {
        Logger.debug(TAG, "available bytesRemaining=" + bytesRemaining);
        return bytesRemaining;
    }

    /**
     * Closes the stream first and then the descriptor. A stream failure is rethrown wrapped, but
     * the finally blocks still close the descriptor and null both fields, so reopen() can call
     * openUri() afresh. A descriptor close failure is only printed.
     */
    @Override
    public void close() throws IOException {
        Logger.debug(TAG, "close");
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            stream = null;
            try {
                if (assetFd != null) {
                    assetFd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                assetFd = null;
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return -1;
        }

        int read;

        if (index != null) {
            if (encrypted) {
                read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            } else {
                read = readEncrypted(buffer, offset, readLength);
            }
        } else {
            read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        }

        position += read;
        if (read > 0) {
            bytesRemaining -= read;
        }

        return read;
    }

    @Override
    public long skip(long seekRange) throws IOException {
        if (index != null) {
            long pos;
            long remaining;

            if (encrypted) {
                pos = index.getVideoLen() + index.getEncryptVideoLen();
                remaining = index.getAudioLen();
            } else {
                remaining = index.getVideoLen();
                // Same mapping as the file-based source. Because stream.skip() is relative, this
                // lands on the intended offset only when the stream is at its start, as it is
                // after open() or reopen().
                pos = seekRange < index.getEncryptVideoLen() ? index.getVideoLen() : 0;
            }

            stream.skip(pos + seekRange);
            bytesRemaining = remaining - seekRange;
        } else {
            // Without an index, it skips the descriptor's start offset plus the target. After the
            // offset is subtracted again, the result must equal seekRange, or the content is too
            // short.
            long offset = assetFd.getStartOffset();
            long skipped = stream.skip(offset + seekRange);
            long consumed = skipped - offset;
            if (consumed != seekRange) {
                throw new EOFException();
            }

            long length = assetFd.getLength();
            // A length of -1 means the descriptor does not know its extent, so the remaining count
            // comes from the channel size minus the channel position. A zero size yields -1, which
            // the check below turns into EOFException.
            if (length == -1) {
                FileChannel channel = stream.getChannel();
                long available = channel.size();
                bytesRemaining = available != 0 ? (available - channel.position()) : -1;
            } else {
                bytesRemaining = length - consumed;
            }
        }

        this.position = seekRange;

        if (bytesRemaining < 0) {
            throw new EOFException();
        } else {
            Logger.debug(TAG, "seek range=" + seekRange + " bytesRemaining=" + bytesRemaining);
            return position;
        }
    }

    /**
     * Same three cases as the file-based readEncrypted(). Here I/O errors are printed, and the
     * bytes read so far are returned instead of being thrown.
     */
    public final int readEncrypted(byte[] buffer, int offset, int readLength) {
        int read = 0;
        if (buffer == null || stream == null) {
            return read;
        }

        try {
            if (position < index.getEncryptVideoLen() && (position + readLength) < index.getEncryptVideoLen()) {
                read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                XorCodec.xorBytes(buffer, offset, readLength);
            } else if (position < index.getEncryptVideoLen() && (position + readLength) >= index.getEncryptVideoLen()) {
                // For example, encryptVideoLen 20, position 15, readLength 10: 5 prefix bytes are
                // read and decoded, then the URI is reopened and skipped to offset 20 so that up
                // to 5 more bytes follow them in the buffer.
                int remaining = (int) (index.getEncryptVideoLen() - position);
                read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, remaining));
                XorCodec.xorBytes(buffer, offset, remaining);
                if (read != remaining) {
                    return read;
                }

                // reopen() leaves a fresh stream at offset 0, which makes the skip below absolute.
                reopen();
                stream.skip(index.getEncryptVideoLen());
                read += stream.read(buffer, offset + remaining, (int) Math.min(bytesRemaining, readLength - remaining));
            } else {
                read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return read;
    }

    /**
     * Opens the URI read-only. It throws, rather than returning, when the URI is null or no
     * descriptor is available, and in that case the stream is left unset.
     */
    public final void openUri(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("Uri is null...");
        }

        assetFd = resolver.openAssetFileDescriptor(uri, "r");
        if (assetFd == null) {
            throw new FileNotFoundException("Could not open file descriptor for: " + uri);
        }

        stream = new FileInputStream(assetFd.getFileDescriptor());
    }

    /**
     * Swaps both the descriptor and the stream for new ones positioned at the start of the
     * content.
     */
    public final void reopen() throws IOException {
        close();
        openUri(uri);
    }
}
