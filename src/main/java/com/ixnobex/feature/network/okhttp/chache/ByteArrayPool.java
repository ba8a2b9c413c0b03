/*
 * Hands out byte arrays, reusing a pooled buffer when one is large enough and allocating a new one
 * otherwise.
 */
package com.ixnobex.feature.network.okhttp.chache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
    /** The buffer pool, arranged both by last use and by buffer size */
    public List<byte[]> buffersByLastUse = new LinkedList<byte[]>();
    public List<byte[]> buffersBySize = new ArrayList<byte[]>(64);
    /** Total buffer size in bytes. */
    public int currentSize = 0;

    /**
     * @param sizeInBytes not used
     */
    public ByteArrayPool(int sizeInBytes) {
    }

    /**
     * Takes the first buffer in buffersBySize whose length is at least the request. It removes
     * that buffer from both lists and subtracts its length from currentSize, so the caller may get
     * a buffer longer than asked.
     */
    public synchronized byte[] getBuffer(int length) {
        for (int i = 0; i < buffersBySize.size(); ++i) {
            byte[] buf = buffersBySize.get(i);
            if (buf.length >= length) {
                currentSize -= buf.length;
                buffersBySize.remove(i);
                buffersByLastUse.remove(buf);
                return buf;
            }
        }
        return new byte[length];
    }

    static {
        new Comparator<byte[]>() {
            @Override
            public int compare(byte[] lhs, byte[] rhs) {
                return lhs.length - rhs.length;
            }
        };
    }
}
