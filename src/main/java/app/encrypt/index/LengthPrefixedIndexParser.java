/*
 * Reads an index block found just before the 12-byte footer tag. It has a file path and a stream
 * path, and both hand the block to parseMetadata. The 4 bytes before the tag hold the block
 * length, and that length counts those 4 bytes too. parseMetadata then decodes fixed numeric
 * fields and an optional key:value text section into an EncryptIndex.
 */
package app.encrypt.index;

import com.ixnobex.library.encrypt.EncryptIndex;

import app.util.Logger;

import java.io.InputStream;
import java.io.RandomAccessFile;

public class LengthPrefixedIndexParser extends NumberParser implements EncryptIndexParser {
    public byte[] data;
    public final String tag = LengthPrefixedIndexParser.class.getSimpleName();

    // for file
    public LengthPrefixedIndexParser() {
    }

    // for stream
    public LengthPrefixedIndexParser(byte[] data) {
        // Holds the 512-byte tail that FooterDetector copied ahead of the tag. parseStream reads
        // only this buffer.
        this.data = data;
    }

    @Override
    public EncryptIndex parseFile(RandomAccessFile input) throws Exception {
        final int MAGIC_SIZE = 12;
        long fileLen = input.length();
        byte[] mLenData = new byte[4];
        // The length sits at fileLen - 16. The caller has already required at least 16 bytes.
        input.seek(fileLen - MAGIC_SIZE - mLenData.length);
        input.read(mLenData);
        int mLen = bytesToInt(mLenData);
        // A negative length, or one larger than the bytes before the tag, yields null instead of a
        // bad seek or allocation.
        if (mLen < 0 || fileLen < (long) mLen + MAGIC_SIZE) {
            return null;
        }
        byte[] data = new byte[mLen];
        // The block ends where the tag starts, so it ends with its own 4 length bytes. Example:
        // fileLen 5000 and mLen 100 read bytes 4888 to 4987.
        input.seek(fileLen - mLen - MAGIC_SIZE);
        input.read(data);

        EncryptIndex index = parseMetadata(data);
        return index;
    }

    /**
     * Fields are read in a fixed order, starting with encrypted length then video length, ending
     * with degree. Any exception stops reading, and the partly filled index is returned after
     * logging, never null for non-null data.
     */
    public final EncryptIndex parseMetadata(byte[] data) {
        if (data == null) {
            return null;
        }
        EncryptIndex index = new EncryptIndex();
        ByteReader reader = new ByteReader(data);
        try {
            index.setEncryptVideoLen(reader.readInt());
            index.setVideoLen(reader.readLong());
            index.setAudioLen(reader.readInt());
            index.setThumbnailAddLen(reader.readInt());
            index.setVideoDuration(reader.readInt());
            index.setAudioDuration(reader.readInt());
            index.setVideoWidth(reader.readInt());
            index.setVideoHeight(reader.readInt());
            index.setVideoDegree(reader.readInt());

            // A zero or negative text length leaves the text fields unset.
            int metaLen = reader.readInt();
            if (metaLen > 0) {
                String metadata = reader.readString(metaLen);
                Logger.debug(tag, "metadata=" + metadata);
                index.setMetaData(metadata);
                // The text is ";"-separated "key:value" entries. Later duplicates overwrite
                // earlier ones, and unknown keys are ignored.
                String[] subMetas = metadata.split(";");
                for (String subMeta : subMetas) {
                    String[] keyValue = subMeta.split(":");
                    // String.split drops trailing empty strings, so "a:" gives one part and is
                    // skipped. "a:b:c" gives three parts and is skipped too.
                    if (keyValue.length != 2) {
                        continue;
                    }
                    if ("videoMimeType".equals(keyValue[0])) {
                        index.setVideoMimeType(keyValue[1]);
                    } else if ("vmt".equals(keyValue[0])) {
                        index.setVideoMimeType(keyValue[1]);
                    } else if ("ev".equals(keyValue[0])) {
                        // An "ev" value is decimal or 0x-prefixed hex. A missing or unparseable
                        // value becomes 0.
                        int versionCode = parseIntOrHex(keyValue[1], 0);
                        index.setEncryptVersion(versionCode);
                    } else if ("av".equals(keyValue[0])) {
                        index.setAppVersion(keyValue[1]);
                    } else if ("ac".equals(keyValue[0])) {
                        index.setAppChannel(keyValue[1]);
                    } else if ("an".equals(keyValue[0])) {
                        index.setAppName(keyValue[1]);
                    } else if ("vs".equals(keyValue[0])) {
                        index.setVideoSource(keyValue[1]);
                    } else if ("vi".equals(keyValue[0])) {
                        index.setVideoId(keyValue[1]);
                    } else if ("et".equals(keyValue[0])) {
                        index.setEncryptTime(keyValue[1]);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(tag, "error=" + e.toString());
        }
        return index;
    }

    @Override
    public EncryptIndex parseStream(InputStream stream) {
        // Requires at least 512 bytes, the size FooterDetector supplies. The stream argument is
        // ignored.
        if (data == null || data.length < 512) {
            return null;
        }

        int offset = data.length - 4;
        int mLen = ByteUtils.readInt(ByteUtils.copyRange(data, offset, 4));
        Logger.debug(tag, "mDataLen=" + mLen);
        if (mLen < 0) {
            Logger.error(tag, "over size=" + mLen + "--offset=" + offset);
            return null;
        }
        // Equals data.length - mLen, so the copied block ends with the length bytes. Example: 512
        // bytes with mLen 100 copies bytes 412 to 511. An mLen above 512 drives offset negative
        // and returns null.
        offset = offset - (mLen - 4);
        if (offset < 0) {
            Logger.error(tag, "over size=" + mLen + "--offset=" + offset);
            return null;
        }

        EncryptIndex index = parseMetadata(ByteUtils.copyRange(data, offset, mLen));
        return index;
    }
}
