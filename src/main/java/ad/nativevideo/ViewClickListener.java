package ad.nativevideo;

import android.view.View;

/**
 * Receives the clicks on the controls of a native video ad (mute, play, background).
 */
public interface ViewClickListener {

    void onControlClick(View v);
}
