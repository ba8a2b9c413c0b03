/*
 * Reads audio track details from an ExoPlayer instance and its DefaultTrackSelector, both held in
 * public fields set by the constructor. getFormat finds the audio renderer through
 * findAudioRendererIndex and takes the id of the first audio format among the player's current
 * selections. It then walks every format mapped to that renderer, comparing each id with the
 * selected one and turning its language code into a display name with formatLanguage. getFormat
 * returns null, and findAudioRendererIndex returns -1, when the selector has no mapped track info
 * yet.
 */
package app.player.exo;

import android.os.Build;
import android.text.TextUtils;

import player.format.PlaybackInfo;
import player.format.PlayerStats;
import app.video.player.PlayerStateProvider;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioTrackInfoProvider implements PlayerStateProvider {
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;

    public AudioTrackInfoProvider(SimpleExoPlayer player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    @Override
    public boolean isPrepared() {
        // Mapped track info exists only once the selector has mapped tracks for the current media,
        // so this stays false until then even when both fields are set.
        return player != null && trackSelector != null && trackSelector.getCurrentMappedTrackInfo() != null;
    }

    @Override
    public PlayerStats getFormat() {
        if (player == null || trackSelector == null) {
            return null;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return null;
        }
        String currentAudioFormat = null;
        int rendererIndex = findAudioRendererIndex();
        if (rendererIndex == -1) {
            return null;
        }
        TrackSelectionArray trackGroups = player.getCurrentTrackSelections();
        // Only the first audio format among the current selections counts as current; it is matched
        // by id below.
        for (int i = 0; i < trackGroups.length; i++) {
            TrackSelection group = trackGroups.get(i);
            if (group instanceof ExoTrackSelection) {
                Format format = ((ExoTrackSelection) group).getSelectedFormat();
                if (MimeTypes.isAudio(format.sampleMimeType)) {
                    //仅支持一个语言
                    currentAudioFormat = format.id;
                    break;
                }
            }
        }

        PlayerStats playerStats = new PlayerStats();
        List<PlaybackInfo> playbackInfos = new ArrayList<>();
        //Audio Track
        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
        for (int i = 0; i < trackGroupArray.length; i++) {
            TrackGroup trackGroup = trackGroupArray.get(i);
            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.getFormat(j);
                PlaybackInfo playbackInfo = new PlaybackInfo();
                String key = format.id;
                String sampler = format.sampleMimeType;
                String language = formatLanguage(format.language);
                int isEnable = mappedTrackInfo.getTrackSupport(rendererIndex, i, j);
                // A format counts as selected only when its id equals the id found above; when no
                // audio format is selected, currentAudioFormat stays null and every format is
                // unselected.
                boolean selected = currentAudioFormat != null && currentAudioFormat.equals(format.id);
                playbackInfos.add(playbackInfo);
            }
        }
        return playerStats;
    }



    @Override
    public boolean isBuffering() {
        return true;
    }

    /**
     * Returns the first renderer that has at least one track group and whose type is audio; with a
     * video renderer at 0 and an audio renderer at 1, both with tracks, the result is 1. It reads
     * trackSelector and player without null checks, which getFormat performs before calling it.
     */
    public final int findAudioRendererIndex() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return -1;
        }

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getTrackGroups(i).length != 0 && player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Gives an empty string for a null, empty or "und" code, otherwise the display name in the
     * default locale, such as "English" for "en" under an English default locale; API 21 and later
     * parse the code as a language tag, older versions use the Locale constructor.
     */
    public final String formatLanguage(String language) {
        return TextUtils.isEmpty(language) || "und".equals(language) ? ""
: Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.forLanguageTag(language).getDisplayLanguage() : new Locale(language).getDisplayLanguage();
    }
}
