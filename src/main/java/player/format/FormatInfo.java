package player.format;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.trackinfo.media.stats.TrackStats;

public class FormatInfo {

    public FormatInfo(String id, String label, String containerMimeType, long moovEndPosition,
               long firstSampleStartOffset, long lastSampleEndOffset, String sampleMimeType,
               String codecs, int bitrate, int maxInputSize, int width, int height,
               float frameRate, int rotationDegrees, float pixelWidthHeightRatio, ColorInfoData colorInfo,
               int channelCount, int sampleRate, int pcmEncoding, String language,
               long subsampleOffsetUs,  String pixelWidth, String pixelHeight) {
        boolean hasBitamp = pixelWidthHeightRatio != Format.NO_VALUE;
    }

    /**
     * A null format yields null. Without stats, or when stats report null, the pixel width and
     * height become empty strings rather than null.
     */
    public static FormatInfo fromFormat(Format format, TrackStats stats) {
        if (format == null) {
            return null;
        }

        String pixelWidth = "";
        String pixelHeight = "";
        if (stats != null) {
            pixelWidth = stats.getPixelWidth() != null ? stats.getPixelWidth() : "";
            pixelHeight = stats.getPixelHeight() != null ? stats.getPixelHeight() : "";
        }

        // ExoPlayer's Format carries no moov end or sample offsets, so those three are unset.
        // The arguments follow the constructor's parameter order exactly. Many are of the same
        // type, so reordering them would compile but mix up the values.
        return new FormatInfo(format.id, format.label, format.containerMimeType,
                C.POSITION_UNSET, C.POSITION_UNSET,
                C.POSITION_UNSET, format.sampleMimeType, format.codecs,
                format.bitrate, format.maxInputSize, format.width, format.height, format.frameRate,
                format.rotationDegrees, format.pixelWidthHeightRatio, ColorInfoData.fromColorInfo(format.colorInfo),
                format.channelCount, format.sampleRate, format.pcmEncoding, format.language,
                format.subsampleOffsetUs, pixelWidth, pixelHeight);
    }
}
