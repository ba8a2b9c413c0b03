/*
 * Adapts a SimpleExoPlayer, built here with an adaptive track selector and CustomLoadControl, to
 * the MediaPlayer interface, and registers itself as that player's event, video, analytics and
 * audio listener. Each data source it builds also reports its transfers back to it. Listeners
 * passed to the setters are stored in fields and called from the ExoPlayer callbacks.
 * setDataSource must run first: it builds mediaSource, which setScreenOnWhilePlaying then hands to
 * player.prepare. State shared across calls covers seeks, the first prepared report, buffering
 * progress and network transfers. seekState is started by seekTo, marked successful by the first
 * rendered frame, and used by onPlayerError to retry from the last good position;
 * preparedReported, the ProgressTracker and the NetworkStateTracker hold the rest.
 */
package app.player.exo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.trackinfo.media.stats.TrackStats;

import app.storage.prefs.SystemInfo;
import com.ixnobex.library.encrypt.EncryptIndex;

import app.encrypt.index.EncryptIndexReader;
import player.format.FormatInfo;
import player.format.PlayerStats;
import app.video.player.MediaPlayer;
import app.video.player.PlayerStateProvider;
import app.video.player.SeekState;
import app.player.progress.ProgressTracker;
import app.util.Logger;
import app.video.util.PlayerUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Wraps the SimpleExoPlayer it builds behind MediaPlayer and also receives that player's callbacks
 * through the implemented interfaces. Callbacks that need no handling here keep the interfaces'
 * own default bodies.
 */
