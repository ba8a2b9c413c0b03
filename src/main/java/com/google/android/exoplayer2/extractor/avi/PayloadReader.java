package com.google.android.exoplayer2.extractor.avi;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Reads the payload of one AVI stream chunk into a track: {@link #parseHeader(ParsableByteArray)} checks the chunk's header,
 * {@link #parsePayload(ParsableByteArray, long)} writes its samples.
 */
public abstract class PayloadReader {

    /**
     * The chunk is of a kind the reader can't play.
     */
    public static final class UnsupportedFormatException extends ParserException {

        public UnsupportedFormatException(String message) {
            super(message);
        }
    }

    public final TrackOutput output;

    protected PayloadReader(TrackOutput output) {
        this.output = output;
    }

    /**
     * Consumes one chunk: the samples are written only when its header is accepted.
     */
    public final void consume(ParsableByteArray data, long timeUs) throws ParserException {
        if (parseHeader(data)) {
            parsePayload(data, timeUs);
        }
    }

    public abstract boolean parseHeader(ParsableByteArray data) throws ParserException;

    public abstract void parsePayload(ParsableByteArray data, long timeUs) throws ParserException;
}
