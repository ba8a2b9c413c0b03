package app.player.exo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import c.h.a.c.h1.x;
import c.h.a.c.h1.y;
import c.h.a.c.j0;
import c.h.a.c.k0;
import c.h.a.c.l0;
import c.h.a.c.l1.h0;
import c.h.a.c.l1.s;
import c.h.a.c.s0;
import c.h.a.c.u0;
import c.h.a.c.v;
import c.h.a.c.v0;
import c.h.a.c.z;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;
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
 * Wraps the player built by z.a behind MediaPlayer and also receives that player's callbacks
 * through the implemented interfaces. Callbacks that need no handling here pass their arguments
 * unchanged to static methods of l0, c.h.a.c.x0.b_2 or c.h.a.c.y0.m_2.
 */
public class ExoVideoPlayer implements MediaPlayer,
    k0.b_2, c.h.a.c.m1.q, c.h.a.c.x0.c_2, c.h.a.c.y0.n_2 {

  public static final String TAG = "QT_" + ExoVideoPlayer.class.getSimpleName();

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
   * This holds the value saved when muting through setLooping(true). It starts at 0, so restoring
   * before any mute gives 1f.
   */
  public float volumeBeforeMute = 0.0F;
  public boolean isFirstFrameRendered;

  public Context context;
  public u0 player;

  public boolean audioFirstFrameWaiting = false;

  public TextureView textureView;
  public Handler handler;
  public ProgressTracker audioFocusManager;
  public PlayerStateProvider playerInfo;
  public x mediaSource;
  public CacheAwareMediaSourceFactory extractorHelper;
  public NetworkStateTracker networkStateTracker;
  public SeekState seekState;
  public EncryptIndex encryptIndex;


  public ExoVideoPlayer(Context context) {
    this(context, true, null);
  }

  public ExoVideoPlayer(Context context,
      boolean preferExtensionRenderer,
      String[] drmExtension) {
    this.context = context;
    handler = new Handler(h0.b());

    // isAudioFocusEnabled returns true here, so audioFocusManager is null only when an override
    // returns false. The null checks throughout the class cover that case.
    if (isAudioFocusEnabled()) {
      audioFocusManager = new ProgressTracker(this, handler);
    }

    // The trackers created here and above share this handler.
    networkStateTracker = new NetworkStateTracker(handler);
    c.h.a.c.j1.a_2.d_2 factory = new c.h.a.c.j1.a_2.d_2();
    DefaultTrackSelector trackSelector = new DefaultTrackSelector(factory);
    trackSelector.a(new DefaultTrackSelector.d_2().a());
    player = z.a(context,
        buildRenderersFactory(preferExtensionRenderer, drmExtension),
        trackSelector,
        new CustomLoadControl());

    player.a((k0.b_2) this);
    player.a((c.h.a.c.m1.q) this);
    player.a(new c.h.a.c.l1.l_2(trackSelector, this));
    player.a((c.h.a.c.y0.n_2) this);
    // Media stats and the readiness check later read from this provider, which wraps the same
    // player and track selector.
    playerInfo = new AudioTrackInfoProvider(player, trackSelector);
    seekState = new SeekState();
  }

  public final s0 buildRenderersFactory(boolean preferExtensionRenderer,
      String[] drmExtension) {
    c.h.a.c.x renderFactory = new c.h.a.c.x(context);
    renderFactory
        .a(preferExtensionRenderer ? 1 : 0);
    renderFactory.a(drmExtension);
    return renderFactory;
  }

  public boolean isAudioFocusEnabled() {
    return true;
  }

  @Override
  public void setEventListener(EventListener listener) {
    onVideoStateListener = listener;
  }

  @Override
  public void setPrepareListener(PrepareListener listener) {

  }

  @Override
  public void setSeekCompleteListener(SeekCompleteListener listener) {
    onPreparedListener = listener;
  }

  @Override
  public void setStartListener(StartListener listener) {
    onCompletionListener = listener;
  }

  @Override
  public void setCompletionListener(CompletionListener listener) {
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
    // Exactly one URI that passes h0.b and whose index reports audio is split into a video URI and
    // an audio URI, which are then merged. Any other single URI gets a single source. Two or more
    // URIs are always merged, and an empty array also takes the merge branch.
    if (uris.length == 1) {
      if (h0.b(uris[0])) {
        /**
         * 检查是否存在索引文件，只有存在索引文件，才认为是有效的加密文件
         */
        encryptIndex = EncryptIndexReader
            .readIndex(uris[0].getPath(), context);
        // A null index, or an audio length of 0, plays the file at its own URI. encryptIndex keeps
        // whatever was read even when the split is skipped.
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
    player.a(surfaceHolder);
  }

  @Override
  public void setTextureView(TextureView textureView) {
    Logger.log(TAG, "setVideoTextureView textureView=" + textureView);
    this.textureView = textureView;
    player.a(textureView);
  }

  @Override
  public Bitmap getFrame(String pathOrUrl, long timeUs) {
    int rotation = -1;
    Format format = null;
    if (player != null) {
      format = player.x();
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
          // Catching OutOfMemoryError leaves bitmap null, so a failed copy falls through to
          // extraction instead of crashing.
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
    Logger.log(TAG, "release");
    // The ProgressTracker reset and network tracking stop both come before player.A().
    if (audioFocusManager != null) {
      audioFocusManager.reset();
    }

    if (networkStateTracker != null) {
      networkStateTracker.stopTracking();
    }
    player.A();
  }

  @Override
  public void start() {
    Logger.log(TAG, "start");
    player.b(true);
  }

  @Override
  public void pause() {
    Logger.log(TAG, "pause");
    player.b(false);
  }

  @Override
  public void reset() {
    player.d(true);
  }

  @Override
  public void stop() {
    Logger.log(TAG, "releaseTexture");
    if (player != null) {
      // getPlayerType returns 1004 here, and PlayerUtils decides whether player.B() runs for that
      // type.
      if (PlayerUtils.needsTextureRelease(getPlayerType())) {
        player.B();
      }
    }
  }

  @Override
  public void release() {
    Logger.log(TAG, "releaseDisplay");
    player.q();
  }

  @Override
  public FormatInfo getCurrentFormat() {
    v counter = player.s();
    Format format = player.t();
    if (format == null) {
      TrackGroupArray groupArray = player.u();
      if (groupArray != null && groupArray.length > 0) {
        // This runs only when player.t() has no format. It takes the first format whose MIME type
        // passes s.h, searching groups in order and tracks within each group. If nothing matches,
        // null reaches FormatInfo.fromFormat.
        for (int i = 0; i < groupArray.length; i++) {
          TrackGroup group = groupArray.get(i);
          if (group != null && group.length > 0) {
            for (int j = 0; j < group.length; j++) {
              Format format1 = group.getFormat(j);
              if (s.h(format1.sampleMimeType)) {
                format = format1;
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
    v counter = player.w();
    Format format = player.x();
    if (format == null) {
      TrackGroupArray groupArray = player.u();
      if (groupArray != null && groupArray.length > 0) {
        // This mirrors getCurrentFormat, but it starts from player.x() and matches MIME types with
        // s.j.
        for (int i = 0; i < groupArray.length; i++) {
          TrackGroup group = groupArray.get(i);
          if (group != null && group.length > 0) {
            for (int j = 0; j < group.length; j++) {
              Format format1 = group.getFormat(j);
              if (s.j(format1.sampleMimeType)) {
                format = format1;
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
    Logger.log(TAG, "seekTo mSeekHandler msec=" + msec + "--CurrentPosition="
        + getDuration());
    if (audioFocusManager != null) {
      audioFocusManager.seekToStart();
    }
    // The fallback position is recorded only when no seek is in flight. A seekTo issued while
    // another seek is still SEEKING keeps the earlier value, so a failure goes back to where the
    // first seek began.
    if (seekState.getLastPosition() >= 0L && seekState.getState() == SeekState.IDLE) {
      seekState.setLastPosition((long) getDuration());
    }
    long position = msec;
    player.a(position);
    // we will do retry when meet error, eg: msec=6207 --CurrentPosition=6120
    player.c(false);
    seekState.startSeek(position);
  }

  @Override
  public int getCurrentPosition() {
    return (int) player.c();
  }

  @Override
  public int getDuration() {
    return (int) player.d();
  }

  @Override
  public boolean isPlaying() {
    int state = player.k();
    // Only states 2 and 3 can report playing. Any other state returns false whatever player.f()
    // gives.
    return state > 1 && state < 4
        ? player.f() : false;
  }

  @Override
  public int getBufferedPercentage() {
    return audioFocusManager != null ? audioFocusManager.getProgress() : 0;
  }

  @Override
  public int getState() {
    return player.a();
  }

  @Override
  public void setScreenOnWhilePlaying(boolean screenOn) {
    Logger.log(TAG, "prepareAsync");
    // screenOn is passed inverted. mediaSource is only assigned by setDataSource, so that call
    // must come first or null is passed.
    player.a(mediaSource, !screenOn, true);
  }

  @Override
  public void setMute(boolean isMute) {
    Logger.log(TAG, "isLooping=" + isMute);
    if (player != null) {
      player.c(isMute ? 1 : 0);
    }
  }

  @Override
  public void setVolume(float volume) {
    Logger.log(TAG, "setPlaySpeed=" + volume);
    // Values outside (0, 4] are ignored without logging a rejection. For example, 0, 5.0 or NaN
    // change nothing, while 4.0 is applied.
    if (player != null && volume > 0 && volume <= 4) {
      player.a(new j0(volume));
    }
  }

  /**
   * Mutes the player, or restores the volume it had before muting.
   */
  @Override
  public void setLooping(boolean looping) {
    if (player != null) {
      if (looping) {
        // The value from player.y() is saved before zeroing so the false branch can restore it.
        volumeBeforeMute = player.y();
        player.a(0.0F);
      } else {
        // A saved value that is 0, negative or NaN restores 1f instead. For example, 0.4 restores
        // 0.4 and 0 restores 1.
        player.a(!(volumeBeforeMute > 0f) ? 1f : volumeBeforeMute);
      }
    }
  }

  @Override
  public void setAudioStreamType(int streamtype) {
    player.b(streamtype);
  }

  @Override
  public int getVideoWidth() {
    Format format = player.x();
    if (format != null) {
      // For 90 and 270 degrees, width and height are swapped unless the device is below Lollipop
      // and has no TextureView. For example, a 1920x1080 format at 90 degrees reports width 1080.
      // getVideoHeight applies the same rule.
      switch (format.rotationDegrees) {
        case 90:
        case 270:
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
    // 0 means no format is available yet.
    return 0;
  }

  @Override
  public int getVideoHeight() {
    Format format = player.x();
    if (format != null) {
      // This uses the same swap rule as getVideoWidth. For example, 1920x1080 at 270 degrees
      // reports height 1920.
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
    return playerInfo.getFormat();
  }

  public int getPlayerType() {
    return 1004;
  }

  public String getUserAgent() {
    return c.h.a.c.c1.x.l_2.b();
  }

  public com.google.android.exoplayer2.Format getCurrentFormat2() {
    if (player != null) {
      return player.x();
    }
    return null;
  }

  public boolean isPlaybackReady() {
    return playerInfo.isBuffering();
  }

  /**
   * 创建MediaSource
   *
   * @param url video uri
   */
  public final x createMediaSource(Uri url) {
    // Each call replaces extractorHelper, so after a merge it holds only the factory for the last
    // URI. The listener is copied in at this point, so setEncryptIndexListener must be called
    // before setDataSource to take effect.
    extractorHelper = new CacheAwareMediaSourceFactory();
    extractorHelper.setIndexListener(preparedListener);
    return extractorHelper.createMediaSource(context, url);
  }

  /**
   * 处理视频音频分开的场景
   *
   * @param uris 音视频分开的视频地址
   */
  public final x buildMergeMediaSource(Uri[] uris) {
    Logger.log(TAG, "buildMergeMediaSource");
    // Sources keep the order of the given URIs, so the video URI comes before the audio URI when
    // the split is made.
    x[] media = new x[uris.length];
    for (int i = 0; i < uris.length; i++) {
      media[i] = createMediaSource(uris[i]);
    }
    return new MergingMediaSource(media);
  }

  @Override
  public void onPrepared() {
    Logger.log(TAG, "onPrepared");
    if (onPreparedListener != null) {
      onPreparedListener.onPrepared(this);
    }
  }

  @Override
  public void onAudioOutputFormatChanged() {
    Logger.log(TAG, "onAudioOutputFormatChanged");
    if (onVideoStateListener != null) {
      onVideoStateListener.onAudioOutputFormatChanged();
    }
  }

  @Override
  public void onVideoOutputFormatChanged() {
    Logger.log(TAG, "onVideoOutputFormatChanged");
    if (onVideoStateListener != null) {
      onVideoStateListener.onVideoOutputFormatChanged();
    }
  }

  @Override
  public void onVideoInputFormatChanged(Format format) {
    Logger.log(TAG, "onVideoInputFormatChanged");
    if (onVideoStateListener != null) {
      onVideoStateListener.onVideoInputFormatChanged(format);
    }
  }

  @Override
  public void onBufferedProgress(float progress) {
    Logger.log(TAG, "onBufferedProgress progress=" + progress);
    if (audioFocusManager != null) {
      audioFocusManager.onBufferedProgress(progress);
    }
  }

  @Override
  public void onBufferingUpdate(int value) {
    if (onSeekListener != null) {
      onSeekListener.onBufferingUpdate(value);
    }
  }

  @Override
  public void a(boolean playWhenReady, int playbackState) {
    Logger.log(TAG, "onPlayerStateChanged playWhenReady=" + playWhenReady
        + ", playbackState=" + playbackState);
    switch (playbackState) {
      // States map to listener events as 2 to 701 and 3 to 702, each carrying player.a() as the
      // percentage. On 2 the ProgressTracker is started at 0. On 3 it is reset after the listener
      // has been told.
      case 2: {
        // 播放过程重缓冲也会触发这个时间
        int bufferPercentage = player.a();
        if (audioFocusManager != null) {
          audioFocusManager.onBufferingStart(0.0F);
        }
        if (onVideoStateListener != null) {
          onVideoStateListener.onEvent(this, 701, bufferPercentage);
        }
        Logger.log(TAG, "onPlayerStateChanged BUFFERING_START bufferPercentage=" + bufferPercentage);
        break;
      }
      case 3: {
        int bufferPercentage = player.a();
        if (onVideoStateListener != null) {
          onVideoStateListener.onEvent(this, 702, bufferPercentage);
        }
        if (audioFocusManager != null) {
          audioFocusManager.reset();
        }
        Logger.log(TAG, "onPlayerStateChanged BUFFERING_END bufferPercentage=" + bufferPercentage);
        break;
      }
      case 4:
        onCompletionListener.onStart(this);
        break;
      default:
        break;
    }
  }

  @Override
  public void a(int reason) {
    l0.c(this, reason);
  }

  @Override
  public void d(int mode) {
    l0.a(this, mode);
  }

  @Override
  public void e(int reason) {
    l0.b(this, reason);
  }

  @Override
  public void d(boolean enabled) {
    l0.a(this, enabled);
  }

  @Override
  public void r() {
    l0.a(this);
  }

  @Override
  public void c(boolean isLoading) {
    int bufferPercentage = player.a();
    Logger.log(TAG, "onLoadingChanged isLoading=" + isLoading + " bufferPercentage=" + bufferPercentage);
  }

  @Override
  public void a(j0 params) {
    Logger.log(TAG, "onPlaybackParametersChanged pitch=" + params.b);
  }

  @Override
  public void a(ExoPlaybackException error) {
    if (audioFocusManager != null) {
      audioFocusManager.reset();
    }
    String msg = "";
    Logger.log(TAG, "onPlayerError mSeekHandler SeekState=" + seekState.getState() + "--LastPosition="
        + seekState.getLastPosition());
    // This branch runs only while SEEKING with a non-negative recorded position. Before returning,
    // it puts the state back to IDLE with NO_POSITION, so onErrorListener never sees this error. A
    // second error before the next seekTo no longer matches and is reported normally.
    if (seekState.getState() == SeekState.SEEKING && seekState.getLastPosition() >= 0L) {
      // a failed seek is retried from the last known position instead of being reported.
      player.a(seekState.getLastPosition());
      seekState.setState(SeekState.IDLE);
      seekState.setLastPosition((long) SeekState.NO_POSITION);
      return;
    }
    // For a source error wrapping HttpDataSource.InvalidResponseCodeException, the listener
    // receives that exception's g in place of rendererIndex. The log line still prints error.h. An
    // unknown type leaves msg empty.
    int type = error.g;
    int rendererIndex = error.h;
    switch (type) {
      case 0: // source error
        error.b().printStackTrace();
        msg = Logger.getStackTraceString(error.b());
        if (error.b() instanceof HttpDataSource.InvalidResponseCodeException) {
          rendererIndex = ((HttpDataSource.InvalidResponseCodeException) error.b()).g;
        }
        break;
      case 1: // renderer error
        error.a().printStackTrace();
        msg = Logger.getStackTraceString(error.a());
        break;
      case 2: // unexpected error
        error.c().printStackTrace();
        msg = Logger.getStackTraceString(error.c());
        break;
      default:
        break;
    }
    Logger.log(TAG, "onPlayerError type=" + error.g + ", rendererIndex=" + error.h
        + ", msg=" + msg);
    onErrorListener.onError(this, type, rendererIndex, msg);
  }

  @Override
  public void a(v0 timeline, int reason) {
    l0.a(this, timeline, reason);
  }

  @Override
  @Deprecated
  public void a(v0 timeline, Object manifest, int reason) {
    l0.a(this, timeline, manifest, reason);
  }

  @Override
  public void f(boolean value) {
  }

  @Override
  public void a(TrackGroupArray trackGroups, c.h.a.c.j1.g_2 trackSelections) {
    Logger.log(TAG, "onTracksChanged");
    // Nothing is reported until playerInfo says the player is prepared.
    if (onVideoStateListener != null && playerInfo.isPrepared()) {
      onVideoStateListener.onStatusChanged(isPlaybackReady(), getMediaStats());
    }
  }

  @Override
  public void a(int width, int height, int unAppliedRotationDegrees,
      float pixelWidthHeightRatio) {
    Logger.log(TAG, "onVideoSizeChanged width=" + width + ", height=" + height
        + ", unAppliedRotationDegrees=" + unAppliedRotationDegrees + ", pixelWidthHeightRatio="
        + pixelWidthHeightRatio);
    onVideoSizeListener.onInfo(this, width, height, unAppliedRotationDegrees);
  }

  @Override
  public void onSurfaceCreated() {
    Logger.log(TAG, "onSurfaceCreated");
    onSurfaceSizeListener.onRenderedFirstFrame();
  }

  @Override
  public void a(int width, int height) {
    Logger.log(TAG, "onSurfaceSizeChanged width=" + width + ", height=" + height);
    onSurfaceSizeListener.onVideoSizeChanged(width, height);
  }

  @Override
  public void onRenderedFirstFrame() {
    Logger.log(TAG, "onRenderedFirstFrame");
    if (onVideoStateListener != null) {
      onVideoStateListener.onEvent(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }
    maybeSeekSuccess();
  }

  @Override
  public void notifyAudioRenderFirstFrame() {
    if (onVideoStateListener != null) {
      onVideoStateListener.onEvent(this, 4, 0);
    }
    // An audio first frame ends a seek only after setWaitingAudioFrame(true). Otherwise a seek
    // stays SEEKING until onRenderedFirstFrame.
    if (audioFirstFrameWaiting) {
      Logger.log(TAG, "onAudioRenderFirstFrame...");
      maybeSeekSuccess();
    }
  }

  /**
   * This runs on every first rendered frame, not only after a seek. It always calls player.c(true)
   * and records getDuration() as the next fallback position. It moves the state to SEEK_SUCCESS
   * only from SEEKING.
   */
  public final void maybeSeekSuccess() {
    Logger.log(TAG, "maybeSeekSuccess mSeekHandler CurrentPosition=" + getDuration()
        + "--SeekState=" + seekState.getState());
    player.c(true);
    seekState.setLastPosition((long) getDuration());
    if (seekState.getState() == SeekState.SEEKING) {
      seekState.setState(SeekState.SEEK_SUCCESS);
    }
  }

  public void setWaitingAudioFrame(boolean waiting) {
    this.audioFirstFrameWaiting = waiting;
  }

  @Override
  public void b(c.h.a.c.x0.c_2.a_2 eventTime,
      c.h.a.c.k1.n_2 source,
      c.h.a.c.k1.o_2 spec, boolean isNetworkMedia) {
    Logger.log(TAG, "onTransferEnd isNetwork=" + isNetworkMedia);
    // The transfer end clears the transferring flag for every transfer, network or not.
    if (networkStateTracker != null) {
      networkStateTracker.setTransferring(false);
    }
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime,
      c.h.a.c.k1.n_2 source,
      c.h.a.c.k1.o_2 spec, boolean isNetworkMedia) {
    if (player.k() == 2) {
      Logger.log(TAG, "onTransferStart isNetwork=" + isNetworkMedia);
    }
    // Only network transfers start tracking or mark it as transferring, and tracking is started
    // once. Local reads never start it.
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
        // A null source is reported as an empty string.
        onVideoStateListener.onFirstTransferStart(isNetworkMedia, source != null ? source.b() : "");
      }
    }
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime,
      c.h.a.c.k1.n_2 source,
      c.h.a.c.k1.o_2 spec, boolean isNetworkMedia, int bytesTransferred) {
    player.k();
    if (networkStateTracker != null) {
      networkStateTracker.onBytesTransferred(bytesTransferred);
    }
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.i(this, eventTime);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, float volume) {
    c.h.a.c.x0.b_2.a(this, eventTime, volume);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, int value) {
    c.h.a.c.x0.b_2.d(this, eventTime, value);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, int width, int height) {
    c.h.a.c.x0.b_2.a(this, eventTime, width, height);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, int width, int height,
      int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
    c.h.a.c.x0.b_2.a(this, eventTime, width, height, unAppliedRotationDegrees,
        pixelWidthHeightRatio);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, int value,
      long durationMs) {
    c.h.a.c.x0.b_2.a(this, eventTime, value, durationMs);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, int value,
      long first, long second) {
    c.h.a.c.x0.b_2.b(this, eventTime, value, first, second);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, int trackType,
      c.h.a.c.a1.d_2 counters) {
    c.h.a.c.x0.b_2.b(this, eventTime, trackType, counters);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime,
      int trackType,
      Format format) {
    c.h.a.c.x0.b_2.a(this, eventTime, trackType, format);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, int trackType,
      String decoderName, long initializationDurationMs) {
    c.h.a.c.x0.b_2.a(this, eventTime, trackType, decoderName, initializationDurationMs);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, Surface surface) {
    c.h.a.c.x0.b_2.a(this, eventTime, surface);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime,
      y.b_2 loadEventInfo,
      y.c_2 mediaLoadData) {
    c.h.a.c.x0.b_2.b(this, eventTime, loadEventInfo, mediaLoadData);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime,
      y.b_2 loadEventInfo,
      y.c_2 mediaLoadData,
      IOException error, boolean wasCanceled) {
    c.h.a.c.x0.b_2.a(this, eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, y.c_2 data) {
    c.h.a.c.x0.b_2.a(this, eventTime, data);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, j0 playbackParameters) {
    c.h.a.c.x0.b_2.a(this, eventTime, playbackParameters);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, c.h.a.c.y0.k_2 audioAttributes) {
    c.h.a.c.x0.b_2.a(this, eventTime, audioAttributes);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, ExoPlaybackException error) {
    c.h.a.c.x0.b_2.a(this, eventTime, error);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, Metadata metadata) {
    c.h.a.c.x0.b_2.a(this, eventTime, metadata);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, TrackGroupArray trackGroups,
      c.h.a.c.j1.g_2 trackSelections) {
    c.h.a.c.x0.b_2.a(this, eventTime, trackGroups, trackSelections);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, Exception error) {
    c.h.a.c.x0.b_2.a(this, eventTime, error);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, boolean value) {
    c.h.a.c.x0.b_2.b(this, eventTime, value);
  }

  @Override
  public void a(c.h.a.c.x0.c_2.a_2 eventTime, boolean playWhenReady,
      int playbackState) {
    c.h.a.c.x0.b_2.a(this, eventTime, playWhenReady, playbackState);
  }

  @Override
  public void a(c.h.a.c.y0.k_2 audioAttributes) {
    c.h.a.c.y0.m_2.a(this, audioAttributes);
  }

  @Override
  public void b(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.g(this, eventTime);
  }

  @Override
  public void b(c.h.a.c.x0.c_2.a_2 eventTime, float value) {
    c.h.a.c.x0.b_2.b(this, eventTime, value);
  }

  @Override
  public void b(c.h.a.c.x0.c_2.a_2 eventTime, int value) {
    c.h.a.c.x0.b_2.c(this, eventTime, value);
  }

  @Override
  public void b(c.h.a.c.x0.c_2.a_2 eventTime, int value,
      long first, long second) {
    c.h.a.c.x0.b_2.a(this, eventTime, value, first, second);
  }

  @Override
  public void b(c.h.a.c.x0.c_2.a_2 eventTime, int trackType,
      c.h.a.c.a1.d_2 counters) {
    c.h.a.c.x0.b_2.a(this, eventTime, trackType, counters);
  }

  @Override
  public void b(c.h.a.c.x0.c_2.a_2 eventTime,
      y.b_2 loadEventInfo,
      y.c_2 mediaLoadData) {
    c.h.a.c.x0.b_2.a(this, eventTime, loadEventInfo, mediaLoadData);
  }

  @Override
  public void b(c.h.a.c.x0.c_2.a_2 eventTime, boolean value) {
    c.h.a.c.x0.b_2.a(this, eventTime, value);
  }

  @Override
  public void c(float volume) {
    c.h.a.c.y0.m_2.a(this, volume);
  }

  @Override
  public void c(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.d(this, eventTime);
  }

  @Override
  public void c(c.h.a.c.x0.c_2.a_2 eventTime, int value) {
    c.h.a.c.x0.b_2.g(this, eventTime, value);
  }

  @Override
  public void c(c.h.a.c.x0.c_2.a_2 eventTime,
      y.b_2 loadEventInfo,
      y.c_2 mediaLoadData) {
    c.h.a.c.x0.b_2.c(this, eventTime, loadEventInfo, mediaLoadData);
  }

  @Override
  public void d(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.b(this, eventTime);
  }

  @Override
  public void d(c.h.a.c.x0.c_2.a_2 eventTime, int value) {
    c.h.a.c.x0.b_2.e(this, eventTime, value);
  }

  @Override
  public void e(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.f(this, eventTime);
  }

  @Override
  public void e(c.h.a.c.x0.c_2.a_2 eventTime, int value) {
    c.h.a.c.x0.b_2.a(this, eventTime, value);
  }

  @Override
  public void f(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.a(this, eventTime);
  }

  @Override
  public void f(c.h.a.c.x0.c_2.a_2 eventTime, int value) {
    c.h.a.c.x0.b_2.f(this, eventTime, value);
  }

  @Override
  public void g(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.e(this, eventTime);
  }

  @Override
  public void g(c.h.a.c.x0.c_2.a_2 eventTime, int value) {
    c.h.a.c.x0.b_2.b(this, eventTime, value);
  }

  @Override
  public void h(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.j(this, eventTime);
  }

  @Override
  public void i(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.c(this, eventTime);
  }

  @Override
  public void j(c.h.a.c.x0.c_2.a_2 eventTime) {
    c.h.a.c.x0.b_2.h(this, eventTime);
  }
}