public class ExoVideoPlayer implements MediaPlayer,
    Player.EventListener, VideoListener, AnalyticsListener, AudioListener, TransferListener {

  /**
   * Prefix for every log line in this class, e.g. "QT_ExoVideoPlayer".
   */
  public static final String TAG = "QT_" + ExoVideoPlayer.class.getSimpleName();

  /**
   * These fields are filled by the setters below, and each field's type, not its name, tells which
   * setter fills it: onPreparedListener holds the SeekCompleteListener, onSeekListener the
   * BufferingListener, and so on. onCompletionListener, onErrorListener, onVideoSizeListener and
   * onSurfaceSizeListener are called without a null check, so they must be set before their events
   * arrive.
   */
  public EncryptIndexListener preparedListener;
  public SeekCompleteListener onPreparedListener;
  public StartListener onCompletionListener;
  public CompletionListener onBufferingUpdateListener;
  public ErrorListener onErrorListener;
  public InfoListener onVideoSizeListener;
  public EventListener onVideoStateListener;
  public VideoSizeListener onSurfaceSizeListener;
  public BufferingListener onSeekListener;


  /**
   * Saved by setLooping(true) and restored by setLooping(false); a saved value that is not above 0
   * restores full volume 1.
   */
  public float volumeBeforeMute = 0.0F;
  /**
   * Set by the first transferStarted so onFirstTransferStart fires once; nothing in this class
   * clears it.
   */
  public boolean isFirstFrameRendered;

  public Context context;
  public SimpleExoPlayer player;

  /**
   * Set through setWaitingAudioFrame; when true, notifyAudioRenderFirstFrame also counts the audio
   * frame as the end of a seek.
   */
  public boolean audioFirstFrameWaiting = false;
  /**
   * Cleared by setScreenOnWhilePlaying before each prepare, then set by the first STATE_READY so
   * onPrepared fires once per prepare.
   */
  public boolean preparedReported;

  /**
   * Kept for getFrame, which captures bitmaps from it, and for getVideoWidth/getVideoHeight, whose
   * pre-Lollipop rotation rule depends on whether it is set.
   */
  public TextureView textureView;
  /**
   * Bound to the current looper, or the main one, at construction; transferStarted runs on it.
   */
  public Handler handler;
  /**
   * Created only when isAudioFocusEnabled returns true, so every use is null-checked.
   */
  public ProgressTracker audioFocusManager;
  public PlayerStateProvider playerInfo;
  /**
   * Built by setDataSource and consumed by player.prepare in setScreenOnWhilePlaying.
   */
  public MediaSource mediaSource;
  /**
   * Replaced by each createMediaSource call, so after a merged source it holds the factory of the
   * last URI.
   */
  public CacheAwareMediaSourceFactory extractorHelper;
  public NetworkStateTracker networkStateTracker;
  /**
   * Holds the seek state and the fallback position that onPlayerError seeks back to.
   */
  public SeekState seekState;
  /**
   * Index read for a single local file in setDataSource; other paths leave the previous value.
   */
  public EncryptIndex encryptIndex;


  public ExoVideoPlayer(Context context) {
    // Prefers extension renderers and passes no DRM extension list.
    this(context, true, null);
  }

  public ExoVideoPlayer(Context context,
      boolean preferExtensionRenderer,
      String[] drmExtension) {
    this.context = context;
    // Handler used to move transfer-start work onto this looper's thread.
    handler = new Handler(Util.getCurrentOrMainLooper());

    // Called from the constructor, so an override sees a partly built object.
    if (isAudioFocusEnabled()) {
      audioFocusManager = new ProgressTracker(this, handler);
    }

    networkStateTracker = new NetworkStateTracker(handler);
    // Default selector parameters with adaptive selection between tracks of a group.
    AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
    DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, factory);
    trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(context).build());
    player = new SimpleExoPlayer.Builder(context,
        buildRenderersFactory(preferExtensionRenderer, drmExtension))
        .setTrackSelector(trackSelector)
        .setLoadControl(new CustomLoadControl())
        .build();

    // This instance receives the player, video, analytics and audio callbacks; the EventLogger
    // only logs.
    player.addListener(this);
    player.addVideoListener(this);
    player.addAnalyticsListener(this);
    player.addAnalyticsListener(new EventLogger(trackSelector));
    player.addAudioListener(this);
    // Wraps the player and selector; getMediaStats, isPlaybackReady and onTracksChanged read from
    // it.
    playerInfo = new AudioTrackInfoProvider(player, trackSelector);
    seekState = new SeekState();
  }

  public final RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer,
      String[] drmExtension) {
    DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(context);
    // Mode 1 is DefaultRenderersFactory's EXTENSION_RENDERER_MODE_ON and 0 is
    // EXTENSION_RENDERER_MODE_OFF.
    renderFactory
        .setExtensionRendererMode(preferExtensionRenderer ? 1 : 0);
    return renderFactory;
  }

  /**
   * Returns true here, so the constructor creates a ProgressTracker; an override returning false
   * leaves audioFocusManager null.
   */
  public boolean isAudioFocusEnabled() {
    return true;
  }

  @Override
  public void setEventListener(EventListener listener) {
    // This listener receives state, format, first-frame and first-transfer events.
    onVideoStateListener = listener;
  }

  @Override
  public void setPrepareListener(PrepareListener listener) {

  }

  @Override
  public void setSeekCompleteListener(SeekCompleteListener listener) {
    // onPrepared reports to this SeekCompleteListener.
    onPreparedListener = listener;
  }

  @Override
  public void setStartListener(StartListener listener) {
    onCompletionListener = listener;
  }

  @Override
  public void setCompletionListener(CompletionListener listener) {
    // The same listener also becomes the ProgressTracker's callback when one exists.
    onBufferingUpdateListener = listener;
    if (audioFocusManager != null) {
      audioFocusManager.setCallback(onBufferingUpdateListener);
    }
  }

  @Override
  public void setBufferingListener(BufferingListener listener) {
    onSeekListener = listener;
  }

  @Override
  public void setErrorListener(ErrorListener listener) {
    onErrorListener = listener;
  }

  @Override
  public void setInfoListener(InfoListener listener) {
    onVideoSizeListener = listener;
  }

  @Override
  public void setVideoSizeListener(VideoSizeListener listener) {
    onSurfaceSizeListener = listener;
  }

  @Override
  public void setPositionListener(PositionListener listener) {
    // Forwarded to the NetworkStateTracker and not kept here.
    if (networkStateTracker != null) {
      networkStateTracker.setPositionListener(listener);
    }
  }

  @Override
  public void setEncryptIndexListener(EncryptIndexListener listener) {
    preparedListener = listener;
  }

  @Override
  public void setPreload(boolean preload) {

  }

  @Override
  public void setDataSource(Uri[] uris, Map<String, String> headers) {
    // Four paths: a local file with an index holding audio becomes two merged sources, a local
    // file without one or a remote URI becomes a single source, and any other count is merged; an
    // empty array reaches buildMergeMediaSource with no sources.
    if (uris.length == 1) {
      if (Util.isLocalFileUri(uris[0])) {
        /**
         * 检查是否存在索引文件，只有存在索引文件，才认为是有效的加密文件
         */
        encryptIndex = EncryptIndexReader
            .readIndex(uris[0].getPath(), context);
        if (encryptIndex != null && encryptIndex.getAudioLen() > 0) {
          uris = new Uri[]{
              Uri.parse(uris[0].toString() + ".ENCRYPT_VIDEO_SUFFIX"),
              Uri
                  .parse(uris[0].toString() + ".ENCRYPT_AUDIO_SUFFIX")
          };
          mediaSource = buildMergeMediaSource(uris);
        } else {
          mediaSource = createMediaSource(uris[0]);
        }
      } else {
        mediaSource = createMediaSource(uris[0]);
      }
    } else {
      mediaSource = buildMergeMediaSource(uris);
    }
  }

  @Override
  public void setDisplay(SurfaceHolder surfaceHolder) {
    Logger.log(TAG, "setDisplay");
    player.setVideoSurfaceHolder(surfaceHolder);
  }

  @Override
  public void setTextureView(TextureView textureView) {
    Logger.log(TAG, "setVideoTextureView textureView=" + textureView);
    // Kept so getFrame and the dimension getters can consult it.
    this.textureView = textureView;
    player.setVideoTextureView(textureView);
  }

  @Override
  public Bitmap getFrame(String pathOrUrl, long timeUs) {
    // Stays -1 with no video format, which matches none of the rotations below and goes straight
    // to frame extraction.
    int rotation = -1;
    Format format = null;
    if (player != null) {
      format = player.getVideoFormat();
    }
    if (format != null) {
      rotation = format.rotationDegrees;
    }

    Bitmap bitmap = null;
    // Format can be null before actual rendering.
    if (((rotation == 90 || rotation == 270) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        || rotation == 0 || rotation == 180) {
      if (textureView != null) {
        try {
          bitmap = textureView.getBitmap();
        } catch (OutOfMemoryError error) {
          Logger.logError(TAG, "textureView.getBitmap error=" + error.toString());
        }
      }
    }
    // Fall back to extracting the frame from the source itself.
    return bitmap == null ? PlayerUtils.extractFrame(pathOrUrl, timeUs, context) : bitmap;
  }

  @Override
  public void prepareAsync() {
    // Tears down: the ProgressTracker is reset, network tracking stops, and the SimpleExoPlayer is
    // released.
    Logger.log(TAG, "release");
    // The ProgressTracker reset and network tracking stop both come before player.release().
    if (audioFocusManager != null) {
      audioFocusManager.reset();
    }

    if (networkStateTracker != null) {
      networkStateTracker.stopTracking();
    }
    player.release();
  }

  @Override
  public void start() {
    Logger.log(TAG, "start");
    // Playback begins once the player reaches STATE_READY.
    player.setPlayWhenReady(true);
  }

  @Override
  public void pause() {
    Logger.log(TAG, "pause");
    player.setPlayWhenReady(false);
  }

  @Override
  public void reset() {
    // stop(true) also resets position and media, so prepare must run again before playing.
    player.stop(true);
  }

  @Override
  public void stop() {
    Logger.log(TAG, "releaseTexture");
    if (player != null) {
      // getPlayerType returns 1004 here, and PlayerUtils decides whether player.clearVideoSurface() runs for that
      // type.
      if (PlayerUtils.needsTextureRelease(getPlayerType())) {
        // Clears the surface only, leaving the player prepared.
        player.clearVideoSurface();
      }
    }
  }

  @Override
  public void release() {
    Logger.log(TAG, "releaseDisplay");
    // Only detaches the video surface; the player itself is not released here.
    player.clearVideoSurface();
  }

  @Override
  public FormatInfo getCurrentFormat() {
    // No stats are gathered for audio, so counter reaches FormatInfo as null.
    TrackStats counter = null;
    Format format = player.getAudioFormat();
    if (format == null) {
      TrackGroupArray groupArray = player.getCurrentTrackGroups();
      if (groupArray != null && groupArray.length > 0) {
        // This runs only when player.getAudioFormat() has no format. It takes the first format whose MIME type
        // passes MimeTypes.isAudio, searching groups in order and tracks within each group. If nothing matches,
        // null reaches FormatInfo.fromFormat.
        for (int i = 0; i < groupArray.length; i++) {
          TrackGroup group = groupArray.get(i);
          if (group != null && group.length > 0) {
            for (int j = 0; j < group.length; j++) {
              Format trackFormat = group.getFormat(j);
              if (MimeTypes.isAudio(trackFormat.sampleMimeType)) {
                format = trackFormat;
                break;
              }
            }
          }
          if (format != null) {
            break;
          }
        }
      }
    }
    return FormatInfo.fromFormat(format, counter);
  }

  @Override
  public FormatInfo getVideoFormat() {
    // Null when the video size is not yet known or has a zero dimension.
    TrackStats counter = videoStats();
    Format format = player.getVideoFormat();
    if (format == null) {
      TrackGroupArray groupArray = player.getCurrentTrackGroups();
      if (groupArray != null && groupArray.length > 0) {
        // This mirrors getCurrentFormat, but it starts from player.getVideoFormat() and matches MIME
        // types with MimeTypes.isVideo.
        for (int i = 0; i < groupArray.length; i++) {
          TrackGroup group = groupArray.get(i);
          if (group != null && group.length > 0) {
            for (int j = 0; j < group.length; j++) {
              Format trackFormat = group.getFormat(j);
              if (MimeTypes.isVideo(trackFormat.sampleMimeType)) {
                format = trackFormat;
                break;
              }
            }
          }
          if (format != null) {
            break;
          }
        }
      }
    }
    return FormatInfo.fromFormat(format, counter);
  }

  @Override
  public void seekTo(int msec) {
    // getDuration here returns the playback position.
    Logger.log(TAG, "seekTo mSeekHandler msec=" + msec + "--CurrentPosition="
        + getDuration());
    if (audioFocusManager != null) {
      audioFocusManager.seekToStart();
    }
    // Records the current position as fallback only when no seek is in progress; e.g. at 30000 ms
    // and IDLE, seekTo(45000) saves 30000 before seeking.
    if (seekState.getLastPosition() >= 0L && seekState.getState() == SeekState.IDLE) {
      seekState.setLastPosition((long) getDuration());
    }
    long position = msec;
    player.seekTo(position);
    // we will do retry when meet error, eg: msec=6207 --CurrentPosition=6120
    seekState.startSeek(position);
  }

  @Override
  public int getCurrentPosition() {
    // Returns player.getDuration() narrowed to int, so C.TIME_UNSET, reported while the duration
    // is unknown, comes out as 1.
    return (int) player.getDuration();
  }

  @Override
  public int getDuration() {
    // Returns player.getCurrentPosition() narrowed to int; seekTo and maybeSeekSuccess use it as
    // the position.
    return (int) player.getCurrentPosition();
  }

  @Override
  public boolean isPlaying() {
    // 1 is STATE_IDLE and 4 is STATE_ENDED.
    int state = player.getPlaybackState();
    // Only states 2 and 3 can report playing. Any other state returns false whatever
    // getPlayWhenReady() gives.
    return state > 1 && state < 4
        ? player.getPlayWhenReady() : false;
  }

  @Override
  public int getBufferedPercentage() {
    // Buffering progress kept by the ProgressTracker; 0 when there is none.
    return audioFocusManager != null ? audioFocusManager.getProgress() : 0;
  }

  @Override
  public int getState() {
    // Returns the player's buffered percentage, 0 to 100.
    return player.getBufferedPercentage();
  }

  @Override
  public void setScreenOnWhilePlaying(boolean screenOn) {
    Logger.log(TAG, "prepareAsync");
    // Cleared so the next STATE_READY reports onPrepared again.
    preparedReported = false;
    // resetPosition is !screenOn: true keeps the current position, false starts from the default;
    // mediaSource must already be set by setDataSource.
    player.prepare(mediaSource, !screenOn, true);
  }

  @Override
  public void setMute(boolean isMute) {
    Logger.log(TAG, "isLooping=" + isMute);
    if (player != null) {
      // true repeats the current item, false turns repeat off.
      player.setRepeatMode(isMute ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }
  }

  @Override
  public void setVolume(float volume) {
    Logger.log(TAG, "setPlaySpeed=" + volume);
    // Speeds in (0, 4] are applied, e.g. 1.5; 0, negatives or 5 are ignored without a log of
    // failure.
    if (player != null && volume > 0 && volume <= 4) {
      player.setPlaybackParameters(new PlaybackParameters(volume));
    }
  }

  /**
   * Mutes the player, or restores the volume it had before muting.
   */
  @Override
  public void setLooping(boolean looping) {
    if (player != null) {
      if (looping) {
        // The value from getVolume() is saved before zeroing so the false branch can restore it.
        volumeBeforeMute = player.getVolume();
        player.setVolume(0.0F);
      } else {
        // Example: calling with true twice saves 0 the second time, so false then restores 1
        // rather than the earlier volume.
        player.setVolume(!(volumeBeforeMute > 0f) ? 1f : volumeBeforeMute);
      }
    }
  }

  @Override
  public void setAudioStreamType(int streamtype) {
    // Maps a legacy stream type to usage and content type; false leaves audio focus to the caller.
    player.setAudioAttributes(new AudioAttributes.Builder()
        .setUsage(Util.getAudioUsageForStreamType(streamtype))
        .setContentType(Util.getAudioContentTypeForStreamType(streamtype))
        .build(), false);
  }

  @Override
  public int getVideoWidth() {
    Format format = player.getVideoFormat();
    if (format != null) {
      // For 90 or 270 degrees width and height swap; e.g. 1920x1080 rotated 90 reports width 1080
      // on Lollipop or newer.
      switch (format.rotationDegrees) {
        case 90:
        case 270:
          // Pre-Lollipop without a TextureView keeps the unrotated width.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && textureView == null) {
            Logger.log(TAG, "getVideoWidth width=" + format.width);
            return format.width;
          } else {
            return format.height;
          }
        default:
          Logger.log(TAG, "getVideoWidth width=" + format.width);
          return format.width;
      }
    }
    // 0 until the player has a video format.
    return 0;
  }

  @Override
  public int getVideoHeight() {
    Format format = player.getVideoFormat();
    if (format != null) {
      // Mirrors getVideoWidth: 1920x1080 rotated 90 reports height 1920 on Lollipop or newer.
      switch (format.rotationDegrees) {
        case 90:
        case 270:
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && textureView == null) {
            Logger.log(TAG, "getVideoHeight height=" + format.height);
            return format.height;
          } else {
            return format.width;
          }
        default:
          Logger.log(TAG, "getVideoHeight height=" + format.height);
          return format.height;
      }
    }
    return 0;
  }

  @Override
  public PlayerStats getMediaStats() {
    // Stats come from the AudioTrackInfoProvider built in the constructor.
    return playerInfo.getFormat();
  }

  public int getPlayerType() {
    // stop passes this to PlayerUtils.needsTextureRelease.
    return PlayerUtils.TYPE_EXO;
  }

  public String getUserAgent() {
    return SystemInfo.getUserAgent();
  }

  public com.google.android.exoplayer2.Format getTrackFormat() {
    if (player != null) {
      return player.getVideoFormat();
    }
    return null;
  }

  public final TrackStats videoStats() {
    // Example: a 1280x720 size gives TrackStats("1280", "720"); 0 in either dimension gives null.
    com.google.android.exoplayer2.video.VideoSize size = player.getVideoSize();
    if (size == null || size.width == 0 || size.height == 0) {
      return null;
    }
    return new TrackStats(String.valueOf(size.width), String.valueOf(size.height));
  }

  public boolean isPlaybackReady() {
    // Reports playerInfo.isBuffering(), which onTracksChanged passes on as the ready flag.
    return playerInfo.isBuffering();
  }

  /**
   * 创建MediaSource
   *
   * @param url video uri
   */
  public final MediaSource createMediaSource(Uri url) {
    // A fresh factory per URI; preparedListener must be set before setDataSource to reach it.
    extractorHelper = new CacheAwareMediaSourceFactory();
    extractorHelper.setIndexListener(preparedListener);
    // This instance receives the transfer callbacks that drive the NetworkStateTracker.
    extractorHelper.setTransferListener(this);
    return extractorHelper.createMediaSource(context, url);
  }

  /**
   * 处理视频音频分开的场景
   *
   * @param uris 音视频分开的视频地址
   */
  public final MediaSource buildMergeMediaSource(Uri[] uris) {
    Logger.log(TAG, "buildMergeMediaSource");
    // One source per URI, in array order, merged into a single MergingMediaSource.
    MediaSource[] media = new MediaSource[uris.length];
    for (int i = 0; i < uris.length; i++) {
      media[i] = createMediaSource(uris[i]);
    }
    return new MergingMediaSource(media);
  }

  /**
   * Called from onPlayerStateChanged on the first STATE_READY after prepare.
   */
  public void onPrepared() {
    Logger.log(TAG, "onPrepared");
    if (onPreparedListener != null) {
      onPreparedListener.onPrepared(this);
    }
  }

  public void onAudioOutputFormatChanged() {
    Logger.log(TAG, "onAudioOutputFormatChanged");
    // Forwards to the EventListener when one is set.
    if (onVideoStateListener != null) {
      onVideoStateListener.onAudioOutputFormatChanged();
    }
  }

  public void onVideoOutputFormatChanged() {
    Logger.log(TAG, "onVideoOutputFormatChanged");
    if (onVideoStateListener != null) {
      onVideoStateListener.onVideoOutputFormatChanged();
    }
  }

  @Override
  public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
    Logger.log(TAG, "onVideoInputFormatChanged");
    // Passes the new video input format on to the EventListener.
    if (onVideoStateListener != null) {
      onVideoStateListener.onVideoInputFormatChanged(format);
    }
  }

  public void onBufferedProgress(float progress) {
    Logger.log(TAG, "onBufferedProgress progress=" + progress);
    if (audioFocusManager != null) {
      // Passes progress to the ProgressTracker, whose value getBufferedPercentage returns.
      audioFocusManager.updateProgress(progress);
    }
  }

  public void onBufferingUpdate(int value) {
    if (onSeekListener != null) {
      // Forwarded to the BufferingListener when one is set.
      onSeekListener.onBufferingUpdate(value);
    }
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    Logger.log(TAG, "onPlayerStateChanged playWhenReady=" + playWhenReady
        + ", playbackState=" + playbackState);
    switch (playbackState) {
      // States map to listener events as 2 to 701 and 3 to 702, each carrying getBufferedPercentage() as the
      // percentage. On 2 the ProgressTracker is started at 0. On 3 it is reset after the listener
      // has been told.
      case Player.STATE_BUFFERING: {
        // 播放过程重缓冲也会触发这个时间
        int bufferPercentage = player.getBufferedPercentage();
        if (audioFocusManager != null) {
          audioFocusManager.onBufferingStart(0.0F);
        }
        if (onVideoStateListener != null) {
          onVideoStateListener.onEvent(this, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, bufferPercentage);
        }
        Logger.log(TAG, "onPlayerStateChanged BUFFERING_START bufferPercentage=" + bufferPercentage);
        break;
      }
      case Player.STATE_READY: {
        // The first READY after prepare is the prepared event.
        if (!preparedReported) {
          preparedReported = true;
          onPrepared();
        }
        int bufferPercentage = player.getBufferedPercentage();
        if (onVideoStateListener != null) {
          onVideoStateListener.onEvent(this, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END, bufferPercentage);
        }
        if (audioFocusManager != null) {
          audioFocusManager.reset();
        }
        Logger.log(TAG, "onPlayerStateChanged BUFFERING_END bufferPercentage=" + bufferPercentage);
        break;
      }
      // Calls the StartListener's onStart when playback ends; STATE_IDLE falls to default and does
      // nothing.
      case Player.STATE_ENDED:
        onCompletionListener.onStart(this);
        break;
      default:
        break;
    }
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    // Read only for the log line; no listener is told.
    int bufferPercentage = player.getBufferedPercentage();
    Logger.log(TAG, "onLoadingChanged isLoading=" + isLoading + " bufferPercentage=" + bufferPercentage);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters params) {
    Logger.log(TAG, "onPlaybackParametersChanged pitch=" + params.pitch);
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    // The tracker is reset before either retrying or reporting.
    if (audioFocusManager != null) {
      audioFocusManager.reset();
    }
    String msg = "";
    Logger.log(TAG, "onPlayerError mSeekHandler SeekState=" + seekState.getState() + "--LastPosition="
        + seekState.getLastPosition());
    // Example: after seeking from 30000 to 45000, an error while still SEEKING seeks back to 30000
    // and returns without calling onErrorListener.
    if (seekState.getState() == SeekState.SEEKING && seekState.getLastPosition() >= 0L) {
      // a failed seek is retried from the last known position instead of being reported.
      player.seekTo(seekState.getLastPosition());
      // The retry seeks the player directly, so with state IDLE and no position a further error is
      // reported rather than retried again.
      seekState.setState(SeekState.IDLE);
      seekState.setLastPosition((long) SeekState.NO_POSITION);
      return;
    }
    // For a source error wrapping HttpDataSource.InvalidResponseCodeException, the listener
    // receives that exception's responseCode in place of rendererIndex. The log line still prints
    // error.rendererIndex. An unknown type leaves msg empty.
    int type = error.type;
    int rendererIndex = error.rendererIndex;
    switch (type) {
      case ExoPlaybackException.TYPE_SOURCE: // source error
        error.getSourceException().printStackTrace();
        msg = Logger.getStackTraceString(error.getSourceException());
        if (error.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException) {
          rendererIndex = ((HttpDataSource.InvalidResponseCodeException) error.getSourceException()).responseCode;
        }
        break;
      case ExoPlaybackException.TYPE_RENDERER: // renderer error
        error.getRendererException().printStackTrace();
        msg = Logger.getStackTraceString(error.getRendererException());
        break;
      case ExoPlaybackException.TYPE_UNEXPECTED: // unexpected error
        error.getUnexpectedException().printStackTrace();
        msg = Logger.getStackTraceString(error.getUnexpectedException());
        break;
      default:
        break;
    }
    Logger.log(TAG, "onPlayerError type=" + error.type + ", rendererIndex=" + error.rendererIndex
        + ", msg=" + msg);
    // The listener receives the error type, rendererIndex or HTTP response code, and the stack
    // trace text.
    onErrorListener.onError(this, type, rendererIndex, msg);
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    Logger.log(TAG, "onTracksChanged");
    // Only reported once playerInfo says the player is prepared.
    if (onVideoStateListener != null && playerInfo.isPrepared()) {
      onVideoStateListener.onStatusChanged(isPlaybackReady(), getMediaStats());
    }
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees,
      float pixelWidthHeightRatio) {
    Logger.log(TAG, "onVideoSizeChanged width=" + width + ", height=" + height
        + ", unAppliedRotationDegrees=" + unAppliedRotationDegrees + ", pixelWidthHeightRatio="
        + pixelWidthHeightRatio);
    // Forwards size and unapplied rotation to the InfoListener; the pixel ratio is only logged.
    onVideoSizeListener.onInfo(this, width, height, unAppliedRotationDegrees);
  }

  public void onSurfaceCreated() {
    Logger.log(TAG, "onSurfaceCreated");
    // Reported to the VideoSizeListener as onRenderedFirstFrame.
    onSurfaceSizeListener.onRenderedFirstFrame();
  }

  @Override
  public void onSurfaceSizeChanged(int width, int height) {
    Logger.log(TAG, "onSurfaceSizeChanged width=" + width + ", height=" + height);
    // Forwarded to the VideoSizeListener's onVideoSizeChanged.
    onSurfaceSizeListener.onVideoSizeChanged(width, height);
  }

  @Override
  public void onRenderedFirstFrame() {
    Logger.log(TAG, "onRenderedFirstFrame");
    if (onVideoStateListener != null) {
      onVideoStateListener.onEvent(this, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }
    // A rendered video frame ends any seek in progress.
    maybeSeekSuccess();
  }

  public void notifyAudioRenderFirstFrame() {
    if (onVideoStateListener != null) {
      // Event 4 is sent on every call; the seek is counted as done only while
      // audioFirstFrameWaiting is set.
      onVideoStateListener.onEvent(this, 4, 0);
    }
    if (audioFirstFrameWaiting) {
      Logger.log(TAG, "onAudioRenderFirstFrame...");
      maybeSeekSuccess();
    }
  }

  /**
   * This runs on every first rendered frame, not only after a seek. It records getDuration() as the next fallback position. It moves the state to SEEK_SUCCESS
   * only from SEEKING.
   */
  public final void maybeSeekSuccess() {
    Logger.log(TAG, "maybeSeekSuccess mSeekHandler CurrentPosition=" + getDuration()
        + "--SeekState=" + seekState.getState());
    // This keeps the fallback position current after a seek, since seekTo records one only in
    // IDLE; e.g. a frame at 45000 ms saves 45000.
    seekState.setLastPosition((long) getDuration());
    if (seekState.getState() == SeekState.SEEKING) {
      seekState.setState(SeekState.SEEK_SUCCESS);
    }
  }

  public void setWaitingAudioFrame(boolean waiting) {
    // Lets audio-only playback end a seek through notifyAudioRenderFirstFrame.
    this.audioFirstFrameWaiting = waiting;
  }

  @Override
  public void onTransferInitializing(DataSource source, DataSpec spec, boolean isNetworkMedia) {
  }

  @Override
  public void onTransferEnd(DataSource source, DataSpec spec, boolean isNetworkMedia) {
    // Runs on the caller's thread without posting to the handler.
    Logger.log(TAG, "onTransferEnd isNetwork=" + isNetworkMedia);
    if (networkStateTracker != null) {
      networkStateTracker.setTransferring(false);
    }
  }

  @Override
  public void onTransferStart(DataSource source, DataSpec spec, final boolean isNetworkMedia) {
    // Data sources report on the loader's thread; the player and the listeners are used on the
    // handler's thread. A null source is reported as an empty string.
    final String scheme = source != null && source.getUri() != null
        ? String.valueOf(source.getUri().getScheme()) : "";
    handler.post(new Runnable() {
      @Override
      public void run() {
        transferStarted(isNetworkMedia, scheme);
      }
    });
  }

  public final void transferStarted(boolean isNetworkMedia, String scheme) {
    // Only logs; the checks below run in any state.
    if (player.getPlaybackState() == Player.STATE_BUFFERING) {
      Logger.log(TAG, "onTransferStart isNetwork=" + isNetworkMedia);
    }
    // Tracking starts on the first network transfer and stays on; local transfers do not touch the
    // tracker.
    if (networkStateTracker != null && isNetworkMedia) {
      if (!networkStateTracker.isTracking()) {
        networkStateTracker.startTracking();
      }
      networkStateTracker.setTransferring(true);
    }
    // only the first transfer is reported to the listener
    if (!isFirstFrameRendered) {
      isFirstFrameRendered = true;
      if (onVideoStateListener != null) {
        onVideoStateListener.onFirstTransferStart(isNetworkMedia, scheme);
      }
    }
  }

  @Override
  public void onBytesTransferred(DataSource source, DataSpec spec, boolean isNetworkMedia,
      int bytesTransferred) {
    // Runs on the reporting thread and passes the byte count to the NetworkStateTracker.
    if (networkStateTracker != null) {
      networkStateTracker.onBytesTransferred(bytesTransferred);
    }
  }
}
