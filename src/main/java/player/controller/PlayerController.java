/*
 * Contract for a controller view. ControllerManager attaches getView to the player core, registers
 * itself through setControllerListener and then calls initView. It uses getControllerId to skip
 * re-attaching the same controller. The remaining methods are state and buffering notifications.
 */
package player.controller;

import android.view.View;

import com.media.kit.player.subtitle.TimedTextSource;

/**
 * this interface must be implemented by every player controller.
 */
public interface PlayerController {

    void setControllerListener(ControllerListener listener);

    void initView();

    View getView();

    void playingState();

    void prepareState();

    void completeState();

    void initState();

    void pauseState();

    void replayState();

    void playErrorState();

    void destroy();

    int getControllerId();

    void addTimedTextSource(TimedTextSource timedTextSource);

    void renderedFirstFrame();

    void reset();

    void onBufferingUpdate(int percent);

    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    void preparedStatus();
}
