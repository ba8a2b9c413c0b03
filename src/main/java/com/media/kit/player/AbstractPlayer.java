package com.media.kit.player;

import android.content.Context;

/**
 * The player base of the media kit: the same listener holder and IPlayer base as
 * app.player2.BasePlayer, under the name the kit's players extend.
 */
public abstract class AbstractPlayer extends app.player2.BasePlayer {

    public AbstractPlayer(Context context) {
        super(context);
    }
}
