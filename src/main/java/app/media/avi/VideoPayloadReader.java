/*
 * Turns each video chunk into one sample for the track output. An H.264 chunk has its first four
 * bytes replaced by a start code and is flagged as a key frame by its NAL unit type. Chunks of the
 * other accepted fourccs are written whole and flagged by inspecting their first VOP header.
 */
package app.media.avi;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.avi.PayloadReader;
import com.google.android.exoplayer2.extractor.avi.PayloadReader.UnsupportedFormatException;
import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Writes H.264 and MPEG-4 video chunks to the track output.
 */
public final class VideoPayloadReader extends PayloadReader {

    /**
     * Holds the 4-byte start code written in front of every H.264 sample.
     */
    public final ParsableByteArray startCodeBuffer;
    /**
     * Holds the stream's handler fourcc, such as H264 or XVID, rather than a MIME type.
     */
    public String mimeType;

    public VideoPayloadReader(TrackOutput output, String mimeType) {
        super(output);
        this.mimeType = mimeType;
        startCodeBuffer = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);
    }

    @Override
    public boolean parseHeader(ParsableByteArray data) {
        return true;
    }

    @Override
    public void parsePayload(ParsableByteArray data, long timeUs) throws UnsupportedFormatException {
        // With no fourcc the chunk is dropped and no sample is written.
        if (mimeType == null) {
            return;
        }
        if (mimeType.equalsIgnoreCase("H264")) {
            // The first four bytes of the chunk are replaced by an Annex B start code.
            startCodeBuffer.setPosition(0);
            output.sampleData(startCodeBuffer, 4);
            data.skipBytes(4);
            // The low five bits of the first byte after the replaced prefix give the NAL unit
            // type.
            int nalType = (data.peekUnsignedByte() & 0x1F);
            int sampleSize = data.bytesLeft();
            output.sampleData(data, sampleSize);
            // IDR slices (5), SPS (7) and PPS (8) are marked as key frames.
            int sampleFlags = nalType == 5 || nalType == 7
                    || nalType == 8
                    ? C.BUFFER_FLAG_KEY_FRAME
                    : 0;
            // The sample size counts the 4 start-code bytes plus the rest of the chunk.
            output.sampleMetadata(timeUs, sampleFlags, sampleSize + 4, 0, null);
        } else {
            if (!isFourCcSupported(mimeType)) {
                throw new UnsupportedFormatException("don't support mimeType-->" + mimeType);
            }
            int bytesLeft = data.bytesLeft();
            // The flag is worked out before sampleData, which moves the data position past the
            // bytes being inspected.
            int sampleFlags = isPredictedVop(data, bytesLeft) ? 0 : C.BUFFER_FLAG_KEY_FRAME;
            output.sampleData(data, bytesLeft);
            output.sampleMetadata(timeUs, sampleFlags, bytesLeft, 0, null);
        }

    }

    // True when the first VOP in the chunk (start code 0x000001B6) is not an I-VOP.
    private static boolean isPredictedVop(ParsableByteArray data, int length) {
        byte[] bytes = data.getData();
        int start = data.getPosition();
        // The loop bound keeps bytes[i + 4] inside the chunk. A chunk with no VOP start code
        // counts as a key frame.
        for (int i = start; i + 4 < start + length; i++) {
            if (bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 1
                    && (bytes[i + 3] & 0xFF) == 0xB6) {
                // Non-zero top two bits mean the coding type is not I, so the sample is not a key
                // frame.
                return (bytes[i + 4] & 0xC0) != 0;
            }
        }
        return false;
    }

    /**
     * Accepts H264 or any fourcc listed in isFourCcSupported, ignoring case; null gives false.
     */
    public static boolean isSupportedMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return isFourCcSupported(mimeType) || "H264".equalsIgnoreCase(mimeType);
    }

    /**
     * Case-insensitive match against the MPEG-4 Part 2 fourccs that this reader writes whole.
     */
    public static boolean isFourCcSupported(String fourcc) {
        return fourcc.equalsIgnoreCase("FMP4") ||
                fourcc.equalsIgnoreCase("DX50") ||
                fourcc.equalsIgnoreCase("XVID") ||
                fourcc.equalsIgnoreCase("DIVX") ||
                fourcc.equalsIgnoreCase("MP4V");
    }

}
