/*
 * Drives an on-screen control overlay for one MediaManager video player inside an activity.
 * attachToLayout must run first: it records the root layout, moves the player view into its
 * video_view, wires the seek bar and buttons, and fills in the duration labels. Two main-thread
 * runnables share the rootView and player fields: one refreshes the time label and seek bar every
 * second, and the other hides the overlay. Fullscreen, mute and the last play state are mirrored
 * into an activity-scoped DialogStateViewModel, so other users of that model see them. release
 * destroys the player and cancels both runnables.
 */
package app.video.control;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import app.player.MediaEventListener;
import app.player.MediaManager;
import app.player.MediaParams;
import app.sp.hook.DurationFormatter;
import app.video.util.PlayerUtils;
import app.viewmodel.state.DialogStateViewModel;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.common.BaseApplication;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every view lookup goes through rootView and is null-guarded, so UI methods called before
 * attachToLayout silently do nothing instead of throwing.
 */
public final class VideoControlView
  implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
  /**
   * Shared instance used to build the MediaParams that attachToLayout expects.
   */
  public static final Factory Companion = new Factory();
  public final BaseActivity activity;
  public final Runnable hideRunnable;
  /**
   * Written only by syncPosition, so it holds a snapshot of the player position rather than a live
   * value.
   */
  public int position;
  public final Runnable progressRunnable;
  /**
   * Created in the constructor and kept for the object's lifetime; release destroys it but does
   * not replace it.
   */
  public MediaManager player;
  /**
   * Null until attachToLayout stores the video layout here.
   */
  public View rootView;
  /**
   * Starts as "auto" and becomes "click" once the user taps the play button; nothing resets it.
   */
  public String triggerSource;
  public final DialogStateViewModel viewModel;
  
  public VideoControlView(BaseActivity baseActivity)
  {
    Intrinsics.checkNotNullParameter(baseActivity, "mActivity");
    activity = baseActivity;
    // ViewModelProviders.of(activity) scopes the model to the activity, so any component asking
    // the same activity for DialogStateViewModel shares this instance and its flags.
    ViewModel model = ViewModelProviders.of(activity).get(DialogStateViewModel.class);
    Intrinsics.checkNotNullExpressionValue(model, "ViewModelProviders.of(mA\u2026ateViewModel::class.java)");
    viewModel = ((DialogStateViewModel)model);
    triggerSource = "auto";
    // Each tick reads the player position, shows it in cur_duration, stores it in the view model
    // and moves the seek bar, then reposts itself one second later. The loop runs until
    // showLoading or release removes it from the main handler.
    progressRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        int position = player.getCurrentPosition();
        Object view = rootView;
        if (view != null)
        {
          view = (TextView)((View)view).findViewById(R.id.cur_duration);
          if (view != null) {
            ((TextView)view).setText(DurationFormatter.formatDuration(position));
          }
        }
        // Published to the view model even when rootView is null, so observers keep getting
        // positions without a layout attached.
        viewModel.setPosition(position);
        view = rootView;
        // Only calls setProgress when the bar differs from the position. Because the change is
        // programmatic, onProgressChanged receives fromUser false and does not seek.
        if ((view == null) || ((SeekBar)((View)view).findViewById(R.id.seek_bar) == null) || (((SeekBar)((View)view).findViewById(R.id.seek_bar)).getProgress() != position))
        {
          view = rootView;
          if (view != null)
          {
            view = (SeekBar)((View)view).findViewById(R.id.seek_bar);
            if (view != null) {
              ((SeekBar)view).setProgress(position);
            }
          }
        }
        // Reposting from inside run keeps a one-second cadence; startProgressUpdates posts the
        // first tick.
        BaseApplication.getMainHandler().postDelayed(this, 1000L);
      }
    };
    // Posted with a delay by scheduleHide and onStopTrackingTouch and immediately by the play
    // button. It is cancelled while the user drags the seek bar.
    hideRunnable = new Runnable()
    {
      @Override
      public final void run()
      {
        VideoControlView.this.hideControls();
      }
    };
    // The player exists before any layout is attached, so getters such as getDuration work even
    // when attachToLayout has not run.
    player = new MediaManager(activity);
  }
  
  public final void hideControls()
  {
    setControlsVisibility(View.GONE);
  }
  
  /**
   * Applies one visibility value to the shadow cover, both duration labels, the seek bar and the
   * three button icons. The loading spinner is left alone.
   */
  public final void setControlsVisibility(int visibility)
  {
    Object view = rootView;
    if (view != null)
    {
      view = ((View)view).findViewById(R.id.shadow_cover);
      if (view != null) {
        ((View)view).setVisibility(visibility);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (TextView)((View)view).findViewById(R.id.total_duration);
      if (view != null) {
        ((TextView)view).setVisibility(visibility);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (TextView)((View)view).findViewById(R.id.cur_duration);
      if (view != null) {
        ((TextView)view).setVisibility(visibility);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (SeekBar)((View)view).findViewById(R.id.seek_bar);
      if (view != null) {
        ((SeekBar)view).setVisibility(visibility);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = ((View)view).findViewById(R.id.shadow_cover);
      if (view != null) {
        ((View)view).setVisibility(visibility);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (ImageView)((View)view).findViewById(R.id.iv_enter_full);
      if (view != null) {
        ((ImageView)view).setVisibility(visibility);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (ImageView)((View)view).findViewById(R.id.iv_play);
      if (view != null) {
        ((ImageView)view).setVisibility(visibility);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (ImageView)((View)view).findViewById(R.id.iv_volume);
      if (view != null) {
        ((ImageView)view).setVisibility(visibility);
      }
    }
  }
  
  /**
   * The order matters: the player view is freed from its old parent before being added to
   * video_view, and initProgress runs after player.init so the duration it reads comes from the
   * new params.
   */
  public final void attachToLayout(ViewGroup videoLayout, MediaParams params)
  {
    Intrinsics.checkNotNullParameter(videoLayout, "videoLayout");
    Intrinsics.checkNotNullParameter(params, "params");
    rootView = videoLayout;
    FrameLayout playerView = player.getPlayerView();
    ViewParent parent;
    if (playerView != null) {
      parent = playerView.getParent();
    } else {
      parent = null;
    }
    // detach the player view from its previous container
    ViewGroup oldContainer = (parent instanceof ViewGroup) ? (ViewGroup)parent : null;
    // Android refuses to add a view that still has a parent, so the old container is emptied
    // first. removeAllViews drops every child of that container, not just the player view.
    if (oldContainer != null) {
      oldContainer.removeAllViews();
    }
    player.init(params);
    FrameLayout videoView = videoLayout.findViewById(R.id.video_view);
    if (videoView != null) {
      videoView.addView(player.getPlayerView());
    }
    // The -1 values are passed straight through to the player; this class does no size handling of
    // its own.
    player.setVideoAreaSize(-1, -1);
    SeekBar seekBar = videoLayout.findViewById(R.id.seek_bar);
    if (seekBar != null) {
      seekBar.setOnSeekBarChangeListener(this);
    }
    // If the duration is not known yet (zero or less), this does nothing; onPlayerReady calls
    // initProgress again once playback is ready.
    initProgress();
    bindClickListeners();
  }
  
  public final void bindClickListeners()
  {
    Object view = rootView;
    if (view != null)
    {
      view = (ImageView)((View)view).findViewById(R.id.iv_enter_full);
      if (view != null) {
        ((ImageView)view).setOnClickListener(this);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (ImageView)((View)view).findViewById(R.id.iv_play);
      if (view != null) {
        ((ImageView)view).setOnClickListener(this);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (ImageView)((View)view).findViewById(R.id.iv_volume);
      if (view != null) {
        ((ImageView)view).setOnClickListener(this);
      }
    }
  }
  
  /**
   * Sets the seek bar maximum to the duration, so progress and position share units. For example,
   * with a duration of 90000 the bar runs 0 to 90000, the current label resets to "00:00" and the
   * total label shows formatDuration(90000).
   */
  public final void initProgress()
  {
    int duration = player.getDuration();
    // Leaves the bar and labels untouched for an unknown or zero duration instead of setting a
    // maximum of 0.
    if (duration <= 0) {
      return;
    }
    Object view = rootView;
    if (view != null)
    {
      view = (SeekBar)((View)view).findViewById(R.id.seek_bar);
      if (view != null) {
        ((SeekBar)view).setMax(duration);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (TextView)((View)view).findViewById(R.id.cur_duration);
      if (view != null) {
        ((TextView)view).setText("00:00");
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (TextView)((View)view).findViewById(R.id.total_duration);
      if (view != null) {
        ((TextView)view).setText(DurationFormatter.formatDuration(duration));
      }
    }
  }
  
  public final int getDuration()
  {
    return player.getDuration();
  }
  
  public final int getPlayerPosition()
  {
    return player.getCurrentPosition();
  }
  
  public final int getPlayerState()
  {
    return player.getCurrState();
  }
  
  public final int getPosition()
  {
    return position;
  }
  
  public final String getTriggerSource()
  {
    return triggerSource;
  }
  
  /**
   * A null view or an id that matches none of the three buttons falls through with no effect.
   */
  @Override
  public void onClick(View view)
  {
    Integer viewId;
    if (view != null) {
      viewId = Integer.valueOf(view.getId());
    } else {
      viewId = null;
    }
    if ((viewId != null) && (viewId.intValue() == R.id.iv_enter_full))
    {
      // The view model's empty flag tracks fullscreen: true after enterFullScreen and false after
      // exitFullScreen, so each tap flips it.
      if (viewModel.isEmpty())
      {
        player.exitFullScreen();
        viewModel.setEmpty(false);
      }
      else
      {
        player.enterFullScreen();
        viewModel.setEmpty(true);
      }
      // The error flag is set to true on every fullscreen tap, whichever way it toggled.
      viewModel.setError(true);
    }
    else if ((viewId == null) || (viewId.intValue() != R.id.iv_play))
    {
      if ((viewId != null) && (viewId.intValue() == R.id.iv_volume))
      {
        // The refreshing flag holds the mute state: it is flipped first, then passed to the
        // player, so the player and the icon always follow the new value.
        viewModel.setRefreshing(!viewModel.isRefreshing());
        player.setMute(viewModel.isRefreshing());
        updateVolumeIcon();
      }
    }
    else
    {
      player.togglePlay();
      updatePlayIcon(player.getCurrState());
      // The player's new state is copied into the view model's page size field for observers.
      viewModel.setPageSize(player.getCurrState());
      // In state 4 the pending hide is cancelled so the controls stay visible. In any other state
      // the hide runs on the next main-loop pass.
      if (player.getCurrState() == 4) {
        BaseApplication.getMainHandler().removeCallbacks(hideRunnable);
      } else {
        BaseApplication.getMainHandler().post(hideRunnable);
      }
      triggerSource = "click";
    }
  }
  
  /**
   * Hides the overlay and spinner, then reads the now-available duration into the labels. If the
   * activity is not started, it pauses at once so playback does not run in the background.
   */
  public final void onPlayerReady()
  {
    hideControls();
    Object view = rootView;
    if (view != null)
    {
      view = (ProgressBar)((View)view).findViewById(R.id.loading_progress);
      if (view != null) {
        ((ProgressBar)view).setVisibility(View.GONE);
      }
    }
    initProgress();
    // This uses the same check as resumePlayback.
    if (!activity.isStarted()) {
      player.pausePlayer();
    }
  }
  
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Programmatic setProgress calls from the progress loop reach here with fromUser false and
    // must not seek.
    if (!fromUser) {
      return;
    }
    // Dragging after playback reaches state 5 restarts it with replay and hides the play icon,
    // then seeks to the dragged point.
    if (player.getCurrState() == 5)
    {
      player.replay();
      Object view = rootView;
      if (view != null)
      {
        view = (ImageView)((View)view).findViewById(R.id.iv_play);
        if (view != null) {
          ((ImageView)view).setVisibility(View.GONE);
        }
      }
    }
    // The progress value is used as a player position directly, since initProgress set the bar
    // maximum to the player duration.
    player.seekTo(progress);
  }
  
  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    // The overlay stays up for the whole drag.
    BaseApplication.getMainHandler().removeCallbacks(hideRunnable);
  }
  
  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    // The three-second hide timer restarts when the finger lifts.
    BaseApplication.getMainHandler().postDelayed(hideRunnable, 3000L);
  }
  
  /**
   * Returns true only when fullscreen was active and has just been exited, which also clears the
   * flag. Otherwise it changes nothing and returns false.
   */
  public final boolean pauseIfPlaying()
  {
    if (viewModel.isEmpty())
    {
      player.exitFullScreen();
      viewModel.setEmpty(false);
      return true;
    }
    return false;
  }
  
  public final void pauseVideo()
  {
    player.pausePlayer();
  }
  
  public final void playVideo()
  {
    player.startPlayer();
  }
  
  /**
   * Cancels both runnables so neither touches the destroyed player or a detached layout later.
   */
  public final void release()
  {
    player.destroy();
    BaseApplication.getMainHandler().removeCallbacks(progressRunnable);
    BaseApplication.getMainHandler().removeCallbacks(hideRunnable);
  }
  
  public final void releaseVideo()
  {
    player.stopPlayer();
  }
  
  /**
   * Pauses only when the activity is not started; it never starts playback itself.
   */
  public final void resumePlayback()
  {
    if (!activity.isStarted()) {
      player.pausePlayer();
    }
  }
  
  /**
   * Each call posts another delayed hide; earlier ones are not cancelled here.
   */
  public final void scheduleHide()
  {
    BaseApplication.getMainHandler().postDelayed(hideRunnable, 3000L);
  }
  
  /**
   * The secondary progress shares the bar's maximum, so the value must use the same units as the
   * duration.
   */
  public final void setBufferProgress(int progress)
  {
    Object view = rootView;
    if (view != null)
    {
      view = (SeekBar)((View)view).findViewById(R.id.seek_bar);
      if (view != null) {
        ((SeekBar)view).setSecondaryProgress(progress);
      }
    }
  }
  
  /**
   * Writes the mute state to both the player and the view model, but leaves the icon as it is
   * until updateVolumeIcon or showControls runs.
   */
  public final void setVolumeEnabled(boolean mute)
  {
    player.setMute(mute);
    viewModel.setRefreshing(mute);
  }
  
  public final void showControls()
  {
    // States below 3 leave the overlay hidden. For example, state 2 returns early, while states 3
    // and above show the controls and refresh both icons.
    if (player.getCurrState() < 3) {
      return;
    }
    setControlsVisibility(View.VISIBLE);
    updatePlayIcon(player.getCurrState());
    updateVolumeIcon();
  }
  
  public final void showLoading()
  {
    Object view = rootView;
    if (view != null)
    {
      view = (ProgressBar)((View)view).findViewById(R.id.loading_progress);
      if (view != null) {
        ((ProgressBar)view).setVisibility(View.VISIBLE);
      }
    }
    int position = getPlayerPosition();
    if (position == 5) {
      hideControls();
    }
    // Stops the once-per-second loop while loading; startProgressUpdates starts it again.
    BaseApplication.getMainHandler().removeCallbacks(progressRunnable);
  }
  
  /**
   * Shows the play icon and forces the play image, whatever the player state.
   */
  public final void showPlayButton()
  {
    Object view = rootView;
    if (view != null)
    {
      view = (ImageView)((View)view).findViewById(R.id.iv_play);
      if (view != null) {
        ((ImageView)view).setVisibility(View.VISIBLE);
      }
    }
    view = rootView;
    if (view != null)
    {
      view = (ImageView)((View)view).findViewById(R.id.iv_play);
      if (view != null) {
        ((ImageView)view).setImageResource(R.drawable.ic_video_play);
      }
    }
  }
  
  /**
   * Hides the spinner and schedules the first progress tick one second out.
   */
  public final void startProgressUpdates()
  {
    Object view = rootView;
    if (view != null)
    {
      view = (ProgressBar)((View)view).findViewById(R.id.loading_progress);
      if (view != null) {
        ((ProgressBar)view).setVisibility(View.GONE);
      }
    }
    BaseApplication.getMainHandler().postDelayed(progressRunnable, 1000L);
  }
  
  public final void startVideo()
  {
    player.startPlayer();
  }
  
  /**
   * Copies the live player position into the position field that getPosition returns.
   */
  public final void syncPosition()
  {
    position = player.getCurrentPosition();
  }
  
  /**
   * The icon is chosen by state: 3 gives the replay image, 5 gives the play image, and any other
   * value gives the pause image.
   */
  public final void updatePlayIcon(int state)
  {
    Object view;
    if (state != 3)
    {
      if (state != 5)
      {
        view = rootView;
        if (view != null)
        {
          view = (ImageView)((View)view).findViewById(R.id.iv_play);
          if (view != null) {
            ((ImageView)view).setImageResource(R.drawable.ic_video_pause);
          }
        }
      }
      else
      {
        view = rootView;
        if (view != null)
        {
          view = (ImageView)((View)view).findViewById(R.id.iv_play);
          if (view != null) {
            ((ImageView)view).setImageResource(R.drawable.ic_video_play);
          }
        }
      }
    }
    else
    {
      view = rootView;
      if (view != null)
      {
        view = (ImageView)((View)view).findViewById(R.id.iv_play);
        if (view != null) {
          ((ImageView)view).setImageResource(R.drawable.ic_video_replay);
        }
      }
    }
  }
  
  /**
   * The icon is read from the view model's mute flag, not from the player, so the two must be kept
   * in step by the callers.
   */
  public final void updateVolumeIcon()
  {
    Object view;
    if (viewModel.isRefreshing())
    {
      view = rootView;
      if (view != null)
      {
        view = (ImageView)((View)view).findViewById(R.id.iv_volume);
        if (view != null) {
          ((ImageView)view).setImageResource(R.drawable.ic_volume_off);
        }
      }
    }
    else
    {
      view = rootView;
      if (view != null)
      {
        view = (ImageView)((View)view).findViewById(R.id.iv_volume);
        if (view != null) {
          ((ImageView)view).setImageResource(R.drawable.ic_volume_on);
        }
      }
    }
  }
  
  public static final class Factory
  {
    public Factory() {}
    
    /**
     * Wraps the single URL in a one-element array and fixes the ExoPlayer type. startPosition and
     * listener are passed through unchanged; only mediaUrl is null-checked.
     */
    public final MediaParams buildParams(String mediaUrl, ViewGroup container, MediaEventListener listener, int startPosition)
    {
      Intrinsics.checkNotNullParameter(mediaUrl, "mediaUrl");
      MediaParams.Builder builder = new MediaParams.Builder();
      builder.setMediaUrls(new String[] { mediaUrl });
      builder.setContainer(container);
      builder.setListener(listener);
      builder.setStartPosition(startPosition);
      // A buffer size of 1 is passed to the player as given.
      builder.setBufferSize(1);
      builder.setPlayerType(PlayerUtils.TYPE_EXO);
      return builder.build();
    }
  }
}
