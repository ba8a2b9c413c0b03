/*
 * Decodes an index from a byte array given at construction. Its layout starts with a binary
 * version and has 32 skipped bytes before the key:value text. Both parse methods ignore their
 * argument and parse that same array. They wrap anything thrown in an IOException, though
 * parseMetadata already catches its own errors.
 */
package app.encrypt.index;

import com.ixnobex.library.encrypt.EncryptIndex;

import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class MetadataIndexParser extends NumberParser implements EncryptIndexParser {

    public static final String TAG = "k";
    public byte[] data;

    public MetadataIndexParser(byte[] data) {
        this.data = data;
    }

    /**
     * Returns null when the constructor received null data.
     */
    @Override
    public EncryptIndex parseStream(InputStream stream) throws Exception {
        try {
            EncryptIndex index = parseMetadata(data);
            return index;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public EncryptIndex parseFile(RandomAccessFile input) throws Exception {
        try {
            EncryptIndex index = parseMetadata(data);
            return index;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Field order: version, encrypted length, video length (long), audio length, thumbnail length,
     * video and audio durations, width, height, degree. After that come 32 skipped bytes, then
     * text length and text. A read failure is logged and the partial index is returned.
     */
    public final EncryptIndex parseMetadata(byte[] data) {
        if (data == null) {
            return null;
        }
        EncryptIndex index = new EncryptIndex();
        ByteReader reader = new ByteReader(data);
        try {
            index.setEncryptVersion(reader.readInt());
            index.setEncryptVideoLen(reader.readInt());
            index.setVideoLen(reader.readLong());
            index.setAudioLen(reader.readInt());
            index.setThumbnailAddLen(reader.readInt());
            index.setVideoDuration(reader.readInt());
            index.setAudioDuration(reader.readInt());
            index.setVideoWidth(reader.readInt());
            index.setVideoHeight(reader.readInt());
            index.setVideoDegree(reader.readInt());
            // 跳过32个字节
            reader.skip(32);

            int metaLen = reader.readInt();
            if (metaLen > 0) {
                String metadata = reader.readString(metaLen);
                Logger.debug(TAG, "metadata=" + metadata);
                index.setMetaData(metadata);
                String[] subMetas = metadata.split(";");
                for (String subMeta : subMetas) {
                    String[] keyValue = subMeta.split(":");
                    if (keyValue.length != 2) {
                        continue;
                    }
                    // Only "vmt" sets the MIME type here. The long "videoMimeType" key accepted by
                    // LengthPrefixedIndexParser is ignored.
                    if ("vmt".equals(keyValue[0])) {
                        index.setVideoMimeType(keyValue[1]);
                    } else if ("ev".equals(keyValue[0])) {
                        // An "ev" entry overwrites the binary version read first. An unparseable
                        // value sets it to 0.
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
            Logger.error(TAG, "error=" + e.toString());
        }
        return index;
    }
}
