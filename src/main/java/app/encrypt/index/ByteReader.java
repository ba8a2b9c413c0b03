/*
 * Reads big-endian ints, longs and UTF-8 or other strings from a byte array through one cursor,
 * position, which each read moves forward. limit starts as the array length and bounds only
 * setPosition and skip.
 */
package app.encrypt.index;

import java.nio.charset.Charset;

public final class ByteReader {
    public byte[] data;

    public int position;
    public int limit;

    public ByteReader(byte[] data) {
        this.data = data;
        limit = data.length;
    }

    /**
     * Joins four bytes, most significant first, and masks each to 0–255 so sign extension cannot
     * spill into higher bits; bytes 00 00 01 02 give 258.
     */
    public int readInt() {
        return (data[position++] & 0x000000FF) << 24
                | (data[position++] & 0x000000FF) << 16
                | (data[position++] & 0x000000FF) << 8
                | (data[position++] & 0x000000FF);
    }

    /**
     * A target below 0 or past limit is ignored and position stays as it was, with no exception.
     */
    public void setPosition(int position) {
        // It is fine for position to be at the end of the source for subsequent reading (which should
        // read nothing in this case).
        if (position >= 0 && position <= limit) {
            this.position = position;
        }
    }

    /**
     * Advances position by {@code bytes}.
     */
    public void skip(int bytes) {
        // A skip that would pass limit or go below 0 is dropped entirely, not clamped.
        setPosition(position + bytes);
    }

    public String readString(int length) {
        return readString(length, Charset.forName("UTF-8"));
    }

    public String readString(int length, Charset charset) {
        // A range past the array throws inside the String constructor before position moves.
        String res = new String(data, position, length, charset);
        position += length;
        return res;
    }

    public long readLong() {
        return (data[position++] & 0x00000000000000FFL) << 56
                | (data[position++] & 0x00000000000000FFL) << 48
                | (data[position++] & 0x00000000000000FFL) << 40
                | (data[position++] & 0x00000000000000FFL) << 32
                | (data[position++] & 0x00000000000000FFL) << 24
                | (data[position++] & 0x00000000000000FFL) << 16
                | (data[position++] & 0x00000000000000FFL) << 8
                | (data[position++] & 0x00000000000000FFL);
    }
}
