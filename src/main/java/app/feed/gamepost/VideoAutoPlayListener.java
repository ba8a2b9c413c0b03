/*
 * Auto-plays the first fully visible video post in a RecyclerView feed. When scrolling goes idle,
 * or on the first onScrolled call, it maps that row past the XRecyclerView headers to a
 * GamePostItem and plays the item's first attachment. It keeps the playing position and item, plus
 * the row's surface, cover and play-button views, so the next play can restore the old row and
 * report play_end for it. playItem passes this object into the player params, so it also receives
 * the player's callbacks. It feeds buffering, first-frame and completion to the VideoControlView
 * and forwards index, message, progress, info and seek events to PlayerEvents.
 */
package app.feed.gamepost;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.braroria.ui.GamePostAdapter;
import app.player.MediaEventListener;
import app.player.MediaParams;
import app.player2.PlayerEvents;
import app.sp.hook.EventTracker;
import app.util2.LogUtils;
import app.video.control.VideoControlView;

import com.prinerel.model.video.GamePostItem;
import com.ixnobex.library.encrypt.EncryptIndex;
import com.mobile.indiapp.R;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import kotlin.jvm.internal.Intrinsics;

import player.format.PlayerStats;

public final class VideoAutoPlayListener extends RecyclerView.OnScrollListener implements MediaEventListener {

    /**
     * One controller serves every row: playItem releases it and attaches it to the new row's
     * container each time.
     */
    public final VideoControlView videoController;
    /**
     * Raw adapter position of the playing row, -1 when none. It is compared with
     * findFirstCompletelyVisibleItemPosition(), which also returns -1 when no row is fully
     * visible, so in that case, with nothing playing, no play starts.
     */
    public int playingPosition;
    public GamePostItem currentItem;
    /**
     * Set by the first onScrolled call, so only that call starts playback; later plays wait for
     * SCROLL_STATE_IDLE. RecyclerView also calls onScrolled with zero offsets after a layout that
     * changes the visible range, so the first page can start without a user scroll.
     */
    public boolean hasScrolled;
    /**
     * Views of the playing row, kept so playItem, onCompletion and resetViews can show its cover
     * and play button again.
     */
    public View videoView;
    public View coverView;
    public View playButtonView;

