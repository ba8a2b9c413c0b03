/*
 * Parses an AVI file in four stages driven by read: the RIFF and avih header, the stream lists
 * that create a video and an audio track, the movi list with its idx1 index, and then one chunk
 * per call. The index becomes a ChunkIndex seek map and a set of key-frame flags, which seek and
 * readChunk use to restart at a key frame. A running lastTimestampUs clock stamps each sample.
 * Video and audio bodies are read into one shared buffer and handed to the payload readers. When
 * movi or idx1 runs past the input length, the file is marked broken and played without seeking
 * from the start of movi.
 */
package app.media.avi;

import com.google.android.exoplayer2.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.ChunkIndex;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.avi.PayloadReader;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Extracts video and audio samples from an AVI (RIFF) file.
 */
public class AviExtractor implements Extractor, SeekMap {

    public final static String TAG = AviExtractor.class.getSimpleName();
    /**
     * Two-character chunk codes packed as ints, so they can be compared with the big-endian short
     * read from bytes 2-3 of a chunk id such as "00dc".
     */
    public static final int DB_CHUNK_TAG = Util.getIntegerCodeForString("db");
    public static final int DC_CHUNK_TAG = Util.getIntegerCodeForString("dc");
    public static final int WB_CHUNK_TAG = Util.getIntegerCodeForString("wb");
    /**
     * This is the code of the single character '2'. Audio chunks are accepted only when their
     * stream-number byte (the second character of the chunk id) is below it, as in "00wb" or
     * "01wb".
     */
    public static final int MAX_STREAM_ID = Util.getIntegerCodeForString("2");

    public ExtractorOutput extractorOutput;

    /**
     * Starts as the avih frame count and is then cut down to the number of video entries found in
     * idx1. It bounds every index array.
     */
    public int totalFrames;
    /**
     * The frame duration from avih is both the timestamp step between index entries and the clock
     * step per video chunk.
     */
    public long microSecPerFrame;
    public int streamCount;
    public long durationUs;

    /**
     * Set by checkBroken when the movi list or idx1 does not fit in the input. Chunks are then
     * read without an index from the start of movi.
     */
    public boolean isBroken;

    /**
     * Index entry of the key frame chosen by the last seek, or -1 when none was found.
     */
    public int seekKeyframeIndex;
    /**
     * Advanced by one frame per video chunk; audio chunks take its current value as their time.
     */
    public long lastTimestampUs;
    /**
     * Points at the movi fourcc. idx1 offsets are added to it, and the first chunk header lies 4
     * bytes later.
     */
    public long moviStartPosition;
    /**
     * Points at the idx1 tag, where chunk reading stops. It stays 0 when no index was read.
     */
    public long moviEndPosition;

    /**
     * Four-byte buffers for fourcc tags and little-endian ints, each filled from position 0 by
     * readBuffer or peekBuffer.
     */
    public final ParsableByteArray scratch = new ParsableByteArray(4);
    /**
     * Holds one 16-byte idx1 entry, or the start of a LIST header peeked by skipListIfTagMatches.
     */
    public ParsableByteArray listBuffer;
    public final ParsableByteArray headerBuffer = new ParsableByteArray(4);
    public final ParsableByteArray tagBuffer = new ParsableByteArray(4);
    public final ParsableByteArray chunkHeaderBuffer = new ParsableByteArray(4);
    public final ParsableByteArray indexBuffer = new ParsableByteArray(4);
    /**
     * Shared by all payloads. Its contents are overwritten by the next readPayload call.
     */
    public final ParsableByteArray payloadBuffer = new ParsableByteArray(65536);
    public VideoPayloadReader videoReader;
    public AudioPayloadReader audioReader;
    /**
     * Set by seek and cleared by the next readChunk, which then moves to the chosen key frame.
     */
    public boolean pendingSeek;
    /**
     * Parse stage from 1 to 4, as listed in read.
     */
    public int state;
    public AviIndex aviIndex;

    public AviExtractor() {
        state = 1;
        listBuffer = new ParsableByteArray(16);
        aviIndex = new AviIndex();
    }

    /**
     * Peeks three consecutive 4-byte fields, because each peekFully advances the peek position:
     * the RIFF tag, the RIFF size and the form type. Nothing is consumed.
     */
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        peekBuffer(input, scratch, 4);
        String tempTag = readString(scratch.getData());
        if (!"RIFF".equals(tempTag)) {
            Log.i(TAG, "parse RIFF error=" + tempTag);
            return false;
        }

