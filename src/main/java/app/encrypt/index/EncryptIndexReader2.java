/*
 * Finds and checks a metadata footer at the end of an encrypted media file, or in tail bytes given
 * for a stream, then picks a parser by the version the footer holds. verifyAndDecrypt stores its
 * outcome in encryptVersion and createParser reads that field afterwards, so on one instance the
 * footer must be read before the parser is chosen. Version 2 gives a MetadataIndexParser over the
 * decoded bytes. Version -1 (MD5 mismatch) and version -2 (above 2) give a FlagIndexParser, and
 * any other version gives null.
 */
package app.encrypt.index;

import app.util.Logger;
import app.util.Md5Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class EncryptIndexReader2 implements IndexReader {
    public static final String TAG = "m";
    /**
     * Holds 1 or 2 when the footer checks out, -1 on MD5 mismatch, -2 for versions above 2, or the
     * raw non-positive value read; it is left unchanged when the footer is rejected before the MD5
     * check.
     */
    public int encryptVersion;

    public EncryptIndexParser createFileParser(RandomAccessFile randomAccessFile) throws Exception {
        // Versions -1 and -2 still give a parser even though the footer bytes passed along are
        // null.
        return createParser(readFooter(randomAccessFile));
    }

    public final byte[] readFooter(RandomAccessFile raf) throws Exception {
        if (raf != null) {
            int footLength = 512; // metadata footer
            int signLength = 12;
            long fileLength = raf.length();
            // The file must exceed 524 bytes. The 512 bytes read are the ones just before the last
            // 12.
            if (fileLength > footLength + signLength) {
                raf.seek(fileLength - footLength - signLength);
                byte[] embedFontBytes = new byte[footLength];
                raf.read(embedFontBytes);

                return verifyAndDecrypt(embedFontBytes, raf);
            }
        }
        return null;
    }

    public EncryptIndexParser createStreamParser(InputStream inputStream, byte[] lastBytes) throws Exception {
        return createParser(readFooterStream(inputStream, lastBytes));
    }

    public final byte[] readFooterStream(InputStream inputStream, byte[] lastBytes) throws Exception {
        // only the given tail bytes are parsed, the stream itself is not read
        return verifyAndDecrypt(lastBytes, null);
    }

    public final EncryptIndexParser createParser(byte[] indexBytes) {
        Logger.debug(TAG, "encryptVersion=" + encryptVersion);
        switch (encryptVersion) {
            case -1:
            case -2:
                return new FlagIndexParser(encryptVersion);
            case 2:
                return new MetadataIndexParser(indexBytes);
            default:
                return null;
        }
    }

    public final byte[] verifyAndDecrypt(byte[] embedFontBytes, RandomAccessFile raf) throws IOException {
        // In the 512-byte block, bytes 496–511 hold the MD5, 492–495 hold the XOR-encoded size,
        // and the metadata ends at 495.
        if (embedFontBytes == null || embedFontBytes.length < 512) {
            return null;
        }
        byte[] md5 = ByteUtils.copyRange(embedFontBytes, 496, 16);
        int md5Info = 492;

        byte[] sizeBytes = ByteUtils.copyRange(embedFontBytes, md5Info, 4);
        XorCodec.xorBytes(sizeBytes, 0, sizeBytes.length);
        int sizeInfo = ByteUtils.readInt(sizeBytes);
        if (sizeInfo < 4) {
            Logger.error(TAG, "invalid size=" + sizeInfo);
            return null;
        }
        int startOffsetSize = 4;
        // The size includes its own 4-byte field. Size 100 gives offset 396, and the 100 bytes
        // copied from there end at 495, taking in the size field.
        int startOffset = md5Info - (sizeInfo - startOffsetSize);
        if (startOffset < 0) {
            Logger.error(TAG, "over size=" + sizeInfo + "--offset=" + startOffset);
            // A footer larger than the block is reread from the file as size plus 16 MD5 bytes,
            // ending 12 bytes before the end, so the metadata then starts at 0. Stream input has
            // no file and fails here.
            if (raf != null) {
                int md5L = 16;
                int signLength = 12;
                long fileLength = raf.length();
                // The first test keeps size + 16 within int before it is used as an array length.
                if (sizeInfo > Integer.MAX_VALUE - md5L || (long) sizeInfo + md5L + signLength > fileLength) {
                    Logger.error(TAG, "invalid size=" + sizeInfo + "--fileLength=" + fileLength);
                    return null;
                }
                int footLength = (sizeInfo + md5L);
                embedFontBytes = new byte[footLength];
                raf.seek(fileLength - footLength - signLength);
                raf.read(embedFontBytes);
                startOffset = 0;
            } else {
                return null;
            }
        }
        byte[] metadataInfo = ByteUtils.copyRange(embedFontBytes, startOffset, sizeInfo);
        // The digest is taken over the still-encoded bytes, before the XOR pass.
        byte[] verifyMd5 = Md5Util.md5(metadataInfo);
        if (!Md5Util.matches(md5, verifyMd5)) {
            Logger.error(TAG, "MD5 verify fail...");
            encryptVersion = -1; // md5 校验错误
            return null;
        } else {
            XorCodec.xorBytes(metadataInfo, 0, metadataInfo.length);
            byte[] versionBytes = new byte[4];
            System.arraycopy(metadataInfo, 0, versionBytes, 0, 4);
            encryptVersion = ByteUtils.readInt(versionBytes);
            // A non-positive version stays in encryptVersion, so a decoded -1 or -2 still leads
            // createParser to a FlagIndexParser.
            if (encryptVersion <= 0) {
                return null;
            } else if (encryptVersion > 2) {
                encryptVersion = -2;
                return null;
            } else {
                return metadataInfo;
            }
        }
    }
}
