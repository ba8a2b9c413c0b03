/*
 * Shows a media-style interstitial with title, description, icon, media image and progress button,
 * the alternative to the HTML fragment. onAttach takes the host activity as
 * InterstitialActivityInterface, and onViewCreated reads the impression id and ad object from it.
 * It collects the layout's views into InterstitialViewController.Views and passes them with the
 * placement's task action and countdown values to bindViewData. Afterwards it adds a feedback icon
 * to the root view. onBackPressed and onDestroy forward to the same controller instance, so it
 * must be the one bound in onViewCreated.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ad.feedback.AdFeedbackHelper;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;

public final class InterstitialLandscapeFragment extends Fragment implements InterstitialPageInterface {

    /**
     * Stays null when the host activity does not implement InterstitialActivityInterface;
     * onViewCreated then builds nothing.
     */
    public InterstitialActivityInterface pageInterface;

    public final InterstitialViewController viewController = new InterstitialViewController();

    @Override
    public void onAttach(Context context) {
        if (context instanceof InterstitialActivityInterface) {
            this.pageInterface = (InterstitialActivityInterface) context;
        }
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        return this.viewController.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_nemo_interstitial, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.viewController.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        InterstitialActivityInterface interstitialActivityInterface = this.pageInterface;
        if (interstitialActivityInterface != null) {
            String impId = interstitialActivityInterface.getImpId();
            if (impId != null) {
                if (impId.length() == 0) {
                    return;
                }
                InterstitialActivityInterface adInterface = this.pageInterface;
                if (adInterface != null) {
                    AdPluginObject adPluginObject = adInterface.getAdPluginObject();
                    if (adPluginObject != null) {
                        InterstitialViewController.Views views = new InterstitialViewController.Views();
                        views.flClose = getView().findViewById(R.id.flClose);
                        views.ivClose = getView().findViewById(R.id.ivClose);
                        views.ivMedia = getView().findViewById(R.id.ivMedia);
                        views.ivIcon = getView().findViewById(R.id.ivIcon);
                        views.tvDes = getView().findViewById(R.id.tvDes);
                        views.tvSecond = getView().findViewById(R.id.tvSecond);
                        views.tvTitle = getView().findViewById(R.id.tvTitle);
                        views.btnProgress = getView().findViewById(R.id.btnProgress);
                        // Every view id is looked up in the inflated fragment_nemo_interstitial
                        // layout; a missing id leaves that holder field null.
                        views.blurBgImage = getView().findViewById(R.id.blurBgImage);
                        // A null placement id becomes the empty string so both config lookups get
                        // a non-null key.
                        String placement_id = adPluginObject.getPlacement_id();
                        if (placement_id == null) {
                            placement_id = "";
                        }
                        // Unlike the HTML fragment, which only shows a countdown, this path passes
                        // both the task action and the countdown from config into bindViewData.
                        int adTaskAct = ApiInterstitialConfig.getAdTaskAct(placement_id);
                        int adCountDown = ApiInterstitialConfig.getAdCountDown(placement_id);
                        InterstitialViewController interstitialViewController = this.viewController;
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            interstitialViewController.bindViewData(views, activity, impId, adTaskAct, adCountDown, adPluginObject);
                            // The layout root must be a FrameLayout for the feedback icon; the
                            // request info and ad object for it may each be null when the host has
                            // no ApiInterstitialAd.
                            FrameLayout frameLayout = (FrameLayout) view;
                            InterstitialActivityInterface requestInterface = this.pageInterface;
                            AdRequestInfo adRequestInfo = null;
                            ApiInterstitialAd apiInterstitialAd = requestInterface != null ? requestInterface.getApiInterstitialAd() : null;
                            if (apiInterstitialAd != null) {
                                adRequestInfo = apiInterstitialAd.getAdRequestInfo();
                            }
                            InterstitialActivityInterface objectInterface = this.pageInterface;
                            AdPluginObject feedbackObject = null;
                            if (objectInterface != null) {
                                ApiInterstitialAd feedbackAd = objectInterface.getApiInterstitialAd();
                                feedbackObject = feedbackAd != null ? feedbackAd.getAdPluginObject() : null;
                            }
                            AdFeedbackHelper.addFeedbackIcon(frameLayout, adRequestInfo, feedbackObject);
                            return;
                        }
                        throw new NullPointerException();
                    }
                }
            }
        }
    }
}
