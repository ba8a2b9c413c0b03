/*
 * Runs an ad's timed UI work on the Looper of the thread that created it. That work is showing and
 * hiding controls, hiding the cover images, and a progress poll that reschedules itself every 300
 * ms. The ad is held only through a WeakReference, so messages that arrive after it has been
 * collected do nothing.
 */
package ad.nativevideo;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ProgressHandler extends Handler {
    public WeakReference<NativeVideoAd> adRef;

    public ProgressHandler(NativeVideoAd videoAd) {
        this.adRef = new WeakReference<NativeVideoAd>(videoAd);
    }

    @Override
    public void handleMessage(Message msg) {
        if (adRef == null) return;

        NativeVideoAd ad = adRef.get();
        if (ad == null) return;

        switch (msg.what) {
            case NativeVideoAd.MSG_HIDE_CONTROLS:
                ad.setControlsVisible(false);
                break;

            case NativeVideoAd.MSG_SHOW_CONTROLS:
                // Cancelling a pending hide first means repeated taps restart the 2000 ms timer
                // rather than stacking hides.
                removeMessages(NativeVideoAd.MSG_HIDE_CONTROLS);
                ad.setControlsVisible(true);
                sendMessageDelayed(obtainMessage(NativeVideoAd.MSG_HIDE_CONTROLS), 2000);
                break;

            case NativeVideoAd.MSG_DISMISS_IMAGE:
                if (ad.container != null && ad.coverVisible) {
                    for (int i = 0; i < ad.container.getChildCount(); i++) {
                        // A user stop keeps the images visible, yet coverVisible is still cleared
                        // below, so later dismiss messages skip this block until something sets it
                        // true again.
                        if (ad.container.getChildAt(i) instanceof ImageView && !ad.stopped) {
                            ad.container.getChildAt(i).setVisibility(View.INVISIBLE);
                        }
                    }
                    ad.coverVisible = false;
                }
                break;

            case NativeVideoAd.MSG_UPDATE_PROGRESS:
                // Rescheduled before the cover check, so polling continues after dismissal until a
                // pause or release removes it.
                int p = ad.reportPercent();
                sendMessageDelayed(obtainMessage(NativeVideoAd.MSG_UPDATE_PROGRESS), 300);
                boolean canDismissCover = ad.canDismissCover();
                if (canDismissCover) {
                    sendEmptyMessage(NativeVideoAd.MSG_DISMISS_IMAGE);
                }
                break;
            default:
                break;
        }
    }
}
