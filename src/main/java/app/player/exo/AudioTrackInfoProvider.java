package app.player.exo;

import android.text.TextUtils;

import player.format.PlaybackInfo;
import player.format.PlayerStats;
import app.video.player.PlayerStateProvider;

import c.h.a.c.j1.d_2;
import c.h.a.c.j1.f_2;
import c.h.a.c.j1.g_2;
import c.h.a.c.l1.h0;
import c.h.a.c.l1.s;
import c.h.a.c.u0;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reports audio track formats from the track selector's mapped info for the player.
 */
public class AudioTrackInfoProvider implements PlayerStateProvider {
    public u0 player;
    public DefaultTrackSelector trackSelector;

    public AudioTrackInfoProvider(u0 player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    @Override
    public boolean isPrepared() {
        // Not prepared until the selector has mapped track info.
        return player != null && trackSelector != null && trackSelector.c() != null;
    }

    @Override
    public PlayerStats getFormat() {
        if (player == null || trackSelector == null) {
            return null;
        }
        d_2.a_2 mappedTrackInfo = trackSelector.c();
        if (mappedTrackInfo == null) {
            return null;
        }
        String currentAudioFormat = null;
        int rendererIndex = findAudioRendererIndex();
        // -1 means no renderer has the audio type and at least one track group, so no stats are
        // returned.
        if (rendererIndex == -1) {
            return null;
        }
        g_2 trackGroups = player.v();
        // Only the first audio format among the player.v() groups counts as current; it is matched
        // by id below.
        for (int i = 0; i < trackGroups.a; i++) {
            f_2 group = trackGroups.a(i);
            if (group != null) {
                Format format = group.d();
                if (s.h(format.sampleMimeType)) {
                    //仅支持一个语言
                    currentAudioFormat = format.id;
                    break;
                }
            }
        }

        PlayerStats playerStats = new PlayerStats();
        List<PlaybackInfo> playbackInfos = new ArrayList<>();
        //Audio Track
        TrackGroupArray trackGroupArray = mappedTrackInfo.b(rendererIndex);
        for (int i = 0; i < trackGroupArray.length; i++) {
            TrackGroup trackGroup = trackGroupArray.get(i);
            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.getFormat(j);
                PlaybackInfo playbackInfo = new PlaybackInfo();
                String key = format.id;
                String sampler = format.sampleMimeType;
                String language = formatLanguage(format.language);
                int isEnable = mappedTrackInfo.a(rendererIndex, i, j);
                // Matching is by format id. When currentAudioFormat is null, no track is marked as
                // selected.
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

    public final int findAudioRendererIndex() {
        d_2.a_2 mappedTrackInfo = trackSelector.c();
        if (mappedTrackInfo == null) {
            return -1;
        }

        for (int i = 0; i < mappedTrackInfo.a(); i++) {
            // 渲染器类型 1 为音频
            if (mappedTrackInfo.b(i).length != 0 && player.a(i) == 1) {
                return i;
            }
        }
        return -1;
    }
    public final String formatLanguage(String language) {
        // "und" is the ISO 639 code for an undetermined language and maps to an empty name, like a
        // missing language. forLanguageTag parses full tags such as "pt-BR", while the Locale
        // constructor treats the whole string as a language code.
        return TextUtils.isEmpty(language) || "und".equals(language) ? ""
                : h0.a >= 21 ? Locale.forLanguageTag(language).getDisplayLanguage() : new Locale(language).getDisplayLanguage();
    }
}
