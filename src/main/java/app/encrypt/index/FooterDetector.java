/*
 * Looks at the last 12 bytes of a file or stream for one of two tags and returns the matching
 * index reader's parser. It returns null when no tag matches or too few bytes exist. A file is
 * read by seeking. A stream is consumed forward, and its last 512 bytes before the tag are handed
 * to the parser.
 */
package app.encrypt.index;

import app.media.DataSourceMarker;
import app.media.DataTypeMarker;
import app.util.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class FooterDetector implements DataTypeMarker {
    public static final String LOG_TAG = "i";
    public RandomAccessFile file;
    public InputStream stream;

    public FooterDetector(RandomAccessFile file) {
        this.file = file;
    }

    public FooterDetector(InputStream stream) {
        this.stream = stream;
    }

    public DataSourceMarker detectFormat() throws Exception {
        if (this.file != null) {
            return detectFromFile(this.file);
        } else if (this.stream != null) {
            return detectFromStream(this.stream);
        }
        return null;
    }

    /**
     * A file must hold at least 16 bytes: the 12-byte tag plus a 4-byte length that the file
     * parsers read just before it. The read count of file.read is not checked.
     */
    public final DataSourceMarker detectFromFile(RandomAccessFile file) throws Exception {
        // File length
        long fileLen = file.length();
        final int READ_BUFFER_SIZE = 12;
        if (fileLen < 16) { // detect失败,最小16个字节
            return null;
        }
        // 定位到文件尾部-读取12个字节
        file.seek(fileLen - READ_BUFFER_SIZE);
        byte[] data = new byte[READ_BUFFER_SIZE];
        file.read(data);

        // Both tags are compared as exact 12-character UTF-8 strings, the same two that
        // IndexLoader.isMagicTag accepts.
        String zone = ByteUtils.decodeUtf8(data);
        if ("NEMO ENCRYPT".equals(zone)) {
            IndexReader indexReader = new DefaultParserFactory();
            return indexReader.createFileParser(file);
        } else if ("56d3fbd2a209".equals(zone)) { // 56d3fbd2a209标识
            EncryptIndexReader2 indexReader = new EncryptIndexReader2();
            return indexReader.createFileParser(file);
        }
        return null;
    }

    public final DataSourceMarker detectFromStream(InputStream stream) throws Exception {
        long fileLen = 0;
        // Only a FileInputStream exposes its size through its channel. Any other stream is read
        // from its current position with no skip.
        if (stream instanceof FileInputStream) {
            FileInputStream fis = (FileInputStream) stream;
            FileChannel ch = fis.getChannel();
            fileLen = ch == null ? 0 : ch.size();
            final int INPUT_BUFFER_SIZE = 512;
            final int FOOTER_SIZE = 12;
            // More than 524 bytes are needed. With exactly 524, skipLen would be 0 and detection
            // is refused anyway.
            if (fileLen <= INPUT_BUFFER_SIZE + FOOTER_SIZE) { // detect失败,需要多于512+12个字节
                return null;
            }
            // 跳到文件尾部-读取512+12个字节
            long skipLen = fileLen - INPUT_BUFFER_SIZE - FOOTER_SIZE;
            long hasSkip = stream.skip(skipLen);
            if (hasSkip != skipLen) {
                Logger.error(LOG_TAG, "skipLen=" + skipLen + "--hasSkip=" + hasSkip);
                return null;
            }
        }

        final int TAIL_SRC_BUFFER_SIZE = 512 + 12;
        byte[] tailSrcData = new byte[TAIL_SRC_BUFFER_SIZE];
        int hasRead = stream.read(tailSrcData);
        // A single read must fill all 524 bytes. A short read ends detection with null, even when
        // more data is available.
        if (hasRead != tailSrcData.length) {
            Logger.error(LOG_TAG, "tailData.length=" + tailSrcData.length + "--hasRead=" + hasRead);
            return null;
        }

        // 获取尾部标识
        byte[] zoneSrcData = new byte[12];
        // The last 12 bytes of the 524 are the tag. Example: file bytes 1988 to 1999.
        System.arraycopy(tailSrcData, tailSrcData.length - 12, zoneSrcData, 0, zoneSrcData.length);
        String zone = ByteUtils.decodeUtf8(zoneSrcData);

        // 获取数据缓存
        final int INPUT_BUFFER_SIZE = 512;
        byte[] tailData = new byte[INPUT_BUFFER_SIZE];
        // The 512 bytes before the tag are given to the parser, so it never needs to read the
        // stream again. After this, the stream sits at its end.
        System.arraycopy(tailSrcData, 0, tailData, 0, tailData.length);

        if ("NEMO ENCRYPT".equals(zone)) {
            IndexReader indexReader = new DefaultParserFactory();
            return indexReader.createStreamParser(stream, tailData);
        } else if ("56d3fbd2a209".equals(zone)) { // 56d3fbd2a209标识
            EncryptIndexReader2 indexReader = new EncryptIndexReader2();
            return indexReader.createStreamParser(stream, tailData);
        }

        return null;
    }
}
