/*
 * Exposes a video to MediaDataSource readers, using an EncryptIndex to map logical positions onto
 * the file. Without an index, reads pass straight through to the file.
 */
package app.encrypt.index;

import android.annotation.TargetApi;
import android.os.Build;
import android.media.MediaDataSource;

import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.IOException;
import java.io.RandomAccessFile;

@TargetApi(Build.VERSION_CODES.M)
public class EncryptedMediaDataSource extends MediaDataSource {
    public EncryptIndex index;
    public RandomAccessFile file;

    public EncryptedMediaDataSource(EncryptIndex index, RandomAccessFile file) {
        this.index = index;
        this.file = file;
    }

    @Override
    public long getSize() throws IOException {
        long size = 0;
        if (index != null) {
            size = index.getVideoLen();
        } else if (file != null) {
            size = file.length();
        }
        return size;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // A missing file reports 0 bytes read rather than throwing.
        if (file == null) {
            return 0;
        }
        int len;
        // The first getEncryptVideoLen() logical bytes are encoded and are stored starting at file
        // offset getVideoLen() + position. They are passed through XorCodec.xorBytes after
        // reading.
        if (index != null && position < index.getEncryptVideoLen()) {
            file.seek(index.getVideoLen() + position);
            if ((position + size) <= index.getEncryptVideoLen()) {
                len = file.read(buffer, offset, size);
                XorCodec.xorBytes(buffer, offset, size);
            } else {
                // The read straddles the encoded boundary. Example: encryptVideoLen 1000, position
                // 900, size 200 gives encLen 100 read from videoLen+900. The other 100 bytes are
                // then read from file offset 1000 into buffer at offset+100. A short first read
                // returns early with its count.
                int encLen = (int) (index.getEncryptVideoLen() - position);
                int readCount = file.read(buffer, offset, encLen);
                XorCodec.xorBytes(buffer, offset, encLen);
                if (readCount != encLen) {
                    return readCount;
                }
                file.seek(index.getEncryptVideoLen());
                int noCount = file.read(buffer, offset + encLen, size - encLen);
                len = readCount + noCount;
            }
        } else {
            file.seek(position);
            len = file.read(buffer, offset, size);
        }
        return len;
    }

    @Override
    public void close() {
    }
}
