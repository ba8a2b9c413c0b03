/*
 * Builds a minimal AVI in memory and drives AviExtractor the way ExoPlayer's loader does. It
 * sniffs at position 0, calls read until the result stops being RESULT_CONTINUE, and on
 * RESULT_SEEK reopens a ByteArrayDataSource at the position the PositionHolder names. Output and
 * Track are recording fakes of ExtractorOutput and TrackOutput that keep the tracks, formats,
 * sample bytes, times, flags and sizes. The tests compare those records with the header fields and
 * the two frames. Further tests seek through the reported SeekMap and feed sniff a WAVE header.
 */
package app.media.avi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.ParsableByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts a small AVI (one MPEG-4 video stream, two frames, idx1 index) the way the player's loader drives an
 * extractor: sniff, read, and reopen at the position a RESULT_SEEK asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AviExtractorTest {

    /**
     * FRAME1's odd length makes chunk append a pad byte, so the extracted bytes equal FRAME1
     * followed by FRAME2 only if that pad is skipped.
     */
    static final byte[] FRAME1 = {1, 2, 3, 4, 5};
    static final byte[] FRAME2 = {6, 7, 8, 9};

    @Test
    public void extractsTheVideoTrackAndItsFramesThroughTheIndex() throws Exception {
        byte[] avi = buildAvi();
        AviExtractor extractor = new AviExtractor();
        Output output = new Output();
        extractor.init(output);

        // The file offset to open at. It starts at 0 and changes only when read returns
        // RESULT_SEEK.
        long position = 0;
        PositionHolder holder = new PositionHolder();
        int result = Extractor.RESULT_CONTINUE;
        int reopens = 0;
        while (result != Extractor.RESULT_END_OF_INPUT) {
            ByteArrayDataSource source = new ByteArrayDataSource(avi);
            // Opening at position gives the bytes from there to the end. Passing position as the
            // input's start keeps the input's reported positions equal to file offsets.
            long length = source.open(new DataSpec(Uri.EMPTY, position, C.LENGTH_UNSET));
            ExtractorInput input = new DefaultExtractorInput(source, position, position + length);
            // Only the first open is sniffed. resetPeekPosition then rewinds the peeks, so read
            // begins at byte 0.
            if (position == 0) {
                assertTrue(extractor.sniff(input));
                input.resetPeekPosition();
            }
            do {
                result = extractor.read(input, holder);
            } while (result == Extractor.RESULT_CONTINUE);
            if (result == Extractor.RESULT_SEEK) {
                position = holder.position;
                // Caps the reopens, so an extractor that keeps asking for seeks fails the test
                // instead of looping forever.
                assertTrue("too many reopens", ++reopens < 5);
            }
            source.close();
        }

        Track video = output.tracks.get(0);
        assertEquals(C.TRACK_TYPE_VIDEO, video.type);
        assertEquals("video/mp4v-es", video.format.sampleMimeType);
        // The 64 by 48 size is written both in avih and in the stream's BITMAPINFOHEADER.
        assertEquals(64, video.format.width);
        assertEquals(48, video.format.height);
        assertEquals(1, output.tracks.size());
        assertTrue(output.ended);

        assertEquals(2, video.sizes.size());
        assertArrayEquals(concat(FRAME1, FRAME2), video.data.toByteArray());
        assertEquals(FRAME1.length, (int) video.sizes.get(0));
        assertEquals(FRAME2.length, (int) video.sizes.get(1));
        assertTrue(video.times.get(0) < video.times.get(1));
        // The first idx1 entry carries flag 0x10, the AVI keyframe flag; the second entry carries
        // 0.
        assertEquals(C.BUFFER_FLAG_KEY_FRAME, (int) video.flags.get(0));

        // two frames at 25 per second last 80 ms
        assertTrue(output.seekMap.isSeekable());
        // strh gives rate 25 over scale 1, which is 40,000 µs a frame, and a length of 2 frames: 2
        // × 40,000 = 80,000 µs.
        assertEquals(80_000L, extractor.getDurationUs());
    }

    @Test
    public void aSeekBetweenFramesStampsTheKeyframeItRestartsAtWithItsOwnTime() throws Exception {
        byte[] avi = buildAvi();
        AviExtractor extractor = new AviExtractor();
        Output output = new Output();
        extractor.init(output);
        readToEnd(extractor, avi, 0);
        Track video = output.tracks.get(0);
        long keyframeTime = video.times.get(0);

        // 60 ms lies after the second frame's start; the second frame is no keyframe, so reading
        // restarts at the first one
        long position = output.seekMap.getSeekPoints(60_000).first.position;
        // The second frame starts at 40,000 µs, so 60,000 falls inside it. Without the keyframe
        // flag, the seek point is the first frame's offset, while the time passed is still 60,000.
        extractor.seek(position, 60_000);
        int before = video.times.size();
        readToEnd(extractor, avi, position);
        // The first sample after the seek must carry the keyframe's own time, not the 60,000 µs
        // that was asked for.
        assertEquals(keyframeTime, (long) video.times.get(before));
    }

    /**
     * Reads until end of input and reopens after every pass at whatever position the holder holds.
     * It allows at most five opens and does no sniffing.
     */
    static void readToEnd(Extractor extractor, byte[] avi, long position) throws IOException {
        PositionHolder holder = new PositionHolder();
        int result = Extractor.RESULT_CONTINUE;
        for (int reopens = 0; result != Extractor.RESULT_END_OF_INPUT; reopens++) {
            assertTrue("too many reopens", reopens < 5);
            ByteArrayDataSource source = new ByteArrayDataSource(avi);
            long length = source.open(new DataSpec(Uri.EMPTY, position, C.LENGTH_UNSET));
            ExtractorInput input = new DefaultExtractorInput(source, position, position + length);
            do {
                result = extractor.read(input, holder);
            } while (result == Extractor.RESULT_CONTINUE);
            position = holder.position;
            source.close();
        }
    }

    @Test
    public void sniffRejectsAFileThatIsNotRiffAvi() throws Exception {
        // The RIFF tag is right but the form type is WAVE, so sniff has to check the form type
        // too.
        byte[] wav = ascii("RIFF\0\0\0\0WAVEfmt ");
        ByteArrayDataSource source = new ByteArrayDataSource(wav);
        long length = source.open(new DataSpec(Uri.EMPTY, 0, C.LENGTH_UNSET));
        assertFalse(new AviExtractor().sniff(new DefaultExtractorInput(source, 0, length)));
    }

    // --- a minimal AVI: RIFF/hdrl(avih, strl(strh, strf))/movi(00dc x2)/idx1 ---

    static byte[] buildAvi() throws IOException {
        ByteArrayOutputStream avih = new ByteArrayOutputStream();
        // Fields in order: 40,000 µs per frame, 2 total frames, 1 stream, width 64, height 48,
        // with zeros for the rest.
        le(avih, 40_000, 0, 0, 0, 2, 0, 1, 0, 64, 48, 0, 0, 0, 0); // 56 bytes
        ByteArrayOutputStream strh = new ByteArrayOutputStream();
        strh.write(ascii("vidsXVID"));
        // After the vids/XVID fourccs: scale 1, rate 25 (25 frames a second), and a length of 2
        // frames.
        le(strh, 0, 0, 0, 1, 25, 0, 2, 0, 0, 0, 0, 0); // 56 bytes with the two fourccs
        ByteArrayOutputStream strf = new ByteArrayOutputStream();
        le(strf, 40, 64, 48, 0, 0, 0, 0, 0, 0, 0); // BITMAPINFOHEADER, 40 bytes
        // strh and strf nest in strl, and avih and strl nest in hdrl, matching the RIFF/hdrl
        // layout shown above.
        byte[] strl = list("strl", concat(chunk("strh", strh.toByteArray()), chunk("strf", strf.toByteArray())));
        byte[] hdrl = list("hdrl", concat(chunk("avih", avih.toByteArray()), strl));

        byte[] c1 = chunk("00dc", FRAME1);
        byte[] c2 = chunk("00dc", FRAME2);
        byte[] movi = list("movi", concat(c1, c2));
        ByteArrayOutputStream idx = new ByteArrayOutputStream();
        idx.write(ascii("00dc"));
        // Flag 0x10 marks a keyframe. Offset 4 counts from the movi list's type fourcc, where the
        // first chunk begins.
        le(idx, 0x10, 4, FRAME1.length);
        idx.write(ascii("00dc"));
        // c1 is 8 header bytes plus 6 padded data bytes, 14 in all, so the second chunk sits at
        // offset 4 + 14 = 18. Its flags are 0.
        le(idx, 0, 4 + c1.length, FRAME2.length);
        byte[] body = concat(ascii("AVI "), concat(hdrl, concat(movi, chunk("idx1", idx.toByteArray()))));
        // The RIFF size counts everything after the size field, including the "AVI " form type.
        return concat(ascii("RIFF"), concat(le(body.length), body));
    }

    static byte[] chunk(String id, byte[] data) {
        // The size field keeps the unpadded length. FRAME1 gives a size of 5 with 6 data bytes, 14
        // bytes in all.
        byte[] padded = data.length % 2 == 1 ? concat(data, new byte[1]) : data;
        return concat(ascii(id), concat(le(data.length), padded));
    }

    static byte[] list(String type, byte[] content) {
        // A LIST size counts its 4-byte type fourcc plus the content.
        return concat(ascii("LIST"), concat(le(content.length + 4), concat(ascii(type), content)));
    }

    static void le(ByteArrayOutputStream out, int... values) throws IOException {
        for (int v : values) {
            out.write(le(v));
        }
    }

    static byte[] le(int v) {
        // RIFF integers are little-endian: 5 becomes the bytes 05 00 00 00.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static final class Output implements ExtractorOutput {
        final List<Track> tracks = new ArrayList<>();
        boolean ended;
        SeekMap seekMap;

        @Override
        public TrackOutput track(int id, int type) {
            // Each track call adds a new Track, so the single-track assertion catches an extractor
            // that opens more than one.
            Track t = new Track(type);
            tracks.add(t);
            return t;
        }

        @Override
        public void endTracks() {
            ended = true;
        }

        @Override
        public void seekMap(SeekMap seekMap) {
            this.seekMap = seekMap;
        }
    }

    static final class Track implements TrackOutput {
        final int type;
        Format format;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final List<Long> times = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();
        final List<Integer> sizes = new ArrayList<>();

        Track(int type) {
            this.type = type;
        }

        @Override
        public void format(Format format) {
            this.format = format;
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart)
                throws IOException {
            byte[] b = new byte[length];
            // read may return fewer bytes than asked, or a negative end-of-input result. Only a
            // positive count is stored, and n goes back to the caller so it can read the rest.
            int n = input.read(b, 0, length);
            if (n > 0) {
                data.write(b, 0, n);
            }
            return n;
        }

        @Override
        public void sampleData(ParsableByteArray bytes, int length, int sampleDataPart) {
            byte[] b = new byte[length];
            bytes.readBytes(b, 0, length);
            data.write(b, 0, length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            // Adds one entry per sample, so the three lists stay index-aligned with the order of
            // the samples.
            times.add(timeUs);
            this.flags.add(flags);
            sizes.add(size);
        }
    }
}
