/*
 * Wraps an embedded web player page behind the app's player interface: Java calls become
 * javascript: URLs loaded into the WebContainer, and the page answers with named string actions
 * handled by YouTubeJsHandler. The page is built once from a raw HTML template. Until the page
 * reports onReady, playVideo only stores the url and params, and onReady then cues that stored
 * request. The outer player, its JS handler and its web client share ready, loading, playState,
 * position and seeking, which the inner classes reach through the static accessors at the end.
 * releaseAll clears all of it, so the next playVideo loads the page again.
 */
package app.player.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import app.util2.IoUtils;
import app.util.Logger;
import app.player.util.Parsers;
import app.player.util.PlayerSupport;
import app.player.wrapper.web.PlayerVars;
import app.player.wrapper.web.ResourceLoader;
import app.resources.R;

import com.ixnobex.library.player.IPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class YouTubePlayer extends BasePlayer {

    public static final String TAG = "QT_" + YouTubePlayer.class.getSimpleName();

    public String url;
    public Map<String, String> params;
    /**
     * Percent from 0 to 100, taken from the page's loaded fraction times 100; for example, 0.37
     * becomes 37.
     */
    public int bufferPercent;
    public PlayerVars playerVars;
    /**
     * Mirrors the last state string the page reported, and playVideo sets it to CUED early;
     * isPlaying and isActive read only this field.
     */
    public IPlayer.PlayState playState = IPlayer.PlayState.NONE;
    /**
     * False after each playVideo until the first onStateChange arrives; that first change reports
     * to the result listener once, and start() sends play only when this is set.
     */
    public boolean autoPlay = false;
    /**
     * Set by onReady and cleared only by releaseAll; it gates the javascript calls below, since
     * the page functions they name exist only once the page is up.
     */
    public boolean ready = false;
    /**
     * Stops a second page load while one is in progress; cleared by releaseAll, or by onError
     * before the page is ready.
     */
    public boolean loading = false;
    /**
     * Raised by initPlayer for the empty preload and lowered by every playVideo, so errors from
     * the bare page are dropped but errors for a real video are reported.
     */
    public boolean suppressErrors = false;
    public YouTubeJsHandler jsHandler;
    /**
     * Makes onRenderedFirstFrame fire only once per playVideo request.
     */
    public boolean firstFrame = false;
    /**
     * True from a seek sent to the ready page until the next currentSeconds report, which
     * onCurrentSeconds filters against position.
     */
    public boolean seeking;

    public YouTubePlayer(Context context, WebContainer webContainer) {
        super(context, webContainer);
        ResourceLoader.get(context);
        // The web client is installed before any page load, so request interception and error
        // routing also cover the first load.
        this.webContainer.setWebViewClientCallBack(new YouTubeWebClient(this));
        playerVars = new PlayerVars();
        jsHandler = new YouTubeJsHandler();
        this.webContainer.setJsHandler(jsHandler);
        // The page is preloaded only when PlayerSupport allows it; otherwise the first playVideo
        // triggers the load.
        if (PlayerSupport.isSupported(context)) {
            initPlayer();
        }
        seeking = false;
    }

    // Loads the player page up front; errors are ignored until a real video is requested
    public final void initPlayer() {
        // An empty url loads the template page because nothing is ready or loading yet; once
        // ready, executePlay ignores the empty url, so nothing is cued.
        setUrl("", null);
        // Must run after setUrl, because playVideo resets suppressErrors to false.
        suppressErrors = true;
    }

    @Override
    public void start() {
        Logger.log(TAG, "start");
        // Play is sent only once the page is ready and a state change has been seen since the last
        // playVideo.
        if(ready && autoPlay) {
            webContainer.loadUrl("javascript:onVideoPlay()");
        }
        if(eventListener != null) {
            eventListener.onPlayEnded(this);
        }
    }

    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return IPlayer.PlayState.PLAYING.equals(playState);
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public void focusView() {
        View view = getView();
        if(view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void resetPlayer() {
        // clearState keeps url, so when the page isn't ready, seekTo(0) below replays the stored
        // url from second 0; when ready it sends a seek instead.
        if(!ready) {
            clearState();
        }
        position = 0;
        bufferPercent = 0;
        seekTo(0);
    }

    @Override
    public boolean isActive() {
        // NONE, UNSTARTED and ENDED count as inactive; only cued, paused, buffering and playing
        // states count as active.
        return IPlayer.PlayState.CUED.equals(playState) || IPlayer.PlayState.PAUSED.equals(playState) || IPlayer.PlayState.BUFFERING.equals(playState) || IPlayer.PlayState.PLAYING.equals(playState);
    }

    @Override
    public void onStop() {
        releaseAll();
    }

    @Override
    public void detach() {
        releaseAll();
    }

    @Override
    public int getSurfaceType() {
        return 0;
    }

    @Override
    public void clearState() {
        super.clearState();
        bufferPercent = 0;
        playState = IPlayer.PlayState.NONE;
        autoPlay = false;
        firstFrame = false;
        params = null;
    }

    @Override
    public void stopPlayback() {
        Logger.log(TAG, "stop");
        super.stopPlayback();
        if(ready) {
            webContainer.loadUrl("javascript:onVideoStop()");
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        View view = getView();
        if(view != null) {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public void pause() {
        Logger.log(TAG, "pause");
        // Skips the call when the last reported state is already PAUSED.
        if(ready && !IPlayer.PlayState.PAUSED.equals(playState)) {
            webContainer.loadUrl("javascript:onVideoPause()");
        }
    }

    @Override
    public int getPlayerType() {
        return 2001;
    }

    @Override
    public void onExtraParams(Map<String, String> params) {
    }

    public void setUrl(String url, Map<String, String> params) {
        Logger.log(TAG, "setUrl url=" + url);
        // Same as playVideo apart from the extra log line.
        playVideo(url, params);
    }

    @Override
    public void setVideoId(String[] videoIds) {
        // Keeps only the first id and plays nothing; it is used by a later seekTo while not ready.
        // An empty array throws ArrayIndexOutOfBoundsException.
        url = videoIds[0];
    }

    @Override
    public boolean seekTo(int p) {
        Logger.log(TAG, "seekTo position=" + p);
        if(ready) {
            position = p;
            // Milliseconds are truncated to whole seconds, so 65500 becomes 65, while position
            // keeps the exact 65500 for the filter in onCurrentSeconds.
            webContainer.loadUrl("javascript:onSeekTo(" + (int) (p / 1000f) + ")");
            seeking = true;
        } else {
            // Before the page is ready, a seek becomes a fresh playVideo with start_seconds, so
            // the target is applied when executePlay cues the video.
            Map<String, String> params = new HashMap<String, String>();
            params.put("start_seconds", String.valueOf((int) (p / 1000f)));
            playVideo(url, params);
        }
        return true;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getLoadingPercentage() {
        return 0;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        View view = getView();
        if(view != null) {
            view.setLayoutParams(params);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, float scale) {
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    public final void playVideo(final String url, final Map<String, String> params) {
        Logger.log(TAG, "playVideo url=" + url);
        // Each request restarts the per-video flags, so the result and first-frame callbacks can
        // fire again for the new video.
        autoPlay = false;
        firstFrame = false;
        this.url = url;
        suppressErrors = false;
        this.params = params;
        // When ready, the video is cued at once; otherwise the page is loaded once, and onReady
        // later cues whatever url and params are stored then, so the latest request wins.
        if (ready) {
            executePlay(url, params);
        } else {
            if (!loading) {
                // The page comes from the generated template string with a fixed base URL, not
                // from a network fetch of a page.
                webContainer.loadDataWithBaseURL("http://www.youtube.com", buildPlayerHtml(url), "text/html", "utf-8", null);
                loading = true;
            }
        }
    }

    public final void executePlay(String url, Map<String, String> params) {
        Logger.log(TAG, "executePlay url=" + url);
        // An empty url does nothing, which is how the preload request from initPlayer is dropped
        // when the page becomes ready.
        if(!TextUtils.isEmpty(url)) {
            int cueTime = 0;
            if(params != null && params.containsKey("start_seconds")){
                // start_seconds must be integer text; a value such as "12.5" makes Integer.valueOf
                // throw NumberFormatException.
                cueTime = Integer.valueOf(params.get("start_seconds"));
            }
            // The state is set to CUED before the page confirms, so isActive is true straight
            // away.
            playState = IPlayer.PlayState.CUED;
            // Escape the id so it cannot break out of the JavaScript string literal
            String safeUrl = url.replace("\\", "\\\\").replace("'", "\\'");
            webContainer.loadUrl("javascript:cueVideo('" + safeUrl + "'," + cueTime +")");
            // Seconds to milliseconds with a long product before the cast; for example, 42 becomes
            // 42000.
            position = (int)(cueTime * 1000L);
        }
    }

    @Override
    public void releaseAll() {
        // pause and stop go out while ready is still true; once ready is cleared below, both would
        // skip their page calls.
        pause();
        stopPlayback();
        super.releaseAll();
        // After clearState, url, ready and loading are cleared too, so the next playVideo reloads
        // the page from scratch.
        clearState();
        playState = IPlayer.PlayState.NONE;
        autoPlay = false;
        firstFrame = false;
        url = null;
        ready = false;
        loading = false;
        params = null;
    }

    @Override
    public void setMute(boolean bMute) {
        // Muting before the page is ready is ignored and not replayed later.
        if(webContainer != null && ready) {
            Logger.log(TAG, "setMute=" + bMute);
            webContainer.loadUrl("javascript:setMute(" + bMute + ")");
        }
    }

    public int getLoadedFraction() {
        if (ready) {
            webContainer.loadUrl("javascript:getCurrentVideoLoaded()");
        }
        return 0;
    }

    @Override
    public void setPlaybackRate(float rate) {
        if (webContainer != null && ready) {
            // Rates outside the range above 0 and up to 2 are ignored without notice; for example,
            // 0 and 2.5 both send nothing.
            if (rate > 0 && rate <= 2) {
                webContainer.loadUrl("javascript:setPlaybackRate(" + rate + ")");
                Logger.log(TAG, "setPlaySpeed=" + rate);
            }
        }
    }

    @Override
    public void setLoop(boolean ploop) {
        if (webContainer != null && ready) {
            // As with mute and rate, a loop setting made before onReady is lost.
            webContainer.loadUrl("javascript:setLoop(" + ploop + ")");
            Logger.log(TAG, "setLooping=" + ploop);
        }
    }

    // Reads the raw player template and fills in its placeholders from the player vars
    public final String buildPlayerHtml(String videoId) {
        InputStream file = null;
        String html = "";
        try {
            // The template is read line by line and joined with newlines before the placeholders
            // are filled.
            file = this.context.getResources().openRawResource(R.raw.ytplayer);
            if (null == file) return "";

            StringBuilder sb = new StringBuilder("");
            BufferedReader bufferedReader = null;
            bufferedReader = new BufferedReader(new InputStreamReader(file, "utf-8"));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // The stream is closed here and again in the finally block through IoUtils, which also
            // covers the exception path.
            file.close();
            // String.replace swaps every occurrence of each placeholder; the background is always
            // black, and the other values come from playerVars.
            html = sb.toString()
                    .replace("[BG_COLOR]", "#000000")
                    .replace("[AUTO_PLAY]", String.valueOf(playerVars.autoPlay()))
                    .replace("[AUTO_HIDE]", String.valueOf(playerVars.autoHide()))
                    .replace("[REL]", String.valueOf(playerVars.rel()))
                    .replace("[SHOW_INFO]", String.valueOf(playerVars.showInfo()))
                    .replace("[ENABLE_JS_API]", String.valueOf(playerVars.enableJsApi()))
                    .replace("[DISABLE_KB]", String.valueOf(playerVars.disableKb()))
                    .replace("[IV_LOAD_POLICY]", String.valueOf(playerVars.ivLoadPolicy()))
                    .replace("[ORIGIN]", String.valueOf(playerVars.origin()))
                    .replace("[FS]", String.valueOf(playerVars.fs()))
                    .replace("[CONTROLS]", String.valueOf(playerVars.controls()));
            Logger.log(TAG, html);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(file);
        }

        return html;
    }

    public class YouTubeJsHandler implements JsHandler {

        @Override
        public boolean handleJsEvent(String action, String data) {
            // Empty and unknown actions are ignored; the method returns true for every action.
            if (TextUtils.isEmpty(action)) return true;
            if ("onReady".equals(action)) {
                onReady(data);
            } else if ("onStateChange".equals(action)) {
                onStateChange(data);
            } else if ("onPlaybackQualityChange".equals(action)) {
                onPlaybackQualityChange(data);
            } else if ("onError".equals(action)) {
                onError(data);
            } else if ("duration".equals(action)) {
                if (!TextUtils.isEmpty(data)) {
                    // duration and currentSeconds arrive as whole seconds and are parsed with
                    // Parsers before conversion to milliseconds.
                    onDuration(Parsers.parseInt(data));
                }
            } else if ("logs".equals(action)) {
                onLog(data);
            } else if ("currentSeconds".equals(action)) {
                if (!TextUtils.isEmpty(data)) {
                    onCurrentSeconds(Parsers.parseInt(data));
                }
            } else if ("currentVideoLoaded".equals(action)) {
                if (!TextUtils.isEmpty(data)) {
                    // The loaded fraction becomes a truncated percent; for example, 0.456 becomes
                    // 45.
                    onBufferingUpdate((int)(Parsers.parseFloat(data) * 100f));
                }
            }
            return true;
        }

        public void onReady(String arg) {
            // Only the first onReady cues the stored request, posted to the view's thread; url and
            // params are read when the Runnable runs, so a playVideo made between the post and the
            // run is the one cued.
            if (!ready) {
                if (webContainer != null && webContainer.getView() != null) {
                    webContainer.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (webContainer != null) {
                                executePlayStatic(YouTubePlayer.this, getUrl(YouTubePlayer.this), getParams(YouTubePlayer.this));
                            }
                        }
                    });
                }
            }
            setReady(YouTubePlayer.this, true);
            Logger.log(YouTubePlayer.getTag(), "onReady: " + arg);
        }

        public void onStateChange(String arg) {
            // Events are dropped while no url is stored, for example after the empty preload or
            // after releaseAll.
            if(TextUtils.isEmpty(YouTubePlayer.getUrl(YouTubePlayer.this))) {
                return;
            }
            Logger.log(YouTubePlayer.getTag(), "onStateChange: " + arg + ", mCurrentState=" + YouTubePlayer.getPlayState(YouTubePlayer.this));
            // The first state change after a playVideo reports to the result listener, passing the
            // negation of isSuspended().
            if (!isAutoPlay(YouTubePlayer.this)) {
                setAutoPlay(YouTubePlayer.this, true);
                if(YouTubePlayer.getListener(YouTubePlayer.this) != null) {
                    YouTubePlayer.getPlayerListener(YouTubePlayer.this).onResult(YouTubePlayer.this, !isSuspended());
                }
            }
            // This check must come before the new state is stored, because it compares against the
            // previous state to detect leaving BUFFERING.
            if(YouTubePlayer.getPlayState(YouTubePlayer.this) == IPlayer.PlayState.BUFFERING && !"BUFFERING".equals(arg)) {
                if(YouTubePlayer.getEventCallback(YouTubePlayer.this) != null) {
                    YouTubePlayer.getBufferingCallback(YouTubePlayer.this).onMediaInfoBufferingEnd();
                }
            }
            // UNSTARTED is matched without regard to case and the other names exactly; any
            // unmatched string sets NONE.
            if("UNSTARTED".equalsIgnoreCase(arg)) {
                YouTubePlayer.setPlayState(YouTubePlayer.this, IPlayer.PlayState.UNSTARTED);
            } else if ("PLAYING".equals(arg)) {
                if(!isFirstFrame(YouTubePlayer.this)){
                    YouTubePlayer.setFirstFrame(YouTubePlayer.this, true);
                    if(YouTubePlayer.getRenderCallback(YouTubePlayer.this) != null) {
                        YouTubePlayer.getFrameCallback(YouTubePlayer.this).onRenderedFirstFrame();
                    }
                }
                // This callback fires only on the move into PLAYING, not on repeated PLAYING
                // reports.
                if(!IPlayer.PlayState.PLAYING.equals(YouTubePlayer.getPlayState(YouTubePlayer.this))) {
                    YouTubePlayer.setPlayState(YouTubePlayer.this, IPlayer.PlayState.PLAYING);
                    if(YouTubePlayer.getStartCallback(YouTubePlayer.this) != null) {
                        YouTubePlayer.getPlayingCallback(YouTubePlayer.this).onPlayPaused(YouTubePlayer.this);
                    }
                }
            } else if ("BUFFERING".equals(arg)) {
                // Buffering start is reported only on entry into BUFFERING, so repeated BUFFERING
                // reports fire it once.
                if(YouTubePlayer.getBufferingStartCallback(YouTubePlayer.this) != null && YouTubePlayer.getPlayState(YouTubePlayer.this) != IPlayer.PlayState.BUFFERING) {
                    YouTubePlayer.getBufferingEndCallback(YouTubePlayer.this).onMediaInfoBufferingStart();
                }
                YouTubePlayer.setPlayState(YouTubePlayer.this, IPlayer.PlayState.BUFFERING);
            } else if ("PAUSED".equals(arg)) {
                YouTubePlayer.setPlayState(YouTubePlayer.this, IPlayer.PlayState.PAUSED);
                if(YouTubePlayer.getPausedCallback(YouTubePlayer.this) != null) {
                    YouTubePlayer.getSeekCallback(YouTubePlayer.this).onPlayStarted(YouTubePlayer.this);
                }
            } else if ("ENDED".equals(arg)) {
                YouTubePlayer.setPlayState(YouTubePlayer.this, IPlayer.PlayState.ENDED);
                if(YouTubePlayer.getEndedCallback(YouTubePlayer.this) != null) {
                    YouTubePlayer.getEndedCallbackAlt(YouTubePlayer.this).onPrepared(YouTubePlayer.this);
                }
            } else if ("CUED".equals(arg)) {
                YouTubePlayer.setPlayState(YouTubePlayer.this, IPlayer.PlayState.CUED);
            } else {
                YouTubePlayer.setPlayState(YouTubePlayer.this, IPlayer.PlayState.NONE);
            }
        }

        public void onPlaybackQualityChange(String arg) {
            Logger.log(YouTubePlayer.getTag(), "onPlaybackQualityChange: " + arg);
        }

        public void onError(String error) {
            // An error before the page is ready clears loading, so the next playVideo can load the
            // page again.
            if (!isReady(YouTubePlayer.this)) {
                setLoading(YouTubePlayer.this, false);
            }
            // Suppressed errors still reset loading above but are neither logged nor forwarded.
            if (isSuppressErrors(YouTubePlayer.this)) {
                return;
            }
            Logger.log(YouTubePlayer.getTag(), "onError: " + error);
            if(YouTubePlayer.getLoadCallback(YouTubePlayer.this) != null) {
                YouTubePlayer.getLoadCallbackAlt(YouTubePlayer.this).onInfo(YouTubePlayer.this, 1002, error);
            }
        }

        public void onDuration(int duration) {
            // Seconds to milliseconds with a long product; for example, 215 becomes 215000.
            YouTubePlayer.setDuration(YouTubePlayer.this, (int)(duration * 1000L));
            Logger.log(YouTubePlayer.getTag(), "ms  duration: " + duration);
        }

        public void onBufferingUpdate(int percent) {
            Logger.log(YouTubePlayer.getTag(), "buffer = " + percent);
            Logger.event("onBufferingUpdate", "playerType:youtube;percent:" + percent);
            YouTubePlayer.setBufferPercent(YouTubePlayer.this, percent);
            if(YouTubePlayer.getProgressCallback(YouTubePlayer.this) != null) {
                YouTubePlayer.getSeekCallbackAlt(YouTubePlayer.this).onBufferingUpdate(percent);
            }
        }

        public void onCurrentSeconds(int currentSeconds) {
            // With a seek pending to 65000 ms, a report of 64 s gives a gap of 1000 and is kept,
            // while a report of 10 s gives 55000 and is dropped. Either way seeking ends, so the
            // next report is always taken.
            int position = (int)(currentSeconds * 1000L);
            // While a seek is pending, a report far from the seek target is dropped
            if (YouTubePlayer.isSeeking(YouTubePlayer.this)) {
                if(Math.abs(position - YouTubePlayer.getPosition(YouTubePlayer.this)) > 1000) {
                    YouTubePlayer.setSeeking(YouTubePlayer.this,false);
                    return;
                }
            }
            YouTubePlayer.setSeeking(YouTubePlayer.this,false);
            YouTubePlayer.setPosition(YouTubePlayer.this, position);
        }

        public void onLog(String log) {
            Logger.log(YouTubePlayer.getTag(), "logs: " + log);
        }
    }

    public class YouTubeWebClient extends WebContainer.ClientCallback {
        /**
         * The player is held through a WeakReference, and each use checks get() for null before
         * calling into it.
         */
        public WeakReference<YouTubePlayer> playerRef;

        public YouTubeWebClient(YouTubePlayer player) {
            playerRef = new WeakReference<YouTubePlayer>(player);
        }

        @Override
        public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
            // Page load errors go through the same onError path as page errors, so suppression and
            // the loading reset both apply.
            if (playerRef != null && playerRef.get() != null && getJsCallback(playerRef.get()) != null) {
                getJsCallback(playerRef.get()).onError(description);
            }
        }

        @Override
        public boolean shouldOverrideUrl(View view, String url) {
            if (!TextUtils.isEmpty(url)) {
                // Only this one failure URL is reported; every URL, matched or not, gets true.
                if ("ytplayer://onYouTubeIframeAPIFailedToLoad".equals(url)) {
                    if (playerRef != null && playerRef.get() != null && getJsCallback(playerRef.get()) != null) {
                        getJsCallback(playerRef.get()).onError(url);
                    }
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(View view, String url) {
            // A local response from ResourceLoader takes precedence; when it returns null, the
            // default handling answers instead.
            WebResourceResponse response = ResourceLoader.get(getContext(YouTubePlayer.this)).load(url);
            if (null != response) {
                return response;
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * The static helpers below are plain field reads and writes, and each setter returns the value
     * it stored. Several differently named getters return the same listener field, so a null check
     * through one name guards a call made through another.
     */
    public static void executePlayStatic(YouTubePlayer youTubePlayer, String url, Map params) {
        youTubePlayer.executePlay(url, params);
    }

    public static String getUrl(YouTubePlayer youTubePlayer) {
        return youTubePlayer.url;
    }
    public static Map getParams(YouTubePlayer youTubePlayer) {
        return youTubePlayer.params;
    }
    public static boolean isSeeking(YouTubePlayer youTubePlayer) {
        return youTubePlayer.seeking;
    }
    public static int getPosition(YouTubePlayer youTubePlayer) {
        return youTubePlayer.position;
    }
    public static boolean setSeeking(YouTubePlayer youTubePlayer, boolean seeking) {
        youTubePlayer.seeking = seeking;
        return seeking;
    }
    public static int setPosition(YouTubePlayer youTubePlayer, int position) {
        youTubePlayer.position = position;
        return position;
    }
    public static int setDuration(YouTubePlayer youTubePlayer, int duration) {
        youTubePlayer.duration = duration;
        return duration;
    }
    public static int setBufferPercent(YouTubePlayer youTubePlayer, int bufferPercent) {
        youTubePlayer.bufferPercent = bufferPercent;
        return bufferPercent;
    }
    public static boolean isAutoPlay(YouTubePlayer youTubePlayer) {
        return youTubePlayer.autoPlay;
    }
    public static boolean setAutoPlay(YouTubePlayer youTubePlayer, boolean autoPlay) {
        youTubePlayer.autoPlay = autoPlay;
        return autoPlay;
    }
    public static boolean setReady(YouTubePlayer youTubePlayer, boolean ready) {
        youTubePlayer.ready = ready;
        return ready;
    }
    public static boolean setLoading(YouTubePlayer youTubePlayer, boolean loading) {
        youTubePlayer.loading = loading;
        return loading;
    }
    public static boolean isReady(YouTubePlayer youTubePlayer) {
        return youTubePlayer.ready;
    }
    public static boolean setFirstFrame(YouTubePlayer youTubePlayer, boolean firstFrame) {
        youTubePlayer.firstFrame = firstFrame;
        return firstFrame;
    }
    public static IPlayer.PlayState setPlayState(YouTubePlayer youTubePlayer, IPlayer.PlayState playState) {
        youTubePlayer.playState = playState;
        return playState;
    }
    public static String getTag() {
        return TAG;
    }
    public static IPlayer.PlayerEventListener getPlayingCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PlayerEventListener getProgressCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PreparedListener getEndedCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.preparedListener;
    }
    public static IPlayer.PreparedListener getEndedCallbackAlt(YouTubePlayer youTubePlayer) {
        return youTubePlayer.preparedListener;
    }
    public static YouTubeJsHandler getJsCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.jsHandler;
    }
    public static IPlayer.PlayerEventListener getBufferingCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PlayerEventListener getSeekCallbackAlt(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PlayerEventListener getPausedCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static boolean isSuppressErrors(YouTubePlayer youTubePlayer) {
        return youTubePlayer.suppressErrors;
    }
    public static IPlayer.InfoListener getLoadCallbackAlt(YouTubePlayer youTubePlayer) {
        return youTubePlayer.infoListener;
    }
    public static IPlayer.InfoListener getLoadCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.infoListener;
    }
    public static IPlayer.PlayerEventListener getSeekCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PlayerEventListener getBufferingEndCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PlayerEventListener getStartCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PlayerEventListener getFrameCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static boolean isFirstFrame(YouTubePlayer youTubePlayer) {
        return youTubePlayer.firstFrame;
    }
    public static IPlayer.PlayerEventListener getRenderCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PlayState getPlayState(YouTubePlayer youTubePlayer) {
        return youTubePlayer.playState;
    }
    public static IPlayer.PlayerEventListener getEventCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.PlayerEventListener getBufferingStartCallback(YouTubePlayer youTubePlayer) {
        return youTubePlayer.eventListener;
    }
    public static IPlayer.ResultListener getPlayerListener(YouTubePlayer youTubePlayer) {
        return youTubePlayer.resultListener;
    }
    public static Context getContext(YouTubePlayer youTubePlayer) {
        return youTubePlayer.context;
    }
    public static IPlayer.ResultListener getListener(YouTubePlayer youTubePlayer) {
        return youTubePlayer.resultListener;
    }
}
