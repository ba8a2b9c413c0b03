package app.media.avi;

/**
 * Per-chunk index of the video stream, built from the idx1 chunk.
 */
public class AviIndex {
    public int[] sizes;
    public long[] offsets;
    public long[] timestampsUs;
    public int[] flags;
}
