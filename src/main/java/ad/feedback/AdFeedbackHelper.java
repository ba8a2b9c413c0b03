/*
 * Places a small feedback icon over an ad's container view and sends feedback events through the
 * stats event builder. addFeedbackIcon decides whether the icon is wanted, builds the view and
 * takes its size and gravity from buildIconLayoutParams. reportFeedback stands alone and only
 * sends an event.
 */
package ad.feedback;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.fennovo.ad.api.feedback.AdFeedbackIconView;

import com.ixnobex.feature.adshark.utils.AbilitySupport;
import app.ads.AdUtils;
import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;

public class AdFeedbackHelper {

    /**
     * requestInfo must be non-null, because it is read without a check. A null container adds
     * nothing.
     */
    public static void addFeedbackIcon(ViewGroup videoContainer, AdRequestInfo requestInfo, AdPluginObject ad) {
        if (videoContainer == null) {
            return;
        }
        // The icon is left out only when the request map holds the string "0" for this switch. A
        // missing map or key still shows it.
        if (requestInfo.getRequestParams() != null && requestInfo.getRequestParams().getRequestMap() != null && TextUtils.equals("0", requestInfo.getRequestParams().getRequestMap().get("key_ad_choices_switch"))) {
            return;
        }
        AdFeedbackIconView feedbackIconView = new AdFeedbackIconView(videoContainer.getContext(), requestInfo.getReqId(), ad);
        // Adding at index getChildCount() appends the icon as the last child, so it is drawn after
        // the views already in the container and sits above them.
        videoContainer.addView(feedbackIconView, videoContainer.getChildCount(), buildIconLayoutParams(requestInfo));
    }

    public static FrameLayout.LayoutParams buildIconLayoutParams(AdRequestInfo requestInfo) {
        int iconSize = AdUtils.dpToPx(AbilitySupport.getInstance().getSupport().getContext(), 16.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.gravity = AdUtils.getAdChoicesGravity(requestInfo);
        return params;
    }

    public static void reportFeedback(String scenes, String result) {
        EventBuilder eventBuilder = EventFactory.create("ad_feedback");
        eventBuilder.put("scenes", scenes);
        eventBuilder.put("result", result);
        eventBuilder.send();
    }
}
