/*
 * Reads a local file through the SeekableInput contract and uses an EncryptIndex, read from the
 * same file, to choose which byte region is exposed. open() must come first. skip() then positions
 * the file and sets bytesRemaining; until it runs, bytesRemaining is 0 and read() returns -1. When
 * encrypted is true, the region after getVideoLen()+getEncryptVideoLen() is served as is.
 * Otherwise readEncrypted() XOR-decodes the first getEncryptVideoLen() logical bytes, stored at
 * file offset getVideoLen(), and serves later bytes at their own offset. Without an index the
 * whole file is read unchanged.
 */
package app.encrypt.index;

import app.util.Logger;
import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptedFileSource implements SeekableInput {
    public static final String TAG = "c";

    public RandomAccessFile file;
    public boolean encrypted;
    /**
     * Bytes left in the current region. skip() sets it, read() decreases it, and each read is
     * capped by it.
     */
    public long bytesRemaining;
    /**
     * Logical offset within the exposed region, not the file pointer; readEncrypted() compares it
     * against getEncryptVideoLen().
     */
    public long position;
    public EncryptIndex index;


    public EncryptedFileSource(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public void open(String filePath) throws IOException {
        Logger.debug(TAG, "open filePath=" + filePath);

        file = new RandomAccessFile(filePath, "r");
        // Shares the open file with the index reader. skip() later seeks to an absolute offset, so
        // reads do not depend on where the index read leaves the pointer.
        index = EncryptIndexReader.readIndex(file);
    }

    @Override
    public long available() {
        Logger.debug(TAG, "available bytesRemaining=" + bytesRemaining);
        return bytesRemaining;
    }

    @Override
    public void close() throws IOException {
        Logger.debug(TAG, "close");
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 even at the end of the data, because it is checked
        // before the -1 case.
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return -1;
        }

        int read;
        if (index != null) {
            if (encrypted) {
                read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            } else {
                read = readEncrypted(buffer, offset, readLength);
            }
        } else {
            read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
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
            long bytesRemaining;

            if (encrypted) {
                // The audio region starts after both video parts. For example, videoLen 100,
                // encryptVideoLen 20, audioLen 50 and seekRange 10 seek to 130 and leave 40 bytes.
                pos = index.getVideoLen() + index.getEncryptVideoLen();
                bytesRemaining = index.getAudioLen();
            } else {
                bytesRemaining = index.getVideoLen();
                // Logical offsets inside the XOR-coded prefix are stored after getVideoLen();
                // later offsets map to the same file offset. With videoLen 100 and encryptVideoLen
                // 20, seekRange 5 seeks to 105 and seekRange 30 seeks to 30.
                pos = seekRange < index.getEncryptVideoLen() ? index.getVideoLen() : 0;
            }

            file.seek(pos + seekRange);
            this.bytesRemaining = bytesRemaining - seekRange;
        } else {
            file.seek(seekRange);
            this.bytesRemaining = file.length() - seekRange;
        }

        this.position = seekRange;

        // A seek past the end of the region leaves a negative count and fails with EOFException,
        // after the file pointer and position have already moved.
        if (this.bytesRemaining < 0) {
            throw new EOFException();
        } else {
            Logger.debug(TAG, "seek range=" + seekRange + " bytesRemaining=" + this.bytesRemaining);
            return position;
        }
    }

    /**
     * Serves a read at the logical position in one of three cases: wholly inside the XOR-coded
     * prefix, straddling its end, or wholly after it. Returns 0 without reading if the buffer or
     * file is null.
     */
    public final int readEncrypted(byte[] buffer, int offset, int readLength) throws IOException {
        int read = 0;
        if (buffer == null || file == null) {
            return read;
        }

        try {
            if (position < index.getEncryptVideoLen() && (position + readLength) < index.getEncryptVideoLen()) {
                read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                XorCodec.xorBytes(buffer, offset, readLength);
            } else if (position < index.getEncryptVideoLen() && (position + readLength) >= index.getEncryptVideoLen()) {
                // Straddling case, for example encryptVideoLen 20, position 15, readLength 10: it
                // reads and decodes 5 prefix bytes, seeks to file offset 20, and reads up to 5
                // more into the buffer after them.
                int remaining = (int) (index.getEncryptVideoLen() - position);
                read = file.read(buffer, offset, (int) Math.min(bytesRemaining, remaining));
                XorCodec.xorBytes(buffer, offset, remaining);
                // A short read of the prefix returns at once instead of appending data from the
                // next part.
                if (read != remaining) {
                    return read;
                }

                file.seek(index.getEncryptVideoLen());
                offset += remaining;
                readLength -= remaining;

                read += file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            } else {
                read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException("readEncryptVideo:currentPosition="
                    + position
                    + ",bytesRemaining="
                    + bytesRemaining
                    + ",buffer.length="
                    + buffer.length
                    + ",offset="
                    + offset
                    + ",readLength="
                    + readLength
                    + ",file_length="
                    + file.length()
                    + ",file_pointer="
                    + file.getFilePointer()
                    + ",isPureAudioMode="
                    + encrypted
                    + ",e="
                    + Logger.stackTraceOf(e));
        }

        return read;
    }
}