    public VideoAutoPlayListener(VideoControlView videoController) {
        super();
        Intrinsics.checkParameterIsNotNull(videoController, "videoController");
        this.videoController = videoController;
        playingPosition = -1;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        LogUtils.logVerbose("stateChange " + newState);
        // Only a settled list triggers auto-play; dragging and settling states are ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            autoPlayVisibleItem(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        if (!hasScrolled) {
            autoPlayVisibleItem(recyclerView);
        }
        hasScrolled = true;
    }


    public final void autoPlayVisibleItem(RecyclerView recyclerView) {
        RecyclerView.LayoutManager rawLayoutManager = recyclerView.getLayoutManager();
        // Any layout manager that is not a LinearLayoutManager leaves auto-play off, since the
        // visible-position lookup needs it.
        if (!(rawLayoutManager instanceof LinearLayoutManager)) {
            rawLayoutManager = null;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) rawLayoutManager;
        if (layoutManager != null) {
            // Nothing is restarted when the position returned by findFirstCompletelyVisibleItemPosition() is already the one playing.
            int mid = layoutManager.findFirstCompletelyVisibleItemPosition();
            //如果当前位置已经在播放，就直接返回
            if (playingPosition == mid) {
                return;
            }

            RecyclerView.Adapter rawAdapter = recyclerView.getAdapter();
            // Header rows are only known through XRecyclerView's WrapAdapter; with any other
            // adapter nothing plays.
            if (!(rawAdapter instanceof XRecyclerView.WrapAdapter)) {
                rawAdapter = null;
            }
            XRecyclerView.WrapAdapter wrapAdapter = (XRecyclerView.WrapAdapter) rawAdapter;
            if (wrapAdapter != null) {
                // The adapter position is mapped past the header rows. With 2 headers, mid = 5
                // gives data 3 and view 5. mid = 1 lands on a header and is clamped to data 0 and
                // view 2, the first data row.
                int midUnderHeaders = wrapAdapter.getHeadersCount();
                int minus = mid - midUnderHeaders;
                int dataPosition = minus < 0 ? 0 : minus;
                int viewPosition = minus >= 0 ? mid : midUnderHeaders;

                // The same wrap adapter is read again and unwrapped to reach the GamePostAdapter,
                // which holds the items by data position.
                RecyclerView.Adapter rawAdapter2 = recyclerView.getAdapter();
                if (!(rawAdapter2 instanceof XRecyclerView.WrapAdapter)) {
                    rawAdapter2 = null;
                }
                XRecyclerView.WrapAdapter unwrappedAdapter = (XRecyclerView.WrapAdapter) rawAdapter2;
                RecyclerView.Adapter innerAdapter = unwrappedAdapter != null ? unwrappedAdapter.getWrappedAdapter() : null;
                if (!(innerAdapter instanceof GamePostAdapter)) {
                    innerAdapter = null;
                }
                GamePostAdapter postAdapter = (GamePostAdapter) innerAdapter;
                if (postAdapter != null) {
                    GamePostItem item = postAdapter.getItem(dataPosition);
                    if (item != null) {
                        // The row view is found by the header-adjusted view position; a row that
                        // is not laid out gives null and nothing plays.
                        View view = layoutManager.findViewByPosition(viewPosition);
                        if (view != null) {
                            // The raw position mid is passed on and stored as
                            // playingPosition, so the skip check above compares like with like.
                            playItem(item, view, mid, "auto");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns with no change unless the item view has both player_container and iv_video_cover. The
     * previous item's play_end is reported first. An item with no attachment or an empty first
     * video URL returns right after that report, leaving playingPosition and the saved views
     * unchanged.
     */
    public final void playItem(GamePostItem data, View itemView, int position, String from) {
        // Both lookups are on the row view, while surface_view is searched only inside the player
        // container.
        ViewGroup playerContainer = itemView.findViewById(R.id.player_container);
        if (playerContainer != null) {
            View cover = itemView.findViewById(R.id.iv_video_cover);
            if (cover != null) {
                View videoView = playerContainer.findViewById(R.id.surface_view);
                View play = itemView.findViewById(R.id.iv_play);
                // Reported before release() so getPlayerPosition() still gives the old video's
                // progress.
                reportPlayEnd();
                if (data.getAttachments() == null || data.getAttachments().isEmpty()
                        || data.getAttachments().get(0).getVideoUrl().length() == 0) return;
                //播放
                videoController.release();
                // Passing this as the listener routes the new player's callbacks to the
                // MediaEventListener methods below.
                MediaParams mediaParams = VideoControlView.Companion.buildParams(data.getAttachments().get(0).getVideoUrl(), null, this, 0);
                videoController.attachToLayout(playerContainer, mediaParams);
                videoController.startVideo();
                cover.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                //重置上次的播放item
                if (this.videoView != null) {
                    this.videoView.setVisibility(View.INVISIBLE);
                }
                if (this.coverView != null) {
                    this.coverView.setVisibility(View.VISIBLE);
                }
                if (this.playButtonView != null) {
                    this.playButtonView.setVisibility(View.VISIBLE);
                }
                // State is replaced only after the old row's views were restored, since the fields
                // still pointed at them until here.
                playingPosition = position;
                this.videoView = videoView;
                this.coverView = cover;
                this.playButtonView = play;
                currentItem = data;
                // play_duration is read right after startVideo(); vid_time is the first
                // attachment's duration, or an empty string when attachments are null.
                EventTracker.trackPostEvent("group_video_play_start", null, currentItem,
                        "page", "list",
                        "play_duration", String.valueOf(videoController.getPlayerPosition()),
                        "play_type", videoController.getTriggerSource(),
                        "vid_time", currentItem != null && currentItem.getAttachments() != null
                                && currentItem.getAttachments().get(0) != null
                                ? String.valueOf(currentItem.getAttachments()
                                .get(0).getDuration()) : "");
            }
        }
    }

    /**
     * currentItem is not cleared here, so each call reports the same item until playItem or
     * resetViews replaces it.
     */
    public final void reportPlayEnd() {
        GamePostItem currentItem = this.currentItem;
        if (currentItem != null) {
            EventTracker.trackPostEvent("group_video_play_end", null, currentItem,
                    "page", "list",
                    "play_duration", String.valueOf(videoController.getPlayerPosition()),
                    "play_type", videoController.getTriggerSource(),
                    "vid_time", this.currentItem != null && this.currentItem.getAttachments() != null
                            && this.currentItem.getAttachments().get(0) != null
                            ? String.valueOf(this.currentItem.getAttachments()
                            .get(0).getDuration()) : "");
        }
    }

    /**
     * Returns the listener to its initial state: playingPosition -1 lets the next idle scroll
     * start a row again, even the same one.
     */
    public final void resetViews() {
        videoController.release();
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
        }
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        if (playButtonView != null) {
            playButtonView.setVisibility(View.VISIBLE);
        }
        videoView = null;
        coverView = null;
        playButtonView = null;
        playingPosition = -1;
        currentItem = null;
    }

    @Override
    public void onMediaInfoBufferingStart() {
        videoController.showLoading();
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        videoController.startProgressUpdates();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        videoController.setBufferProgress(percent);
    }

    @Override
    public void onPlayerPlay() {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onSeekTo(int progress, int maxProgress) {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onPrepared(int duration) {

    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame marks the controller ready and turns volume on.
        videoController.onPlayerReady();
        videoController.setVolumeEnabled(true);
    }

    @Override
    public void onSurfaceChanged() {

    }

    /**
     * The row state is kept, so playingPosition still equals that row, and a later idle scroll
     * that finds it first fully visible does not restart it.
     */
    @Override
    public void onCompletion() {
        if (videoView != null) {
            // The surface is set GONE here, where playItem and resetViews use INVISIBLE.
            videoView.setVisibility(View.GONE);
        }
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        if (playButtonView != null) {
            playButtonView.setVisibility(View.VISIBLE);
        }
        videoController.showPlayButton();
        reportPlayEnd();
    }

    @Override
    public boolean onError(int what, int extra, String msg) {
        return false;
    }

    @Override
    public boolean isApolloInstall() {
        return false;
    }

    @Override
    public void onIndexReady(EncryptIndex encryptIndex) {
        // Index, message, progress, info and seek callbacks are handed to PlayerEvents with this
        // listener as source.
        PlayerEvents.notifyIndex(this, encryptIndex);
    }

    @Override
    public void onMessage(boolean encrypted, String message) {
        PlayerEvents.notifyMessage(this, encrypted, message);
    }

    @Override
    public void onTimeUpdate(int timeMs) {
        PlayerEvents.notifyProgress(this, timeMs);
    }

    @Override
    public void onInfoChanged(boolean hajack, PlayerStats info) {
        PlayerEvents.notifyInfo(this, hajack, info);
    }

    @Override
    public void onPositionChanged(long position) {
        PlayerEvents.notifySeek(this, position);
    }

    @Override
    public void onVM3U8Info(int creationSpeed, int allSize) {

    }

    @Override
    public boolean isVid() {
        return false;
    }

    @Override
    public void onEnterFullScreen() {

    }

    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onStop() {
        // Stopping turns volume back on.
        videoController.setVolumeEnabled(true);
    }
}
