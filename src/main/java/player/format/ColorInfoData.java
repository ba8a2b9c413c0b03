/*
 * Carries ExoPlayer color metadata; fromColorInfo maps null to null, otherwise passing space,
 * range, transfer and HDR static info to the constructor.
 */
package player.format;

import com.google.android.exoplayer2.video.ColorInfo;

public class ColorInfoData {
    public ColorInfoData(int colorSpace,
                  int colorRange,
                  int colorTransfer,
                  byte[] hdrStaticInfo) {

    }

    public static ColorInfoData fromColorInfo(ColorInfo colorInfo) {
        return colorInfo == null ? null : new ColorInfoData(colorInfo.colorSpace, colorInfo.colorRange, colorInfo.colorTransfer, colorInfo.hdrStaticInfo);
    }
}
