/*
 * Decompresses one gzip file into another in 1 KB chunks and closes both streams through
 * closeQuietly however the copy ends.
 */
package app.sp.hook;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipUtils {

    public static final void gunzip(File src, File dst) {
        FileOutputStream fos = null;
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(new FileInputStream(src));
            fos = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzip.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Errors are printed and not rethrown, so the caller gets no signal, and dst may hold
            // partial output or may not exist at all.
            e.printStackTrace();
        } finally {
            closeQuietly(gzip);
            closeQuietly(fos);
        }
    }

    /**
     * Accepts null, and prints a failure to close instead of throwing it, so the second stream in
     * the finally block still gets closed.
     */
    public static final void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
