/*
 * Renders a portrait interstitial ad from data that the hosting activity supplies through
 * InterstitialActivityInterface. When the view is created, it reads the impression id, the plugin
 * ad object and the ad from that interface, and does nothing more if any of them is missing. It
 * then hands the views to an InterstitialViewController, which runs the close countdown, clicks
 * and image loading. If the ad has a video URL, it starts a video player whose playback events
 * become AdClickTracker reports. It also fills the store rating block, prefixes the title with an
 * ad badge and attaches a feedback icon. Destroying the fragment releases the view controller and
 * the video controller.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ad.feedback.AdFeedbackHelper;
import ad.nativevideo.AdClickTracker;

import com.ixnobex.feature.ad.mediator.interstitial.impl.api.utils.CenterImageSpan;
import com.ixnobex.feature.ad.mediator.interstitial.impl.api.widget.RatioFrameLayout;
import com.ixnobex.feature.ad.mediator.publish.ExtraParams;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.model.AdVideo;
import com.ixnobex.feature.ad.sdk.R;
import com.ixnobex.library.player.MediaPlayerCore;
import com.fennovo.ad.api.video.AdVideoGroupView;

import java.util.Objects;

public final class InterstitialPortraitFragment extends Fragment implements InterstitialPageInterface {

    /**
     * Created with the fragment and bound later in initViewController; the back-press and destroy
     * callbacks delegate to it.
     */
    public final InterstitialViewController viewController = new InterstitialViewController();
    /**
     * Set in onAttach only when the host implements the interface; while it is null, onViewCreated
     * leaves the layout unbound.
     */
    public InterstitialActivityInterface pageInterface;
    /**
     * Stays null unless a video ad with a URL has started playing, which is why onDestroy checks
     * it.
     */
    public InterstitialVideoController videoController;

    public InterstitialPortraitFragment() {
    }

    /**
     * The comment and download counts must both be non-null, or nothing is changed and the spacer
     * keeps its layout default. With both present, a rating above 0 shows the rating block and
     * hides the spacer. A rating of 0 or less shows the spacer instead.
     */
    private void initGpLayout(boolean isLight, AdPluginObject adPluginObject) {
        String comment = adPluginObject.getComment_num();
        if (comment == null) {
            return;
        }
        String downloads = adPluginObject.getDownload_num();
        if (downloads == null) {
            return;
        }
        float rating = adPluginObject.getRating();
        boolean showGp = rating > 0;
        if (showGp) {
            FrameLayout layoutGp = getView().findViewById(R.id.layoutGp);
            layoutGp.setVisibility(View.VISIBLE);

            TextView star = getView().findViewById(R.id.tvStar);
            // Formats with one decimal in the default locale, so a rating of 4.56 shows as "4.6".
            star.setText(String.format("%.1f", rating));
            TextView reviews = getView().findViewById(R.id.tvReviews);
            reviews.setText(comment + " " + "Reviews");
            TextView download = getView().findViewById(R.id.tvDownload);
            download.setText(downloads);
            // The dark theme swaps the store icon for its dark variant; the light theme keeps the
            // layout's icon.
            if (!isLight) {
                ((ImageView)getView().findViewById(R.id.imageGpIcon)).setImageResource(R.drawable.nemo_interstitial_gp_dark);
            }
            View spacer = getView().findViewById(R.id.viewSpacer);
            spacer.setVisibility(View.GONE);
        } else {
            View spacer = getView().findViewById(R.id.viewSpacer);
            spacer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for non-video ads. The callback keeps per-playback state: after completion,
     * isComplete suppresses every later play event except clicks.
     */
    private void initVideoManager(final ApiInterstitialAd apiInterstitialAd, final AdPluginObject adPluginObject) {
        if (!isVideoAd(adPluginObject)) {
            return;
        }

        InterstitialVideoController.Callback callback = new InterstitialVideoController.Callback() {
            // Becomes true on the first successful play and is sent with any later click report.
            public boolean isPlayed;
            public boolean isComplete;
            // Starts empty so that the first milestone reached is always reported.
            public String lastProgress = "";

            @Override
            public void onVideoClick() {
                viewController.onVideoAdClick();
                reportVideoClick(apiInterstitialAd, adPluginObject, isPlayed);
            }

            @Override
            public void onVideoPlaySuccess() {
                if(isComplete) return;
                isPlayed = true;
                reportVideoAction("play_succ", apiInterstitialAd, adPluginObject);
            }

            @Override
            public void onVideoPlayFail(int code, String msg) {
                if(isComplete) return;
                reportVideoAction("play_fail", apiInterstitialAd, adPluginObject);
            }

            @Override
            public void onVideoPlayComplete() {
                if(isComplete) return;
                isComplete = true;
                reportVideoAction("play_f", apiInterstitialAd, adPluginObject);
            }

            @Override
            public void onVideoPlayPercent(int percent) {
                if(isComplete) return;
                String progress;
                // The thresholds are checked from the highest down: 75 gives play_70, 60 gives
                // play_50, 30 gives play_20, and 20 or below reports nothing. For example,
                // percents 25, 30 and 55 report play_20 once and then play_50.
                if(percent > 70) {
                    progress = "play_70";
                }else if(percent > 50) {
                    progress = "play_50";
                }else if(percent > 20) {
                    progress = "play_20";
                }else {
                    return;
                }

                // Report each progress milestone only once in a row
                if(!progress.equals(lastProgress)) {
                    reportVideoAction(progress, apiInterstitialAd, adPluginObject);
                    lastProgress = progress;
                }
            }
        };

        // The static image container is swapped for the video view. isVideoAd above has already
        // required a non-empty URL on this ad's video.
        RatioFrameLayout layoutImage = getView().findViewById(R.id.layoutImage);
        layoutImage.setVisibility(View.GONE);
        AdVideoGroupView adVideoGroupView = getView().findViewById(R.id.videoView);
        adVideoGroupView.setVisibility(View.VISIBLE);

        AdVideo video = adPluginObject.getVideo();
        if(video == null) {
            return;
        }
        String url = video.getUrl();
        if(url == null) {
            return;
        }
        // requireNonNull throws if the fragment is no longer attached to an activity.
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        MediaPlayerCore mediaPlayerCore = getView().findViewById(R.id.mediaPlayerCore);
        // Playback starts immediately; the controller is kept so that onDestroy can release it.
        InterstitialVideoController controller = new InterstitialVideoController(activity, url, mediaPlayerCore, callback);
        controller.startPlay();
        videoController = controller;
    }

    /**
     * True only when the ad has a video whose URL is neither null nor empty.
     */
    private boolean isVideoAd(AdPluginObject adPluginObject) {
        AdVideo video = adPluginObject.getVideo();
        boolean isVideo = false;
        if(video != null) {
            isVideo = !TextUtils.isEmpty(video.getUrl());
        }
        return isVideo;
    }

    /**
     * A null placement id becomes "" so that the config lookups below always receive a key.
     */
    private void initViewController(boolean isLight, AdPluginObject adPluginObject, String imp_id) {
        String pId = adPluginObject.getPlacement_id();
        if (pId == null) {
            pId = "";
        }
        InterstitialViewController.Views views = new InterstitialViewController.Views();
        views.flClose = getView().findViewById(R.id.flClose);
        views.ivClose = getView().findViewById(R.id.ivClose);
        // For video ads, the controller's media view is ivFakeMedia, so image loading and image
        // clicks target that view rather than ivMedia.
        views.ivMedia = isVideoAd(adPluginObject) ? getView().findViewById(R.id.ivFakeMedia) : getView().findViewById(R.id.ivMedia);
        views.ivIcon = getView().findViewById(R.id.ivIcon);
        views.tvDes = getView().findViewById(R.id.tvDes);
        views.tvSecond = getView().findViewById(R.id.tvSecond);
        views.tvTitle = getView().findViewById(R.id.tvTitle);
        views.btnProgress = getView().findViewById(R.id.btnProgress);

        // Only the dark theme sets blurBgImage, so the controller blurs the loaded image into a
        // background only in that theme.
        if (!isLight) {
            ((TextView) getView().findViewById(R.id.tvTitle)).setTextColor(Color.WHITE);
            ((TextView) getView().findViewById(R.id.tvDes)).setTextColor(Color.WHITE);
            getView().findViewById(R.id.blurBgLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.coverBgLayout).setVisibility(View.VISIBLE);
            views.blurBgImage = getView().findViewById(R.id.blurBgImage);
        }

        int actType = ApiInterstitialConfig.getAdTaskAct(pId);
        // Video ads and image ads read separate countdown lengths for the same placement.
        int countDown = isVideoAd(adPluginObject) ? ApiInterstitialConfig.getVideoAdCountDown(pId) :ApiInterstitialConfig.getAdCountDown(pId);
        viewController.bindViewData(views, Objects.requireNonNull(getActivity()), imp_id, actType, countDown, adPluginObject);
    }

    /**
     * A missing ExtraParams is replaced by a fresh instance so that the id getters below have an
     * object to read from.
     */
    private void reportVideoAction(String act, ApiInterstitialAd apiInterstitialAd, AdPluginObject adPluginObject) {
        ExtraParams ext = apiInterstitialAd.getExtraParams();
        if(ext == null){
            ext = new ExtraParams();
        }
        AdClickTracker.track(act, adPluginObject.getPlacement_id(), adPluginObject.getUnitid(),
                apiInterstitialAd,
                apiInterstitialAd.getConfigVer(), ext.getReqId(), ext.getImpId(), ext.getCampaign_id(), ext.getCreative_id(), "",
                adPluginObject.getImpressionExtend());
    }


    /**
     * Mirrors reportVideoAction under the fixed action "play_click", but passes whether playback
     * had started in place of the empty string.
     */
    private void reportVideoClick(ApiInterstitialAd apiInterstitialAd, AdPluginObject adPluginObject, boolean isPlayed) {
        ExtraParams ext = apiInterstitialAd.getExtraParams();
        if(ext == null){
            ext = new ExtraParams();
        }
        AdClickTracker.track("play_click", adPluginObject.getPlacement_id(), adPluginObject.getUnitid(),
                apiInterstitialAd,
                apiInterstitialAd.getConfigVer(), ext.getReqId(), ext.getImpId(), ext.getCampaign_id(), ext.getCreative_id(), isPlayed,
                adPluginObject.getImpressionExtend());
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof InterstitialActivityInterface){
            pageInterface = (InterstitialActivityInterface) context;
        }

        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        return viewController.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_nemo_interstitial_portrait, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and unregisters the observer for this impression id.
        viewController.onDestroy();
        if (videoController != null) {
            videoController.onDestroy();
        }
    }

    @Override
    public void onViewCreated(View viewRoot, Bundle savedInstanceState) {
        super.onViewCreated(viewRoot, savedInstanceState);
        if (pageInterface == null) {
            return;
        }
        String pImpId = pageInterface.getImpId();
        if (pImpId == null || pImpId.length() == 0) {
            return;
        }
        if (pageInterface == null) {
            return;
        }
        AdPluginObject pAdObject = pageInterface.getAdPluginObject();
        if (pAdObject == null) {
            return;
        }
        if (pageInterface == null) {
            return;
        }
        ApiInterstitialAd pAd = pageInterface.getApiInterstitialAd();
        if (pAd == null) {
            return;
        }

        // Any theme other than THEME_WHITE is treated as dark.
        boolean isLight = pageInterface != null && pageInterface.getColorTheme() == ApiInterstitialConfig.THEME_WHITE;
        initViewController(isLight, pAdObject, pImpId);
        initVideoManager(pAd, pAdObject);
        initGpLayout(isLight, pAdObject);

        // The first leading space is replaced by the ad icon
        String title = "  " + pAdObject.getTitle();
        SpannableString spannableString = new SpannableString(title);
        // The badge drawable follows the theme. The span covers only index 0, so the second space
        // stays as a gap before the title text.
        int id = isLight ? R.drawable.nemo_interstitial_icon_ad : R.drawable.nemo_interstitial_icon_ad_dark;
        CenterImageSpan imageSpan = new CenterImageSpan(Objects.requireNonNull(getActivity()), id);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView tvTitle = getView().findViewById(R.id.tvTitle);
        tvTitle.setText(spannableString);

        // The layout root must be a FrameLayout, or this cast throws.
        FrameLayout cardFrame = (FrameLayout)viewRoot;
        // The request info and the ad's own plugin object are read from the current ad; either one
        // may reach the feedback helper as null.
        AdRequestInfo requestInfo = null;
        if (pageInterface != null) {
            ApiInterstitialAd ad = pageInterface.getApiInterstitialAd();
            if (ad != null) {
                requestInfo = ad.getAdRequestInfo();
            }
        }
        AdPluginObject baseAd = null;
        if (pageInterface != null) {
            ApiInterstitialAd ad = pageInterface.getApiInterstitialAd();
            if (ad != null) {
                baseAd = ad.getAdPluginObject();
            }
        }
        AdFeedbackHelper.addFeedbackIcon(cardFrame, requestInfo, baseAd);
    }
}
