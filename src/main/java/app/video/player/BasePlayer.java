/*
 * Abstract player base that hands its Context unchanged to AbstractPlayer's constructor.
 */
package app.video.player;

import android.content.Context;

import com.media.kit.player.AbstractPlayer;

public abstract class BasePlayer extends AbstractPlayer {

    public BasePlayer(Context context) {
        super(context);
    }
}
