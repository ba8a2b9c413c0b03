/*
 * Parses the Linux /proc/meminfo text into three byte counts: total, free and cached memory.
 * readMemInfo reads at most one buffer of the file and walks it line by line. It uses matchText to
 * spot the three labels at line starts and extractMemValue to turn the kB figure after each into
 * bytes, and the getters return the stored values. Before readMemInfo runs, the getters return
 * defaults of 1 GiB total and 64 MiB free and cached.
 */
package app.system.memory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * A class to read /proc/meminfo.
 */
public class MemInfoReader {

    /**
     * Holds a single read of the file; a label beyond its 1024 bytes is never seen and its size
     * stays 0.
     */
    public byte[] buffer = new byte[1024];

    public long totalSize = 1024L*1024*1024;
    public long freeSize = 64L*1024*1024;
    public long cachedSize = 64L*1024*1024;


    /**
     * Compares bytes to chars one for one, so only ASCII text matches. A match must end strictly
     * before the last byte, e.g. a 6-char label at index 1018 of a 1024-byte buffer is rejected.
     */
    public final boolean matchText(byte[] buffer, int index, String text) {
        int N = text.length();
        if ((index + N) >= buffer.length) {
            return false;
        }
        for (int i = 0; i < N; i++) {
            if (buffer[index + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the free memory volume in bytes.
     */
    public long getFreeMemory() {
        return freeSize;
    }

    /**
     * @return the total memory volume in bytes.
     */
    public long getTotalMemory() {
        return totalSize;
    }

    /**
     * Reads /proc/meminfo and updates the total, free and cached sizes.
     */
    public void readMemInfo() {
        FileInputStream is = null;
        try {
            // Zeroing first means a missing file or failed read leaves all three sizes at 0 rather
            // than the defaults.
            totalSize = 0;
            freeSize = 0;
            cachedSize = 0;
            is = new FileInputStream("/proc/meminfo");
            final int len = is.read(buffer);

            final int BUFLEN = buffer.length;


            // Stops after three labels or at the end of the bytes read. Each pass skips to the
            // next newline and the increment steps past it, so labels are tested only at line
            // starts, never mid-line.
            for (int i = 0, count = 0; i < len && count < 3; i++) {

                if (matchText(buffer, i, "MemTotal")) {
                    i += "MemTotal".length();
                    totalSize = extractMemValue(buffer, i);
                    count++;
                } else if (matchText(buffer, i, "MemFree")) {
                    i += "MemFree".length();
                    freeSize = extractMemValue(buffer, i);
                    count++;
                } else if (matchText(buffer, i, "Cached")) {
                    i += "Cached".length();
                    cachedSize = extractMemValue(buffer, i);
                    count++;
                }
                while (i < BUFLEN && buffer[i] != '\n') {
                    i++;
                }
            }

        } catch (java.io.FileNotFoundException e) {
        } catch (java.io.IOException e) {
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Takes the first run of digits before the next newline as an int count of kB and scales it to
     * bytes, e.g. "MemTotal:   501004 kB" gives 501004 * 1024 = 513028096. A line with no digits
     * gives 0.
     */
    public final long extractMemValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != '\n') {
            if (buffer[index] >= '0' && buffer[index] <= '9') {
                int start = index;
                index++;
                while (index < buffer.length &&
                        buffer[index] >= '0' && buffer[index] <= '9') {
                    index++;
                }
                // The String constructor with high byte 0 widens each byte to a char, which is
                // enough for ASCII digits.
                String digits = new String(buffer, 0, start, index - start);
                return ((long)Integer.parseInt(digits)) * 1024;
            }
            index++;
        }
        return 0;
    }

    /**
     * @return the cached memory volume in bytes.
     */
    public long getCachedMemory() {
        return cachedSize;
    }

}
