/*
 * Forwards audio chunks unchanged: parseHeader accepts any data, and parsePayload writes every
 * remaining byte as one sample stamped with the given time. Every sample is flagged as a key
 * frame, so any sample can start playback.
 */
package app.media.avi;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.avi.PayloadReader;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Writes each audio chunk to the track output as one key frame sample.
 */
public final class AudioPayloadReader extends PayloadReader {

    public AudioPayloadReader(TrackOutput output) {
        super(output);
    }

    @Override
    public boolean parseHeader(ParsableByteArray data) {
        return true;
    }

    @Override
    public void parsePayload(ParsableByteArray data, long timeUs) {
        int sampleSize = data.bytesLeft();
        output.sampleData(data, sampleSize);
        output.sampleMetadata(timeUs, C.BUFFER_FLAG_KEY_FRAME, sampleSize, 0, null);
    }
}
