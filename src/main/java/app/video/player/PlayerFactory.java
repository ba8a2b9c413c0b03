/*
 * Chooses and builds the playback engine. assignPlayerType maps a configured core type to a player
 * type, using the install checker to decide whether the Apollo player may be used. getMediaPlayer
 * then builds the matching engine. Each create method writes the type it actually built back into
 * playerType, so after a fallback getPlayerType reports the engine in use rather than the one
 * requested.
 */
package app.video.player;

import android.content.Context;
import android.os.Build;

import app.player.exo.ExoVideoPlayer;
import com.media.kit.player.core.system.SystemMediaPlayer;
import app.util.Logger;
import app.video.util.PlayerUtils;

import java.lang.reflect.Constructor;

public class PlayerFactory {

    public static final String TAG = "QT_" + PlayerFactory.class.getSimpleName();
    // player types: 1001 default player, 1003 Apollo player, 1004 native player
    public int playerType = 1000;
    public Context context;

    public InstallChecker installChecker;

    /**
     * Only the application context is kept, so the factory never holds on to a shorter-lived
     * context such as an Activity.
     */
    public PlayerFactory(Context contxt, InstallChecker panClient) {
        this.context = contxt.getApplicationContext();
        this.installChecker = panClient;
    }

    /**
     * Example: configId 1000 with Apollo not installed gives 1001; TYPE_EXO below Jelly Bean goes
     * through the same install check; any unrecognised id gives 1001. The result is also stored
     * for getMediaPlayer.
     */
    public int assignPlayerType(int configId){
        if(configId == PlayerUtils.TYPE_EXO){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                if(installChecker.isApolloInstall()){
                    playerType = 1003;
                } else{
                    playerType = 1001;
                }
            } else {
                playerType = PlayerUtils.TYPE_EXO;
            }
        } else if(configId == 1003 || configId == 1000){
            if(installChecker.isApolloInstall()){
                playerType = 1003;
            } else{
                playerType = 1001;
            }
        } else{
                playerType = 1001;
        }
        Logger.debug(TAG, "assignPlayerType" + " coreType=" + configId + ", mPlayerType=" + playerType);
        return playerType;
    }

    public int getPlayerType() {
        return playerType;
    }
    public MediaPlayer getMediaPlayer(boolean isTs) {
        MediaPlayer mPlayer;
        Logger.debug(TAG, "getMediaPlayer" + " mPlayerType=" + playerType);
        // If reflection fails, createApolloPlayer has already set 1003 but returns null, and
        // createDefaultPlayer then resets playerType to 1001.
        if(playerType == 1003){
            mPlayer = createApolloPlayer(isTs);
            if(mPlayer == null){
                mPlayer = createDefaultPlayer();
            }
        } else if(playerType == PlayerUtils.TYPE_EXO){
            mPlayer = createNativePlayer();
        } else{
            mPlayer = createDefaultPlayer();
        }
        return mPlayer;
    }
    public interface InstallChecker {
        boolean isApolloInstall();
    }


    public final MediaPlayer createDefaultPlayer(){
        playerType = 1001;
        return new SystemMediaPlayer(context);
    }

    @SuppressWarnings("rawtypes")
    public final MediaPlayer createApolloPlayer(boolean isTs){
        playerType = 1003;
        MediaPlayer mPlayer = null;
        try {
            // Loaded by name so the app still runs when the Apollo class is absent; any Throwable,
            // such as a missing class or constructor, leaves mPlayer null.
            Class<?> clType = Class.forName("com.google.android.exoplayer.ext.apollo.ApolloMediaPlayer");
            Constructor methodType = clType.getConstructor(Context.class, boolean.class);
            mPlayer = (MediaPlayer) methodType.newInstance(context, isTs);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mPlayer;
    }

    public final MediaPlayer createNativePlayer(){
        playerType = PlayerUtils.TYPE_EXO;
        MediaPlayer mPlayer = null;
        mPlayer = new ExoVideoPlayer(context);
        return mPlayer;
    }
}
