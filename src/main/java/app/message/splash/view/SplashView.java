/*
 * Shows a full-screen splash with a preloaded big picture, a countdown on the skip button, an
 * optional zoom and a share button. attachView calls createView, which inflates the layout and
 * styles the skip button by splash type. Type 3 gets a translucent button over the image; other
 * types get a bottom-bar button. bindModel then loads the cached bitmap, arranges the layout and
 * starts a countdown. CountdownHandler decrements it every second and opens the main screen at
 * zero unless the user already acted. The skip, image and share clicks clear active, cancel the
 * countdown, log stat codes and finish the activity, so the context must be an Activity.
 */
package app.message.splash.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.animation2.AnimatorUtils;
import app.animation2.WelcomeMessageHelper;
import app.message.helper.MessageHelper;
import app.message.helper.MessagePreloader;
import share.param.ShareHelper;
import app.stat.report.DownloadStatReporter;
import app.stat2.NotifyStatHelper;
import com.mobile.indiapp.utils.StringUtils;
import app.util2.AppInstallHelper;
import app.util2.BitmapDecoder;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;
import link.router.LinkIntents;
import link.router.UrlRouter;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SplashView extends SplashContent.BaseSplashContent implements View.OnClickListener {

    // 广告
    public ImageView imageView;
    // 分享
    public ImageView shareButton;
    // 跳过
    public TextView skipView;
    // 底部空间
    public View bottomBar;

    /**
     * Kept so that release can recycle the decoded picture.
     */
    public Bitmap bitmap;

    /**
     * Set in bindModel and read by the click handlers and by setCountdownText.
     */
    public MessageModel boundModel;


    /**
     * Holds the view weakly, so pending ticks do not keep the splash alive; release sets the field
     * to null.
     */
    public CountdownHandler handler = new CountdownHandler(this);

    /**
     * Cleared by the skip, image and share handlers, so the end of the countdown does not open the
     * main screen a second time.
     */
    public boolean active = true;
    //倒计时
    public int remainingSeconds = 0;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        // Inflated without a parent; BaseSplashContent.attachView adds it with MATCH_PARENT layout
        // params.
        View splashView = inflater.inflate(R.layout.layout_splash_2, null);

        imageView = splashView.findViewById(R.id.splash_big);
        shareButton = splashView.findViewById(R.id.btn_share);
        skipView = splashView.findViewById(R.id.btn_skip);

        DisplayUtil.dp2px(context, 10);

        bottomBar = splashView.findViewById(R.id.bottom_bar);

        skipView.setOnClickListener(this);

        // splash type 3: full-screen image without the bottom bar
        boolean isBackType = MessageHelper.getSplashType(model) == 3;

        RelativeLayout.LayoutParams skipLayoutParams = (RelativeLayout.LayoutParams) skipView
                .getLayoutParams();

        Drawable backgroundDrawable;

        // Type 3 uses a translucent drawable with white text; the bottom-bar style gets a fixed
        // 33dp height, a white drawable and smaller gray text.
        if (isBackType) {                   // translucent button over the full-screen image
            backgroundDrawable = DrawableFactory.createStrokedRect(0x29000000, DisplayUtil.dp2px(context,
                    18f), 0x29000000, 0);

            skipView.setTextColor(Color.WHITE);
        } else {                          //  button in the bottom bar
            skipLayoutParams.height = DisplayUtil.dp2px(NineAppsApplication.getContext(), 33);
            skipView.setLayoutParams(skipLayoutParams);
            backgroundDrawable = DrawableFactory.createStrokedRect(Color.WHITE, DisplayUtil
                    .dp2px(context, 33f), 0xFFECECEC, DisplayUtil.dp2px(context, 0.5f));
            skipView.setTextColor(0xFF6E6E6E);
            skipView.setTextSize(11f);
        }

        skipView.setBackground(backgroundDrawable);

        shareButton.setOnClickListener(this);

        imageView.setOnClickListener(this);

        return splashView;
    }

    @Override
    public void bindModel(MessageModel model) {

        boundModel = model;

        // The share button appears only when "splashShare" is set, and that same value becomes the
        // share title.
        boolean sharable = !TextUtils.isEmpty(model.getExtraValue("splashShare"));

        shareButton.setVisibility(sharable ? View.VISIBLE : View.GONE);

        //big picture
        String bigPicUrl = model.getExtraValue("bigPicUrl");

        // Only the preloaded cache is read; an image that was never downloaded gives null here.
        Bitmap bitmap = loadBitmap(bigPicUrl);


        // Without a usable picture the splash is abandoned at once: no countdown starts and the
        // main screen opens.
        if (bitmap == null || bitmap.isRecycled()) {
            container.removeAllViews();
            finishToMain();
            return;
        }
        imageView.setImageBitmap(bitmap);

        this.bitmap = bitmap;

        boolean isBackType = MessageHelper.getSplashType(model) == 3;


        if (isBackType) {
            ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = 0;
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = bottomBar
                    .getHeight();
        }

        //时间
        String duration = model.getExtraValue("splashTime");
        int durationInt = 0;
        // isDigitsOnly rejects signs and spaces; a digit string too large for int still throws in
        // parseInt, leaving durationInt at 0.
        if (!TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration)) {
            try {
                durationInt = Integer.parseInt(duration);
            } catch (NumberFormatException e) {

            }
        }

        // Missing, unparsable or zero durations become 3 seconds; for example, "" gives 3 and "5"
        // gives 5.
        durationInt = durationInt > 0 ? durationInt : 3;

        // One extra second is added because the first tick runs immediately and decrements: for 3,
        // the count starts at 4 and shows 3, 2, 1, 0 one second apart, opening the main screen at
        // 0.
        startCountdown(durationInt + 1);

        boolean isMagnify = StringUtils.parseIntSafe(model.getExtraValue("isMagnify")) == 1;

        if (isMagnify) {
            // The zoom runs from 1.0 to 1.2 over the same number of seconds as the countdown,
            // given in milliseconds.
            AnimatorUtils.createScaleAnimator(imageView, durationInt * 1000, 1.0f, 1.2f).start();
        }
    }

    public static class CountdownHandler extends Handler {

        public WeakReference<SplashView> activityRef = null;

        public CountdownHandler(SplashView activity) {
            activityRef = new WeakReference<SplashView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }

            SplashView activity = activityRef.get();

            // Once the view has been garbage collected, ticking stops without rescheduling.
            if (activity == null) {
                return;
            }

            int left = activity.decrementCountdown();

            activity.setCountdownText(left);

            // Each tick reschedules itself one second later until the count reaches 0.
            if (left > 0) {
                sendEmptyMessageDelayed(0, 1000);
            } else {
                // When active is false, a click handler has already left the splash, so nothing
                // more is done.
                if (activity.isActive()) {
                    activity.finishToMain();
                    // The splash counts as shown only after the countdown finishes (or on skip),
                    // not when the image is merely displayed.
                    activity.recordShown();
                }
            }
        }
    }

    /**
     * 定时任务: 线程1000ms执行一次,更新时间
     */
    public final int decrementCountdown() {
        // Pre-decrements and clamps, so the value returned is never negative even after extra
        // ticks.
        return Math.max(--remainingSeconds, 0);
    }

    // 开启定时任务，更新时间
    public final void startCountdown(int duration) {
        remainingSeconds = duration;
        // The first message is sent without delay, so the text appears immediately.
        handler.sendEmptyMessage(0);
    }

    /**
     * 结束
     */
    @Override
    public void release() {
        //handler clear
        handler.removeCallbacksAndMessages(null);
        handler = null;
        //bitmap

        if (bitmap != null && !bitmap.isRecycled()) {
            // The ImageView is detached from the bitmap before recycling, so it never draws a
            // recycled bitmap.
            imageView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    public final boolean isActive() {
        return active;
    }

    public final void finishToMain() {
        // Stops the optional zoom animation before leaving.
        imageView.clearAnimation();
        MainActivity.start(context);
        ((Activity) context).finish();
    }


    /**
     * Returns null when the URL has no cached file or the file is gone; otherwise it decodes the
     * file against the screen width and height.
     */
    public final Bitmap loadBitmap(String iconUrl) {

        Bitmap bitmap = null;
        File file = MessagePreloader.getCachedFile(iconUrl);

        if (file != null && file.exists()) {

            //屏幕的宽和高
            int width = DisplayUtil.getScreenWidth(context);
            int height = DisplayUtil.getScreenHeight(context);

            //压缩
            bitmap = BitmapDecoder.decode(file.getAbsolutePath(), true, width, height);
        }
        return bitmap;
    }


    @Override
    public void attachView() {
        super.attachView();
        // The show event "10010" is logged after the view is attached and bound, using the show
        // stat code for the message's protocol.
        NotifyStatHelper.logNotifyStatWithParam("10010",
                buildShowStatCode(model), model, null);
    }


    /**
     * 返回开屏显示的统计code，protocol为空或参数无效时返回空串
     */
    public final String buildShowStatCode(MessageModel message) {
        String statCode = "";
        String protocol = message.getExtraValue("protocol");

        if (TextUtils.isEmpty(protocol)) {
            return statCode;
        }

        Uri uri = Uri.parse(protocol);

        String host = uri.getHost();

        String scheme = uri.getScheme();

        // App Detail详情页
        if ("AppDetail".equalsIgnoreCase(host)) {
            statCode = "109_1_0_0_0";
            // 专题详情页
        } else if ("SpecialDetails".equalsIgnoreCase(host)) {
            String dataSource = uri.getQueryParameter("data_source");
            if (TextUtils.isEmpty(dataSource)) {
                return statCode;
            }
            int indexOfBegin = dataSource.lastIndexOf("/");
            int indexOfEnd = dataSource.lastIndexOf(".");

            // A data_source with no slash, no dot, or a last dot before the last slash yields the
            // empty code.
            if (indexOfBegin < 0 || indexOfEnd < 0 || indexOfEnd <= indexOfBegin) {
                return statCode;
            }
            // 取出B
            statCode = "109_2_{B}_0_{D}"
                    .replace("{B}", dataSource.substring(indexOfBegin + 1, indexOfEnd))
                    .replace("{D}", "1");
            // 壁纸列表页
        } else if ("WallpaperList".equalsIgnoreCase(host)) {
            String id = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(id)) {
                return "";
            }
            statCode = "109_2_{B}_0_{D}".replace("{B}", id).replace("{D}", "4");


            // 音乐列表页
        } else if ("MusicList".equalsIgnoreCase(host)) {
            //参数B
            String id = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(id)) {
                return "";
            }
            statCode = "109_2_{B}_0_{D}".replace("{B}", id).replace("{D}", "2");
            // 网页
        } else if ("CommonWebView".equalsIgnoreCase(host)) {
            statCode = "109_3_0_0_0";
        } else if ("http".equals(scheme)) {  //链接型
            statCode = "109_4_0_0_0";
        } else {
            statCode = "109_5_0_0_0";
        }
        return statCode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // onSkip cancels the countdown, so the shown record that the countdown would have
                // written is made here instead.
                onSkip(boundModel);
                // 跳过的时候也做显示监测
                recordShown();
                NotifyStatHelper.logNotifyStatWithParam("10001", "106_0_0_0_0", model, null);
                break;

            case R.id.splash_big:
                v.clearAnimation();
                // The "splashType" extra fills the third slot; for example, "3" gives
                // "109_5_3_0_1", and a missing value leaves the slot empty.
                NotifyStatHelper.logNotifyStatWithParam("10001", "109_5_{type}_0_1"
                        .replace("{type}", TextUtils.isEmpty(model.getExtraValue("splashType"))
                                ? "" : model.getExtraValue("splashType")), model, null);
                onImageClick(boundModel);
                break;

            case R.id.btn_share:

                onShareClick(boundModel);
                NotifyStatHelper.logNotifyStatWithParam("10001", "012_0_0_33_1", model, null);
                break;
        }
    }

    public final void setCountdownText(int seconds) {
        Resources resources = NineAppsApplication.getContext().getResources();

        // Type 3 uses the skip string and other types use the enter string, each formatted with
        // the seconds left.
        boolean isBackType = MessageHelper.getSplashType(boundModel) == 3;

        int resId = isBackType ? R.string.welcome_skip : R.string.welcome_enter;

        skipView.setText(resources.getString(resId, seconds));
    }

    public final void recordShown() {
        WelcomeMessageHelper.updateSplashShowCount(context, boundModel);
    }

    /**
     * 分享
     */
    public final void onShareClick(MessageModel message) {

        if (message == null) {
            return;
        }

        // Cancelling before leaving keeps the countdown from also opening the main screen.
        active = false;
        handler.removeCallbacksAndMessages(null);

        String url = message.getExtraValue("bigPicUrl");

        String title = message.getExtraValue("splashShare");

        File file = MessagePreloader.getCachedFile(url);

        if (file != null && file.exists()) {
            // Sharing happens only if the cached image file exists; either way the activity
            // finishes without starting the main screen.
            ShareHelper.shareWithDefaults(context, file.getAbsolutePath(), title, title, "012_{A}_0_33_1");
        }

        imageView.clearAnimation();
        ((Activity) context).finish();
    }

    /**
     * Uses the same host mapping as buildShowStatCode, but puts clickFrom in the fourth slot; for
     * example, AppDetail with clickFrom "2" gives "109_1_0_2_2".
     */
    public final String buildClickStatCode(MessageModel message, String clickFrom) {
        String statCode = "";
        String protocol = message.getExtraValue("protocol");

        if (TextUtils.isEmpty(protocol)) {
            return statCode;
        }

        Uri uri = Uri.parse(protocol);

        String host = uri.getHost();

        String scheme = uri.getScheme();

        // App Detail详情页
        if ("AppDetail".equalsIgnoreCase(host)) {
            statCode = "109_1_0_{C}_2"
                    .replace("{C}", clickFrom);
            // 专题详情页
        } else if ("SpecialDetails".equalsIgnoreCase(host)) {
            String dataSource = uri.getQueryParameter("data_source");
            if (TextUtils.isEmpty(dataSource)) {
                return statCode;
            }
            int indexOfBegin = dataSource.lastIndexOf("/");
            int indexOfEnd = dataSource.lastIndexOf(".");

            if (indexOfBegin < 0 || indexOfEnd < 0 || indexOfEnd <= indexOfBegin) {
                return statCode;
            }
            // 取出B
            statCode = "109_2_{B}_{C}_{D}"
                    .replace("{B}", dataSource.substring(indexOfBegin + 1, indexOfEnd))
                    .replace("{C}", clickFrom)
                    .replace("{D}", "1");
            // 音乐列表页
        } else if ("MusicList".equalsIgnoreCase(host)) {
            String id = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(id)) {
                return statCode;
            }
            statCode = "109_2_{B}_{C}_{D}"
                    .replace("{B}", id)
                    .replace("{C}", clickFrom)
                    .replace("{D}", "2");
        } else if ("WallpaperList".equalsIgnoreCase(host)) {
            String id = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(id)) {
                return statCode;
            }
            statCode = "109_2_{B}_{C}_{D}"
                    .replace("{B}", id)
                    .replace("{C}", clickFrom)
                    .replace("{D}", "4");
            // 网页
        } else if ("CommonWebView".equalsIgnoreCase(host)) {
            statCode = "109_3_0_{C}_2".replace("{C}", clickFrom);
        } else if ("http".equals(scheme)) {
            statCode = "109_4_0_{C}_2".replace("{C}", clickFrom);
        } else {
            statCode = "109_5_0_{C}_2".replace("{C}", clickFrom);
        }
        return statCode;
    }

    /**
     * 针对图片的点击事件
     */
    public final void onImageClick(MessageModel message) {

        if (message == null) {
            return;
        }

        active = false;
        handler.removeCallbacksAndMessages(null);
        String protocol = message.getExtraValue("protocol");
        boolean isOpend = false;

        // The click stat code, built with click source "2", travels to the opened screen in the
        // "logF" extra.
        Bundle extras = buildExtras(message, buildClickStatCode(message, "2"));


        String targetContent = message.getExtraValue("targetContent");
        String deepLink = message.getExtraValue("deeplink");


        // A deeplink is preferred when it is set and its targetContent package is installed;
        // otherwise the protocol is routed; if neither opens anything, the main screen is started.
        if (!TextUtils.isEmpty(targetContent) && !TextUtils.isEmpty(deepLink) && AppInstallHelper
                .isPackageInstalled(context,
                        targetContent)) {
            DownloadStatReporter.noopThreeStrings("SplashClick", "callDeepLink","1");
            isOpend = LinkIntents.openLinkWithPackage(context, deepLink, targetContent, extras);
        } else if (!TextUtils.isEmpty(protocol)) {
            DownloadStatReporter.noopThreeStrings("SplashClick", "callNonDeepLink","1");
            isOpend = UrlRouter.openUrlWithExtras(context,protocol,extras);
        }

        if (!isOpend) {
            MainActivity.start(context);
        }

        // The activity finishes on every path, whether or not a target opened.
        imageView.clearAnimation();
        ((Activity) context).finish();
    }


    /**
     * 跳过
     */
    public final void onSkip(MessageModel model) {
        if (model == null) {
            return;
        }

        // Clearing active and the pending ticks keeps the countdown from calling finishToMain a
        // second time.
        active = false;
        handler.removeCallbacksAndMessages(null);
        finishToMain();
    }

    /**
     * Builds the extras sent with a click: the stat code under "logF", cache, return-home and
     * source flags, and a "keymap" map only when the message has a non-empty title.
     */
    public final Bundle buildExtras(MessageModel message, String logF) {

        Bundle extras = new Bundle();

        extras.putString("logF", logF);
        extras.putBoolean("use_cache", true);
        extras.putBoolean("return_home", true);
        extras.putString("key_from_where","splash");

        String title = message.getExtraValue("title");

        if (!TextUtils.isEmpty(title)) {
            HashMap<String, Object> keymaps = new HashMap<>();
            keymaps.put("notifyTitle", title);
            extras.putSerializable("keymap", keymaps);
        }

        return extras;
    }


}
