/*
 * Wraps one ad item from the ad server as a mediator native ad. show looks up the ad's child views
 * in the given NativeAdView by id and fills the ones it finds with the item's texts and images. It
 * collects every found view as clickable, adds the feedback icon to the media view, and only then
 * hands the views to the NativeAd for impression and click handling. The getters read the same
 * item and answer empty strings when it is missing, so reporting code can call them without
 * checks.
 */
package ad.nativead.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnobex.feature.ad.mediator.publish.ExtraParams;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adobject.INativeAd;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.model.AdImage;
import com.ixnobex.feature.ad.sdk.R;
import com.ixnobex.feature.adshark.impl.NativeAd;

import java.util.ArrayList;
import java.util.List;

import ad.feedback.AdFeedbackHelper;

/**
 * A native ad from the ad server, as the mediator hands it out: it fills the ad views of a
 * NativeAdView and lets its NativeAd run impressions and clicks.
 */
public class NativeApiAd implements INativeAd {

    /**
     * The server item that show and every getter read. When it is null, show does nothing and the
     * string getters answer "".
     */
    public AdPluginObject pluginObject;
    public NativeAd nativeAd;
    public AdRequestInfo requestInfo;
    public String configVer;
    public String platform;
    public boolean preloadDone;
    /**
     * Bound to the main looper; destroy clears every callback and message posted to it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public NativeApiAd(AdPluginObject pluginObject, NativeAd nativeAd, AdRequestInfo requestInfo, String platform) {
        this.pluginObject = pluginObject;
        this.nativeAd = nativeAd;
        this.requestInfo = requestInfo;
        this.platform = platform;
        // The config version is read once, at construction, and stays null when no request info is
        // given.
        this.configVer = requestInfo == null ? null : requestInfo.getConfigVer();
    }

    @Override
    public void show(Context context, NativeAdView adView) {
        // With no target view or no item there is nothing to bind, and the NativeAd is not
        // registered either.
        if (adView == null || pluginObject == null) {
            return;
        }
        List<View> clickViews = new ArrayList<>();
        // An empty title falls back to the advertised app's name: an item with title "" and app
        // name "Foo" shows "Foo" as its headline.
        String title = TextUtils.isEmpty(pluginObject.getTitle()) ? pluginObject.getApp_name() : pluginObject.getTitle();
        bindText(adView, R.id.ad_headline, title, clickViews);
        bindText(adView, R.id.ad_body, pluginObject.getDesc(), clickViews);
        bindText(adView, R.id.ad_advertiser, pluginObject.getAdvertiser_name(), clickViews);
        bindText(adView, R.id.ad_call_to_action, pluginObject.getAd_btn(), clickViews);
        AdImage icon = pluginObject.getIcon();
        // The icon object's url wins; the plain app icon address is used only when the item has no
        // icon object.
        bindImage(adView, R.id.ad_icon, icon == null ? pluginObject.getApp_icon() : icon.getUrl(), clickViews);
        AdImage image = pluginObject.getFirstImage();
        bindImage(adView, R.id.ad_image, image == null ? null : image.getUrl(), clickViews);
        View media = adView.findViewById(R.id.ad_media);
        // The feedback icon needs a ViewGroup to be added into and request info to report with;
        // without either, the ad shows without it.
        if (media instanceof android.view.ViewGroup && requestInfo != null) {
            AdFeedbackHelper.addFeedbackIcon((android.view.ViewGroup) media, requestInfo, pluginObject);
        }
        // Must run last, once clickViews holds every view found above.
        nativeAd.registerView(pluginObject, adView, clickViews);
    }

    private void bindText(View adView, int id, String text, List<View> clickViews) {
        View view = adView.findViewById(id);
        if (view instanceof TextView && !TextUtils.isEmpty(text)) {
            ((TextView) view).setText(text);
        }
        // A found view joins the click list even when the text is empty and the view keeps its old
        // content, so the whole laid-out ad stays clickable.
        if (view != null) {
            clickViews.add(view);
        }
    }

    private void bindImage(View adView, int id, String url, List<View> clickViews) {
        View view = adView.findViewById(id);
        if (view instanceof ImageView && !TextUtils.isEmpty(url)) {
            // Glide loads the picture asynchronously into the view; an empty url leaves the view
            // as it is.
            Glide.with(view).load(url).into((ImageView) view);
        }
        if (view != null) {
            clickViews.add(view);
        }
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getAction() {
        return pluginObject == null ? "" : pluginObject.getAction();
    }

    @Override
    public String getAdPackageName() {
        return pluginObject == null ? "" : pluginObject.getApp_bundle();
    }

    @Override
    public String getAdPlatform() {
        return platform;
    }

    @Override
    public String getFormat() {
        return "native";
    }

    /**
     * Gives the item's own platform field, not the platform this ad was created with.
     */
    @Override
    public String getDsp() {
        return pluginObject == null ? "" : pluginObject.getPlatform();
    }

    @Override
    public ExtraParams getExtraParams() {
        // A new object on each call; its ids stay unset when there is no item.
        ExtraParams extraParams = new ExtraParams();
        if (pluginObject != null) {
            extraParams.setReqId(pluginObject.getReq_id());
            extraParams.setImpId(pluginObject.getImp_id());
            extraParams.setCampaign_id(pluginObject.getCampaign_id());
            extraParams.setCreative_id(pluginObject.getCreative_id());
        }
        return extraParams;
    }

    @Override
    public Object getOriginalAd() {
        // The raw server item, not the NativeAd that tracks it.
        return pluginObject;
    }
}
