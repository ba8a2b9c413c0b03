/*
 * Reads a video at a path as a skippable byte stream that reports the bytes still available.
 */
package app.encrypt.index;

import java.io.IOException;

public interface SeekableInput {
    void open(String videoPath) throws IOException;

    public long available();

    void close() throws IOException;

    long skip(long n) throws IOException;

    int read(byte[] buf, int off, int len) throws IOException;
}