        peekBuffer(input, scratch, 4);
        // The RIFF size excludes its 8-byte tag and size field, so adding 8 gives the whole file
        // length; it is only logged.
        long fileSize = scratch.readLittleEndianInt() + 8;
        Log.i(TAG, "pass fileSize=" + fileSize);

        peekBuffer(input, scratch, 4);
        tempTag = (readString(scratch.getData()));
        if (!tempTag.contains("AVI")) {
            Log.i(TAG, "parse signature error=" + tempTag);
            return false;
        } else {
            Log.i(TAG, "pass signature of AVI--------------------------------------------------");
        }

        return true;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.extractorOutput = output;
    }

    /**
     * Stages 1 and 2 loop on to the next stage within one call. Stage 3 ends with a seek back to
     * the first chunk header, and stage 4 reads a single chunk per call.
     */
    @Override
    public int read(ExtractorInput input, PositionHolder positionHolder)
            throws IOException {
        // States: 1 RIFF header, 2 stream lists, 3 movi list and index, 4 chunk data.
        while (true) {
            if (state > 4) {
                return RESULT_CONTINUE;
            }
            switch (state) {
                case 1:
                    if (!readHeader(input)) {
                        return RESULT_END_OF_INPUT;
                    }
                    break;

                case 2:
                    if (!readStreamInfo(input)) {
                        return RESULT_END_OF_INPUT;
                    }
                    break;

                case 3:
                    if (readMoviAndIndex(input)) {
                        // The chunks are read from the start of the movi list, right after its tag.
                        positionHolder.position = moviStartPosition + 4L;
                        return RESULT_SEEK;
                    }
                    break;

                case 4:
                    return readChunk(input, positionHolder);

                default:
                    throw new IllegalStateException("no such state to read in AviExtractor...");
            }
        }
    }


    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }


    /**
     * Without an index only position 0 is offered. Otherwise the floor entry (clamped to entry 0
     * for earlier times) is returned, paired with the next entry when it lies strictly before the
     * request. For example, entries at 0, 40000 and 80000 with a request for 50000 give the points
     * at 40000 and 80000.
     */
    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        // Despite its name, totalTimeUs holds the frame count; it keeps the second point from
        // running past the last entry.
        int totalTimeUs = totalFrames;
        if (aviIndex == null || aviIndex.timestampsUs == null || aviIndex.offsets == null
                || aviIndex.timestampsUs.length == 0) {
            return new SeekPoints(new SeekPoint(0, 0));
        }

        int nextChunkIndex = getChunkIndex(timeUs);
        SeekPoint seekPoint = new SeekPoint(aviIndex.timestampsUs[nextChunkIndex], aviIndex.offsets[nextChunkIndex]);
        if (seekPoint.timeUs < timeUs && nextChunkIndex != totalTimeUs - 1) {
            nextChunkIndex++;
            SeekPoint nextSeekPoint = new SeekPoint(aviIndex.timestampsUs[nextChunkIndex], aviIndex.offsets[nextChunkIndex]);
            return new SeekPoints(seekPoint, nextSeekPoint);
        } else {
            return new SeekPoints(seekPoint);
        }
    }


    /**
     * Only in stage 4 is the clock moved and a key frame chosen; earlier stages just set the flag.
     * With an index, the clock is snapped to the chosen key frame's timestamp, so the chunks that
     * follow are timed from there.
     */
    @Override
    public void seek(long position, long timeUs) {
        if (state == 4) {
            lastTimestampUs = timeUs;
            if (!isBroken) {
                updateSeekKeyframe(timeUs);
                if (seekKeyframeIndex >= 0) {
                    lastTimestampUs = aviIndex.timestampsUs[seekKeyframeIndex];
                }
            }
        }
        pendingSeek = true;
    }

    @Override
    public void release() {
    }

    /**
     * Reads the main AVI header (hdrl list with its avih chunk).
     */
    public final boolean readHeader(ExtractorInput input) throws IOException {
        // Consumes the RIFF tag, size and form type that sniff only peeked.
        input.skipFully(12);

        readBuffer(input, headerBuffer, 4);
        String tempTag = readString(headerBuffer.getData());
        if (!"LIST".equals(tempTag)) {
            throw new ParserException("Parse header listTag error=" + tempTag);
        }
        // Skips the hdrl list size; the list is walked field by field instead.
        input.skipFully(4);

        readBuffer(input, headerBuffer, 4);
        tempTag = (readString(headerBuffer.getData()));
        if (!"hdrl".equals(tempTag)) {
            throw new ParserException("Parse header hdrl error=" + tempTag);
        }

        readBuffer(input, headerBuffer, 4);
        tempTag = readString(headerBuffer.getData());
        if (!"avih".equals(tempTag)) {
            throw new ParserException("Parse header avih error=" + tempTag);
        }
        // Skips the avih size. The reads below cover its 56 bytes: 4 read, 12 skipped, 4 read, 4
        // skipped, four ints read and 16 skipped.
        input.skipFully(4);

        readBuffer(input, headerBuffer, 4);
        microSecPerFrame = (headerBuffer.readLittleEndianInt());
        Log.i(TAG, "pass microSecPerFrame=" + microSecPerFrame);

        input.skipFully(12);

        readBuffer(input, headerBuffer, 4);
        totalFrames = headerBuffer.readLittleEndianInt();
        Log.i(TAG, "pass totalFrames=" + totalFrames);

        input.skipFully(4);

        readBuffer(input, headerBuffer, 4);
        streamCount = headerBuffer.readLittleEndianInt();
        Log.i(TAG, "pass numOfStream=" + streamCount);

        readBuffer(input, headerBuffer, 4);
        int suggestedBufferSize = headerBuffer.readLittleEndianInt();
        Log.i(TAG, "pass suggestedBufferSize=" + suggestedBufferSize);

        readBuffer(input, headerBuffer, 4);
        int width = headerBuffer.readLittleEndianInt();
        readBuffer(input, headerBuffer, 4);
        int height = headerBuffer.readLittleEndianInt();
        Log.i(TAG, "pass width=" + width + "--height=" + height);
        input.skipFully(16);

        Log.i(TAG, "pass HeaderInfo--------------------------------------------------------");

        state = 2;
        return true;
    }

    /**
     * Attempts to read a (strl) header of stream.
     */
    public final boolean readStreamInfo(ExtractorInput input) throws IOException {
        // Two stream lists at most are parsed in full. The third and fourth lists are skipped
        // whole, but only after the loose chunks that follow the parsed lists.
        if (streamCount <= 0) {
            throw new ParserException("No any available stream=" + streamCount);
        }

        readStream(input);
        if (streamCount >= 2) {
            readStream(input);
        }

        String tempTag;
        peekBuffer(input, tagBuffer, 4);
        tempTag = readString(tagBuffer.getData());
        // Each loose chunk is skipped as its tag, its little-endian size and then its body padded
        // to an even length. For example, a 13-byte strn body takes 14 bytes.
        while (tempTag.equalsIgnoreCase("JUNK")
                || tempTag.equalsIgnoreCase("vprp")
                || tempTag.equalsIgnoreCase("strd")
                || tempTag.equalsIgnoreCase("strn")) {
            Log.i(TAG, "skip-->" + tempTag);
            input.skipFully(4);
            readBuffer(input, tagBuffer, 4);
            int listSize = tagBuffer.readLittleEndianInt();
            if (listSize % 2 == 1) {
                listSize++;
            }
            input.skipFully(listSize);
            peekBuffer(input, tagBuffer, 4);
            tempTag = readString(tagBuffer.getData());
        }

        if (streamCount == 3) {
            skipOtherStreamList(input);
        }

        if (streamCount == 4) {
            skipOtherStreamList(input);
            skipOtherStreamList(input);
        }

        // An odml list, then an INFO list, is skipped only when the next peeked LIST carries that
        // type.
        skipListIfTagMatches(input, "odml");
        skipListIfTagMatches(input, "INFO");
        // readStream has registered every track by now, so endTracks is signalled before the index
        // is read.
        extractorOutput.endTracks();
        Log.i(TAG, "pass streamInfo--------------------------------------------------------");
        state = 3;
        return true;
    }


    /**
     * Finds the movi list and checks that it and idx1 fit in the input. It then turns idx1 into
     * per-video-chunk offsets, sizes, timestamps and key-frame flags, which become the seek map.
     * Every return leaves the extractor in stage 4.
     */
    public final boolean readMoviAndIndex(ExtractorInput input) throws IOException {
        String tempTag;
        readBuffer(input, chunkHeaderBuffer, 4);
        tempTag = readString(chunkHeaderBuffer.getData());
        // Scans forward in 4-byte steps, so a LIST tag is found only when it starts a multiple of
        // 4 bytes from here.
        while (!"LIST".equals(tempTag)) {
            readBuffer(input, chunkHeaderBuffer, 4);
            tempTag = readString(chunkHeaderBuffer.getData());
        }
        readBuffer(input, chunkHeaderBuffer, 4);
        int moviLen = chunkHeaderBuffer.readLittleEndianInt();
        moviStartPosition = input.getPosition();
        readBuffer(input, chunkHeaderBuffer, 4);
        tempTag = readString(chunkHeaderBuffer.getData());
        if (!"movi".equals(tempTag)) {
            throw new ParserException("Parse movie movieTag error=" + tempTag);
        }

        // A file shorter than the declared movi list cannot carry an index.
        if (checkBroken(input.getLength(), moviStartPosition + moviLen, "movie")) {
            return true;
        } else {
            // moviLen includes the 4-byte movi tag already read, so this lands on the idx1 tag.
            input.skipFully(moviLen - 4);
            moviEndPosition = input.getPosition();
            readBuffer(input, indexBuffer, 4);
            tempTag = readString(indexBuffer.getData());
            if (!"idx1".equals(tempTag)) {
                throw new ParserException("Parse index indexLIST error=" + tempTag);
            }
        }
        readBuffer(input, indexBuffer, 4);
        int indexLen = indexBuffer.readLittleEndianInt();

        // The idx1 body must fit in the input as well, or the file is treated as broken.
        if (checkBroken(input.getLength(), input.getPosition() + indexLen, "index")) {
            return true;
        }
        long frameDurationUs = microSecPerFrame;
        long bytesHasRead = 0;
        int chunkIndex = 0;

        // The index cannot describe more video chunks than it has entries.
        totalFrames = Math.max(0, Math.min(totalFrames, Math.max(0, indexLen) / 16));

        // Sized by the clamped count. For example, 1000 avih frames with an 8000-byte idx1 (500
        // entries) give 500 slots.
        aviIndex.offsets = new long[totalFrames];
        aviIndex.sizes = new int[totalFrames];
        aviIndex.timestampsUs = new long[totalFrames];
        long[] durationsUs = new long[totalFrames];
        aviIndex.flags = new int[totalFrames];

        // Each idx1 entry is 16 bytes: chunk id, flags, offset, size.
        while (bytesHasRead < indexLen) {
            readBuffer(input, listBuffer, 16);
            // Bytes 2-3 of the chunk id are read big-endian to match the two-letter codes, and
            // only the low byte of the little-endian flags is kept.
            listBuffer.skipBytes(2);
            short chunkId = listBuffer.readShort();
            int chunkFlag = listBuffer.readUnsignedByte();
            listBuffer.skipBytes(3);
            int chunkOffset = listBuffer.readLittleEndianInt();
            int chunkLen = listBuffer.readLittleEndianInt();
            // Only video entries fill slots. Audio and other entries are read and dropped, and
            // video entries beyond totalFrames are ignored.
            if ((chunkId == DB_CHUNK_TAG || chunkId == DC_CHUNK_TAG) && chunkIndex < totalFrames) {
                aviIndex.sizes[chunkIndex] = chunkLen;
                // Offsets become absolute by adding the movi fourcc position.
                aviIndex.offsets[chunkIndex] = (moviStartPosition + chunkOffset);
                // Timestamps assume one frame per video entry. For example, entry 2 at 40000 µs
                // per frame starts at 80000.
                aviIndex.timestampsUs[chunkIndex] = (chunkIndex * frameDurationUs);
                durationsUs[chunkIndex] = (frameDurationUs);
                // Bit 0x10 of the low flag byte marks a key frame. It is stored as 1, the bit the
                // key-frame searches test.
                aviIndex.flags[chunkIndex] = (chunkFlag & 0x10) > 0 ? 1 : 0;
                chunkIndex++;
            }
            // Every entry is counted, skipped ones included, so whole 16-byte entries are read
            // until at least indexLen bytes are behind.
            bytesHasRead += 16;
        }
        // Trims the arrays when idx1 held fewer video entries than expected, so the seek map and
        // searches see only filled slots.
        if (chunkIndex < totalFrames) {
            totalFrames = chunkIndex;
            aviIndex.offsets = Arrays.copyOf(aviIndex.offsets, chunkIndex);
            aviIndex.sizes = Arrays.copyOf(aviIndex.sizes, chunkIndex);
            aviIndex.timestampsUs = Arrays.copyOf(aviIndex.timestampsUs, chunkIndex);
            durationsUs = Arrays.copyOf(durationsUs, chunkIndex);
            aviIndex.flags = Arrays.copyOf(aviIndex.flags, chunkIndex);
        }
        if (extractorOutput != null) {
            extractorOutput.seekMap(new ChunkIndex(aviIndex.sizes, aviIndex.offsets, durationsUs, aviIndex.timestampsUs));
        }
        Log.i(TAG, "bytesHasRead=" + bytesHasRead + "--indexLen=" + indexLen);
        Log.i(TAG, "pass indexInfo---------------------------------------------------------");
        state = 4;
        return true;
    }


    /**
     * Only vids and auds streams have their strh and strf fields parsed.
     */
    public final void readStream(ExtractorInput input) throws IOException {
        StreamHeader streamHeader = readStreamHeader(input);
        if ("vids".equalsIgnoreCase(streamHeader.getType())) {
            // The strh size is passed as the header length and the LIST size as the format length;
            // both drive the skips in the readers.
            readVideoStreamHeader(input, streamHeader.getRate(), streamHeader.getListLen());
        } else if ("auds".equalsIgnoreCase(streamHeader.getType())) {
            readAudioStreamHeader(input, streamHeader.getRate(), streamHeader.getListLen());
        }
    }

    /**
     * Checks the LIST, strl and strh tags, then returns the LIST size, the strh size and the
     * stream type. The input is left just after the type fourcc.
     */
    public final StreamHeader readStreamHeader(ExtractorInput input) throws IOException {
        StreamHeader streamHeader = new StreamHeader();
        readBuffer(input, tagBuffer, 4);
        String tempTag = readString(tagBuffer.getData());
        if (!"LIST".equals(tempTag)) {
            throw new ParserException("Parse stream videoLISTTag error=" + tempTag);
        }

        readBuffer(input, tagBuffer, 4);
        streamHeader.setListLen(tagBuffer.readLittleEndianInt());

        readBuffer(input, tagBuffer, 4);
        tempTag = readString(tagBuffer.getData());
        if (!"strl".equals(tempTag)) {
            throw new ParserException("Parse stream strl error=" + tempTag);
        }

        readBuffer(input, tagBuffer, 4);
        tempTag = readString(tagBuffer.getData());
        if (!"strh".equals(tempTag)) {
            throw new ParserException("Parse stream strh error=" + tempTag);
        }

        readBuffer(input, tagBuffer, 4);
        int streamHdrLen = tagBuffer.readLittleEndianInt();
        // The strh size is stored in the field named rate.
        streamHeader.setRate(streamHdrLen);

        readBuffer(input, tagBuffer, 4);
        tempTag = readString(tagBuffer.getData());
        streamHeader.setType(tempTag);
        return streamHeader;
    }

    /**
     * Reads the handler fourcc, scale, rate and length from strh, and width and height from strf.
     * It then registers track 0 with a video format and creates the video reader.
     */
    public final void readVideoStreamHeader(ExtractorInput input, int vHeaderLen, int vStreamFormatLen) throws IOException {
        readBuffer(input, tagBuffer, 4);
        String cvid = readString(tagBuffer.getData());
        Log.i(TAG, "pass cvid=" + cvid);

        input.skipFully(12);
        readBuffer(input, tagBuffer, 4);
        int scale = tagBuffer.readLittleEndianInt();
        readBuffer(input, tagBuffer, 4);
        int rate = tagBuffer.readLittleEndianInt();
        Log.i(TAG, "pass scale=" + scale + "--rate=" + rate);

        input.skipFully(4);

        readBuffer(input, tagBuffer, 4);
        int streamLen = tagBuffer.readLittleEndianInt();
        Log.i(TAG, "pass streamLen=" + streamLen);

        // 36 strh bytes are consumed by now (type 4, handler 4, skipped 12, scale 4, rate 4,
        // skipped 4, length 4), so the rest of strh is skipped.
        input.skipFully(vHeaderLen - 36);

        readBuffer(input, tagBuffer, 4);
        String tempTag = readString(tagBuffer.getData());
        if (!"strf".equals(tempTag)) {
            throw new ParserException("Parse stream strf error=" + tempTag);
        }

        input.skipFully(4);

        readBuffer(input, tagBuffer, 4);
        int biSize = tagBuffer.readLittleEndianInt();
        Log.i(TAG, "biSize=" + biSize);
        readBuffer(input, tagBuffer, 4);
        int biWidth = tagBuffer.readLittleEndianInt();
        readBuffer(input, tagBuffer, 4);
        int biHeight = tagBuffer.readLittleEndianInt();

        Log.i(TAG, "pass biWidth=" + biWidth + "--biHeight=" + biHeight);
        // The list size counts from the strl tag. With a 56-byte strh, 4 + 8 + 56 + 8 + 12 = 88
        // list bytes are behind, and the rest is skipped.
        input.skipFully(vStreamFormatLen - 88);

        if (!VideoPayloadReader.isSupportedMimeType(cvid)) {
            throw new PayloadReader.UnsupportedFormatException("don't support mimeType-->" + cvid);
        }
        // Only fourccs accepted by VideoPayloadReader get here; H264 maps to video/avc and every
        // other accepted one to video/mp4v-es.
        String mimeType = cvid.equalsIgnoreCase("H264") ? "video/avc" : "video/mp4v-es";
        Log.i(TAG, "mimeType=" + mimeType);
        TrackOutput trackOutput = extractorOutput.track(0, C.TRACK_TYPE_VIDEO);
        trackOutput.format(
                Format.createVideoSampleFormat(
                        null,
                        mimeType,
                        null,
                        Format.NO_VALUE,
                        Format.NO_VALUE,
                        biWidth,
                        biHeight,
                        rate,
                        null,
                        Format.NO_VALUE,
                        1f,
                        null));
        videoReader = new VideoPayloadReader(trackOutput, cvid);
        // Casting to long before multiplying keeps the product from overflowing int. For example,
        // 750 frames at scale 1 and rate 25 give 30,000,000 µs.
        durationUs = (long) streamLen * scale * 1000000 / rate;
    }

    /**
     * Reads strh like the video path, then takes the channel count and sample rate from strf.
     * Track 1 is registered as audio/mpeg only when both values are positive.
     */
    public final void readAudioStreamHeader(ExtractorInput input, int aHeaderLen, int aStreamFormatLen) throws IOException {
        readBuffer(input, tagBuffer, 4);
        // The audio handler field is logged as hex rather than as text.
        String audioCvid = bytesToHex(tagBuffer.getData());
        Log.i(TAG, "pass audioCvid=" + audioCvid);

        input.skipFully(12);
        readBuffer(input, tagBuffer, 4);
        int audioScale = tagBuffer.readLittleEndianInt();
        readBuffer(input, tagBuffer, 4);
        int audioRate = tagBuffer.readLittleEndianInt();
        Log.i(TAG, "pass audioScale=" + audioScale + "--audioRate=" + audioRate);

        input.skipFully(8);
        // With the 8 bytes above, 36 strh bytes are consumed, the same count as on the video side.
        input.skipFully(aHeaderLen - 36);

        readBuffer(input, tagBuffer, 4);
        String tempTag = readString(tagBuffer.getData());
        if (!"strf".equals(tempTag)) {
            throw new ParserException("Parse stream audioStrf error=" + tempTag);
        }

        // Skips the strf size and the 2-byte format tag.
        input.skipFully(2 + 4);
        readBuffer(input, tagBuffer, 2);
        short channelCount = tagBuffer.readLittleEndianShort();
        Log.i(TAG, "pass channelCount=" + channelCount);

        readBuffer(input, tagBuffer, 4);
        int sampleRate = tagBuffer.readLittleEndianInt();
        Log.i(TAG, "pass sampleRate=" + sampleRate);

        input.skipFully(8);
        // With a 56-byte strh, 4 + 8 + 56 + 8 + 20 = 92 list bytes are consumed. The 20 strf bytes
        // are size 4, format 2, channels 2, rate 4 and 8 skipped.
        input.skipFully(aStreamFormatLen - 92);

        // With a zero count or rate no audio track exists and audioReader stays null, so readChunk
        // skips audio chunks.
        if (channelCount > 0 && sampleRate > 0) {
            TrackOutput trackOutput = extractorOutput.track(1, C.TRACK_TYPE_AUDIO);
            trackOutput.format(
                    Format.createAudioSampleFormat(
                            null,
                            "audio/mpeg",
                            null,
                            Format.NO_VALUE,
                            Format.NO_VALUE,
                            channelCount,
                            sampleRate,
                            null,
                            null,
                            0,
                            null));
            audioReader = new AudioPayloadReader(trackOutput);
        }
    }

    /**
     * Resolves any pending seek first, then reads one chunk header and routes the body. Video
     * chunks go to the video reader and audio chunks of streams below '2' go to the audio reader;
     * everything else is skipped.
     */
    public final int readChunk(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        // Stops at the idx1 tag. While moviEndPosition is 0 this check never fires.
        if (moviEndPosition > 0L && input.getPosition() >= moviEndPosition) {
            return RESULT_END_OF_INPUT;
        }
        if (pendingSeek) {
            pendingSeek = false;
            int keyframeIndex = seekKeyframeIndex;
            // Out-of-range values, -1 included, return RESULT_SEEK without choosing a new
            // position.
            if (keyframeIndex < 0 || keyframeIndex >= totalFrames) {
                return RESULT_SEEK;
            }
            long seekPosition;
            if (!isBroken && aviIndex.offsets != null) {
                seekPosition = aviIndex.offsets[keyframeIndex];
            } else {
                // Without an index, restart right after the movi tag.
                seekPosition = moviStartPosition + 4L;
            }
            long bytesToSkip = seekPosition - input.getPosition();
            // Targets behind the current position, or at least 262144 bytes (256 KiB) ahead, go
            // through a real seek; shorter gaps are skipped in place. pendingSeek is already
            // false, so after that seek reading resumes at the target.
            if (bytesToSkip < 0L || bytesToSkip >= 262144L) {
                positionHolder.position = seekPosition;
                return RESULT_SEEK;
            }
            input.skipFully((int) bytesToSkip);
        }

        readBuffer(input, chunkHeaderBuffer, 4);
        // A chunk id such as "01wb" yields the stream-number byte '1' and the type code for "wb".
        chunkHeaderBuffer.skipBytes(1);
        int streamNumber = chunkHeaderBuffer.readUnsignedByte();
        short ckType = chunkHeaderBuffer.readShort();
        readBuffer(input, chunkHeaderBuffer, 4);
        int chunkSize = chunkHeaderBuffer.readLittleEndianInt();
        // A zero or negative size consumes only the 8-byte header.
        if (chunkSize <= 0) {
            Log.i(TAG, "chunkType=" + ckType + "--chunkSize=" + chunkSize);
            return RESULT_CONTINUE;
        }

        if ((ckType == DB_CHUNK_TAG || ckType == DC_CHUNK_TAG)) {
            // The clock is advanced before the chunk is passed on. With 40000 µs frames, the first
            // video chunk read from the start is stamped 40000.
            lastTimestampUs += microSecPerFrame;
            videoReader.consume(readPayload(input, chunkSize), lastTimestampUs);
        } else if (ckType == WB_CHUNK_TAG && streamNumber < MAX_STREAM_ID) {
            if (audioReader != null) {
                audioReader.consume(readPayload(input, chunkSize), lastTimestampUs);
            } else {
                input.skipFully(chunkSize);
            }
        } else {
            input.skipFully(chunkSize);
        }
        // Chunks are padded to an even size.
        if (chunkSize % 2 == 1) {
            input.skipFully(1);
        }
        return RESULT_CONTINUE;
    }

    /**
     * Prefers the last key frame at or before the time and falls back to the first one after it.
     * The result is -1 when neither exists.
     */
    public final void updateSeekKeyframe(long seekTimeUs) {
        int index = findPrecedingKeyframe(seekTimeUs);
        if (index == -1) {
            index = findFollowingKeyframe(seekTimeUs);
        }
        seekKeyframeIndex = index;
    }

    /**
     * binarySearchFloor returns -1 for times before the first entry, so the loop does not run.
     * Otherwise the loop walks back to the nearest flagged entry.
     */
    public final int findPrecedingKeyframe(long timeUs) {
        if (aviIndex == null || aviIndex.timestampsUs == null || aviIndex.flags == null) {
            return -1;
        } else {
            int index = Util.binarySearchFloor(aviIndex.timestampsUs, timeUs, true, false);
            for (int i = index; i >= 0; i--) {
                if ((aviIndex.flags[i] & 1) != 0) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * binarySearchCeil returns the array length for times past the last entry, so the loop does
     * not run. Otherwise the loop walks forward to the nearest flagged entry.
     */
    public final int findFollowingKeyframe(long timeUs) {
        if (aviIndex == null || aviIndex.timestampsUs == null || aviIndex.flags == null) {
            return -1;
        } else {
            int index = Util.binarySearchCeil(aviIndex.timestampsUs, timeUs, true, false);
            for (int i = index; i < aviIndex.timestampsUs.length; i++) {
                if ((aviIndex.flags[i] & 1) != 0) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Clamped to entry 0 for earlier times, so callers must make sure the index is not empty.
     */
    public final int getChunkIndex(long seekTimeUs) {
        return Util.binarySearchFloor(aviIndex.timestampsUs, seekTimeUs, true, true);
    }

    /**
     * With the 4-byte buffers the result is the whole fourcc. A null or empty array gives null.
     */
    public final String readString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * Used with the 16-byte listBuffer, where only a 4-byte slice holds a tag.
     */
    public final String readStringRange(byte[] bytes, int start, int len) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return new String(bytes, start, len, Charset.forName("UTF-8"));
    }


    /**
     * Returns payloadBuffer holding exactly payloadSize bytes from position 0. When the size
     * exceeds the current limit, a new array of at least 1.2 times that limit is installed; for
     * example, 70000 bytes against 65536 gives 78643. Callers must finish with the buffer before
     * the next call.
     */
    public final ParsableByteArray readPayload(ExtractorInput input, int payloadSize)
            throws IOException {
        if (payloadSize > payloadBuffer.limit()) {
            payloadBuffer.reset(new byte[Math.max((int) (payloadBuffer.limit() * 1.2), payloadSize)], 0);
        } else {
            payloadBuffer.setPosition(0);
        }
        payloadBuffer.setLimit(payloadSize);
        input.readFully(payloadBuffer.getData(), 0, payloadSize);
        return payloadBuffer;
    }

    /**
     * Fills the start of the buffer and resets its position so reads begin at byte 0. The peek
     * position advances, so repeated calls see consecutive bytes.
     */
    public final void peekBuffer(ExtractorInput input, ParsableByteArray buffer, int request) throws IOException {
        if (input == null || buffer == null) {
            return;
        }
        input.peekFully(buffer.getData(), 0, request);
        buffer.setPosition(0);
    }

    /**
     * Works like peekBuffer but consumes the bytes.
     */
    public final void readBuffer(ExtractorInput input, ParsableByteArray buffer, int request) throws IOException {
        if (input == null || buffer == null) {
            return;
        }
        input.readFully(buffer.getData(), 0, request);
        buffer.setPosition(0);
    }

    /**
     * Peeks from the read position at LIST, its size and its type in bytes 8-11. A match skips the
     * size, padded to even, plus 8 bytes for tag and size; for example, size 25 skips 34 bytes.
     * Any other header leaves the input where it was.
     */
    public final void skipListIfTagMatches(ExtractorInput input, String fourCCType) throws IOException {
        input.resetPeekPosition();
        peekBuffer(input, listBuffer, 16);
        String tempTag = readStringRange(listBuffer.getData(), 0, 4);
        if ("LIST".equals(tempTag)) {
            listBuffer.skipBytes(4);
            int listBufferLen = listBuffer.readLittleEndianInt();
            String listType = readStringRange(listBuffer.getData(), 8, 4);
            Log.i(TAG, "tempTag=" + listType);
            if (fourCCType.equalsIgnoreCase(listType)) {
                if (listBufferLen % 2 == 1) {
                    listBufferLen++;
                }
                int skipBytes = listBufferLen + 8;
                input.skipFully(skipBytes);
            }
        }
    }

    /**
     * Skips one whole LIST by its declared size, with no padding byte added.
     */
    public final void skipOtherStreamList(ExtractorInput input) throws IOException {
        readBuffer(input, tagBuffer, 4);
        String tempTag = readString(tagBuffer.getData());
        if (!"LIST".equals(tempTag)) {
            throw new ParserException("Parse other stream LIST error=" + tempTag);
        } else {
            readBuffer(input, tagBuffer, 4);
            int jumpLen = tagBuffer.readLittleEndianInt();
            input.skipFully(jumpLen);
        }
    }


    /**
     * Compares the input length with the end of a declared region; an unknown length
     * (C.LENGTH_UNSET, -1) also counts as broken. A broken file gets an unseekable map with the
     * header duration and moves straight to chunk reading.
     */
    public final boolean checkBroken(long peekPosition, long nextPos, String header) {
        if (peekPosition < nextPos) {
            Log.i(TAG, "is broken " + header);
            extractorOutput.seekMap(new Unseekable(durationUs));
            isBroken = true;
            state = 4;
            return true;
        }
        return false;
    }

    /**
     * Renders each byte as two lowercase hex digits, padding values below 0x10 with a leading
     * zero; for example, 0x0A becomes "0a". Null or empty input throws.
     */
    public final String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length < 1) {
            throw new IllegalArgumentException("this byteArray must not be null or empty");
        }
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            int hexChar = aByte & 0xFF;
            if (hexChar < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(hexChar));
        }
        return sb.toString().toLowerCase();
    }
}
