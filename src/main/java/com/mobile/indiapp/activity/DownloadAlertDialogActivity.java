/*
 * Shows a download popup described by a PopDownloadConfig, passed as the "EXTRAS" parcelable;
 * without it the activity finishes at once. onCreate reads the config, prefetches share data when
 * either button's url is "share", finds the views, fills them from the config and reports an open
 * event. onStart then drops the content in with a bounce animation. Clicks map the close,
 * primary/tertiary and secondary buttons to the config's urls, where "share" shares, "cancel"
 * closes and anything else is opened as a link. Share data arrives through the BaseRequest
 * callbacks and is cached in shareBean, while requesting marks whether a user tap is waiting for
 * it.
 */
package com.mobile.indiapp.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.DiwaliShareRequest;
import app.stat2.StatisticsManager;
import app.util2.BitmapUtils;
import app.util2.DisplayUtil;
import app.util2.ProgressDialogs;
import app.util2.SystemUtils;
import link.router.UrlRouter;
import share.param.ShareHelper;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.NineNineShareBean;
import com.mobile.indiapp.bean.PopDownloadConfig;
import com.mobile.indiapp.common.NineAppsApplication;

import okhttp3.Call;

public class DownloadAlertDialogActivity extends BaseActivity
        implements View.OnClickListener, BaseRequest.Callback {

    /**
     * Null only when the intent lacks the extra; checkConfig finishes the activity in that case.
     */
    public PopDownloadConfig popConfig;

    /** 一个按钮或者两个按钮的布局 **/
    public LinearLayout twoButtonLayout;
    public LinearLayout oneButtonLayout;
    public Button secondaryButton;
    public Button primaryButton;
    public Button tertiaryButton;
    public ImageView closeButton;
    public LinearLayout headLayout;
    public TextView headTitleView;
    public TextView headTextView;
    public TextView middleTitleView;
    public ImageView middleImageView;
    public TextView middleTextView;

    /**
     * Share response cached from the prefetch or from a tap-triggered request; once set, share
     * taps use it without a new request.
     */
    public NineNineShareBean shareBean;

    public ObjectAnimator animator;
    public View animatedView; // 要执行动画的布局
    public View bannerView;

    // 分享
    public ProgressDialog progressDialog;

    /**
     * True only while a user tap is waiting for share data; the success callback opens the share
     * only when it is set.
     */
    public boolean requesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_popups_layout);
        if (getIntent() != null && getIntent().getExtras() != null) {
            popConfig = getIntent().getExtras().getParcelable("EXTRAS");
        }
        // checkConfig has already called finish when this returns false, so nothing below runs
        // without a config.
        if (!checkConfig()) {
            return;
        }
        // 判断如果是后台分享类型，则去请求分享，其他进入分享逻辑会自动去获取分享信息
        shareIfConfigured();
        // Still false while the prefetch above is pending, so its response only fills shareBean
        // and does not open the share sheet.
        requesting = false;
        // Views must be found before bindConfigToViews writes into them.
        initViews();
        bindConfigToViews();
        // "0" is the open event; clicks report "1" to "4".
        reportClick("0");
    }

    /**
     * 分享-后台
     */
    public final void shareIfConfigured() {
        if (hasShareButton()) {
            sendShareRequest();
        }
    }

    /**
     * 点击分享按钮后
     */
    public final void shareOrRequest() {
        // Three cases: cached data shares at once; no data and nothing pending marks a pending
        // tap, shows progress and sends a request; no data but already pending does nothing, so
        // repeated taps send one request.
        if (shareBean == null) {
            if (!requesting) {
                requesting = true;
                initProgressDialog();
                shareIfConfigured();
            }
        } else {
            share(shareBean);
        }
    }

    public final String buildShareStatKey() {
        // Only {type} is replaced here and {A} is left as written; with two buttons this yields
        // "165_3_2_{A}_4".
        String shareKey = "165_3_{type}_{A}_4";
        shareKey = shareKey.replace("{type}", getButtonType());
        return shareKey;
    }

    /**
     * Maps the button count to a stat code: 0 gives "0", 1 gives "1", and any other count gives
     * "2"; a null config also gives "0". The initial "1" is always overwritten by the switch.
     */
    public final String getButtonType() {
        if (popConfig == null) {
            return "0";
        }
        String type = "1";
        switch (popConfig.getButtonNumber()) {
            case 0:
                type = "0";
                break;
            case 1:
                type = "1";
                break;
            default:
                type = "2";
                break;
        }
        return type;
    }


    /**
     * Uses the same count rule as getButtonType: 0 hides both layouts, 1 shows the single-button
     * layout, and any other count shows the two-button layout. Needs a non-null popConfig and
     * initViews already run.
     */
    public final void updateButtonVisibility() {
        int buttonNumber = popConfig.getButtonNumber();
        if (buttonNumber == 0) {
            twoButtonLayout.setVisibility(View.GONE);
            oneButtonLayout.setVisibility(View.GONE);
        } else if (buttonNumber == 1) {
            twoButtonLayout.setVisibility(View.GONE);
            oneButtonLayout.setVisibility(View.VISIBLE);
        } else {
            twoButtonLayout.setVisibility(View.VISIBLE);
            oneButtonLayout.setVisibility(View.GONE);
        }
    }

    public final void bindClickListeners() {
        closeButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        tertiaryButton.setOnClickListener(this);
    }

    public final void initViews() {

        animatedView = findViewById(R.id.alert_content_container);
        bannerView = findViewById(R.id.iv_banner);
        closeButton = findViewById(R.id.btn_close);
        headLayout = findViewById(R.id.title_container);
        headTitleView = findViewById(R.id.title);
        headTextView = findViewById(R.id.sub_title);
        middleTitleView = findViewById(R.id.middle_title);
        middleImageView = findViewById(R.id.middle_image);
        middleTextView = findViewById(R.id.middle_text);
        twoButtonLayout = findViewById(R.id.two_button_layout);
        oneButtonLayout = findViewById(R.id.one_button_layout);
        secondaryButton = findViewById(R.id.btn_secondary_action);
        primaryButton = findViewById(R.id.btn_primary_action);
        tertiaryButton = findViewById(R.id.btn_tertiary_action);


        bindClickListeners();
        // Built after the lookups above because the animator targets animatedView and its listener
        // uses bannerView.
        initAnimator();
    }

    public final void bindConfigToViews() {
        if (!checkConfig()) {
            return;
        }
        String headTitle = popConfig.getHeadTitle();
        String headText = popConfig.getHeadText();
        String headImg = popConfig.getHeadImg();
        String button1Text = popConfig.getButton1Text();
        String button2Text = popConfig.getButton2Text();
        String middleTitle = popConfig.getMiddleTitle();
        String middleText = popConfig.getMiddleText();
        String middleImg = popConfig.getMiddleImg();
        setTextOrHide(headTitleView, headTitle);
        setTextOrHide(headTextView, headText);
        setTextOrHide(primaryButton, button1Text);
        setTextOrHide(secondaryButton, button2Text);
        // The tertiary button shows button1's text, and onClick routes it to button1's url just
        // like the primary button.
        setTextOrHide(tertiaryButton, button1Text);
        setTextOrHide(middleTitleView, middleTitle);
        setTextOrHide(middleTextView, middleText);

        // The head image is loaded as a bitmap and set as the head container's background; with no
        // url the layout's own background stays.
        if (!TextUtils.isEmpty(headImg)) {
            Glide.with(this)
                    .asBitmap()
                    .load(headImg)
                    .into(new ViewTarget<View, Bitmap>(headLayout) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            Drawable drawable = BitmapUtils.bitmapToDrawable(NineAppsApplication.getInstance(), bitmap);
                            headLayout.setBackground(drawable);
                        }
                    });
        }
        loadImageOrHide(middleImageView, middleImg);
        updateButtonVisibility();
    }

    public final void initAnimator() {
        if (animator == null) {
            // Starts one screen height above and bounces around its place with shrinking offsets
            // of 40, 20 and 10 px before settling at 0, all within 1.5 s.
            animator = ObjectAnimator.ofFloat(animatedView, "translationY",
                    -DisplayUtil.getScreenHeight(this), 40, -40, 20, -20, 10, -10, 0);
            animator.setDuration(1500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The banner becomes visible only when the drop-in begins.
                    bannerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * True when either button's url equals "share", ignoring case; empty or null urls never match.
     */
    public final boolean hasShareButton() {
        if (popConfig == null) {
            return false;
        }
        String button1Action = popConfig.getButton1Url();
        String button2Action = popConfig.getButton2Url();
        return (!TextUtils.isEmpty(button1Action)
                && button1Action.equalsIgnoreCase("share"))
                || (!TextUtils.isEmpty(button2Action)
                && button2Action.equalsIgnoreCase("share"));
    }

    public final void sendShareRequest() {
        if (popConfig == null) {
            return;
        }
        // Passes this activity, which implements BaseRequest.Callback, along with "0" and the
        // config's middle title and text; the methods below handle DiwaliShareRequest results.
        Call request = DiwaliShareRequest
                .buildRequest(this, "0",
                        popConfig.getMiddleTitle(), popConfig.getMiddleText())
                .send();
        RequestCanceller.from(this).bindCancel(request);
    }

    public final void initProgressDialog() {
        progressDialog = ProgressDialogs.showStyledProgress(this);
        // Any key, including back, dismisses the progress, and returning false lets the dialog
        // handle the key too. requesting stays true, so a late success still opens the share.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dismissProgress();
                return false;
            }
        });
    }


    // 上报点击事件
    public final void reportClick(String buttonName) {
        if (popConfig == null) {
            return;
        }
        // Event key example: two buttons and a close tap give "165_3_2_0_1". Nothing is reported
        // when popConfig is null.
        StatisticsManager.getInstance().reportEvent("10001",
                "165_3_{type}_0_{action}".replace("{type}", getButtonType()).replace("{action}", buttonName));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Finishes the activity as a side effect when the config is missing, so callers only need to
     * return on false.
     */
    public final boolean checkConfig() {
        if (popConfig == null) {
            finish();
            return false;
        }
        return true;
    }

    public final void handleButtonAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Matching is exact and case-sensitive. Reported codes are "4" for share, "2" for cancel
        // and "3" for any other url, which UrlRouter opens.
        if (action.equals("share")) {
            reportClick("4");
            shareOrRequest();
        } else if (action.equals("cancel")) {
            reportClick("2");
            finish();
        } else {
            reportClick("3");
            UrlRouter.openUrl(this, action);
        }
    }

    @Override
    public void onClick(View v) {
        if (!checkConfig()) {
            return;
        }
        String button1Url = popConfig.getButton1Url();
        String button2Url = popConfig.getButton2Url();
        // Close reports "1" and finishes; any other view id does nothing.
        switch (v.getId()) {
            case R.id.btn_close:
                reportClick("1");
                finish();
                break;
            case R.id.btn_primary_action:
            case R.id.btn_tertiary_action:
                handleButtonAction(button1Url);
                break;
            case R.id.btn_secondary_action:
                handleButtonAction(button2Url);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because this runs in onStart, the drop-in plays again each time the activity becomes
        // visible; onDestroy cancels it.
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.cancel();
        }
    }

    public static void start(Bundle bundle) {
        // The application context is used, so FLAG_ACTIVITY_NEW_TASK is required. The bundle must
        // carry the PopDownloadConfig under "EXTRAS", or the activity finishes immediately.
        Intent intent = new Intent(NineAppsApplication.getInstance(),
                DownloadAlertDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        NineAppsApplication.getInstance().startActivity(intent);
    }

    public final void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            // Text is parsed as HTML, so config strings may carry markup; empty or null text hides
            // the view instead.
            textView.setText(Html.fromHtml(text));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public final void loadImageOrHide(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // The view is shown right away, before Glide finishes loading.
            Glide.with(this).asDrawable()
                    .load(url)
                    .into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object requestData, boolean fromCache) {
        // Results are dropped once SystemUtils reports the activity not alive.
        if (!SystemUtils.isActivityAlive(this)) {
            return;
        }
        // Only a DiwaliShareRequest answered with a NineNineShareBean is handled; shareBean is
        // cached even when no tap is waiting.
        if (requestData instanceof DiwaliShareRequest
                && response != null && response instanceof NineNineShareBean) {
            shareBean = (NineNineShareBean) response;
            if (requesting) {
                requesting = false;
                dismissProgress();
                share(shareBean);
            }
        }
    }


    @Override
    public void onResponseFailure(Exception e, Object requestData) {
        // Clearing requesting lets the next share tap send a fresh request; any cached shareBean
        // stays.
        requesting = false;
        dismissProgress();
    }

    public void dismissProgress() {
        if (!SystemUtils.isActivityAlive(this)) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void share(NineNineShareBean responseBean) {
        if (responseBean == null) {
            return;
        }
        // The shared text is the title and description joined by a space. The image url fills both
        // image arguments, and the stat tag comes from buildShareStatKey.
        String shareContent =
                responseBean.getTitle() + " "
                        + responseBean.getDesc();
        String statTag = buildShareStatKey();

        ShareHelper.shareAndCache(DownloadAlertDialogActivity.this,
                responseBean.getImgUrl(),
                responseBean.getImgUrl(),
                shareContent,
                statTag,
                responseBean.getShareJsonArrString(),
                true);
    }
}
