/*
 * Gzips and gunzips byte arrays in memory, and gunzips one file into another. decompress returns
 * input that is not gzip data as it is. The file variant reports its outcome through an OpResult
 * instead of throwing.
 */
package app.util2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * @return null if compress failed
     */
    public static byte[] compress(byte[] buffer) {
        // Closing the gzip stream writes its trailer, so the bytes are taken only after close.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(buffer);
            gzipOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return null if decompress failed
     */
    public static byte[] decompress(byte[] buffer) {
        // Null or empty input gives null.
        if (buffer == null || buffer.length == 0) {
            return null;
        }

        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayInputStream = new ByteArrayInputStream(buffer);
            // Data without the gzip header is returned unchanged
            int magic = (buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8);
            if (magic == GZIPInputStream.GZIP_MAGIC) {
                gzipInputStream = new GZIPInputStream(byteArrayInputStream);
                byte[] buff = new byte[256];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; up to 256 bytes
                // are appended on each pass.
                while ((n = gzipInputStream.read(buff)) >= 0) {
                    byteArrayOutputStream.write(buff, 0, n);
                }
                return byteArrayOutputStream.toByteArray();
            } else {
                // The same array that came in is returned, not a copy.
                return buffer;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(byteArrayOutputStream);
            FileUtils2.closeQuietly(gzipInputStream);
            FileUtils2.closeQuietly(byteArrayInputStream);
        }
        return null;
    }

    public static final class OpResult {
        /**
         * True only when the whole file was copied and flushed; otherwise message holds the
         * exception text.
         */
        public boolean success;

        public String message;

        public String getMessage() {
            return message;
        }

        public boolean getSuccess() {
            return success;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

    }

    /**
     * 解压缩一个文件
     */
    public static OpResult decompressFile(String sourceFilePath, String targetFilePath) {
        OpResult opResult = new OpResult();
        GZIPInputStream in = null;
        BufferedOutputStream out = null;
        try {
            // The target's parent folders are made first so the FileOutputStream can be opened.
            FileUtils2.createParentDirs(targetFilePath);
            in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(sourceFilePath)));
            out = new BufferedOutputStream(new FileOutputStream(targetFilePath));

            byte[] buff = new byte[8 * 1024];
            int count;
            while ((count = in.read(buff)) != -1) {
                out.write(buff, 0, count);
            }
            out.flush();
            // Set only after the loop and the flush finish without an exception.
            opResult.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
            opResult.setMessage(e.getMessage());
        } finally {
            // Errors while closing are printed and leave opResult as it was.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return opResult;
    }
}
