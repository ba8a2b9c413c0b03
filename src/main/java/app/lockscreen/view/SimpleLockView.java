/*
 * Lock-screen card with one destination. Tapping anything but the close view resets the close
 * counter, logs a stat and, after 300 ms, opens the message's protocol link, or the main screen
 * when there is none. render builds the view through the base class and then logs a display stat.
 * bindMessage chooses between a cached full-width picture and an app card with title, summary,
 * optional rating and icon. Closing counts dismissals in preferences and finishes the activity.
 */
package app.lockscreen.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import link.router.UrlRouter;
import app.message.helper.MessageHelper;
import app.message.helper.MessagePreloader;
import app.stat2.NotifyStatHelper;
import app.util2.DisplayUtil;
import app.util2.PrefsStore;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.HashMap;

public class SimpleLockView extends LockStyleContent.BaseLockStyleView implements View.OnClickListener {

    public View rootView;
    public ImageView bannerImage;
    public ImageView iconImage;
    public TextView titleText;
    public TextView summaryText;
    public TextView sizeText;
    public RatingBar ratingBar;
    public View ratingContainer;
    public View closeView;
    public Button primaryButton;
    public Button actionButton;
    public View contentView;

    public int iconSize;

    /**
     * Set by bindMessage. render passes the base message field, so both refer to the same object;
     * the click path reads this one.
     */
    public MessageModel boundMessage;

    @Override
    public void render() {
        super.render();
        // The replace yields "88_0_0_2_0", which is logged with code 10010 after the view is
        // attached.
        NotifyStatHelper.logNotifyStatWithParam("10010", "88_0_0_(C)_0".replace("(C)", "2"), this.message, null);
    }

    public final void openMainOrProtocol(final MessageModel message) {

        if (message == null) {
            return;
        }

        // The 10001 stat is logged at tap time, before the delayed navigation runs.
        NotifyStatHelper.logNotifyStatWithParam("10001", "88_0_0_(C)_0".replace("(C)", "2"), message, null);
        // Navigation runs 300 ms later on the main handler. closeActivity follows either branch.
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                String protocol = message.getExtraValue("protocol");

                final Bundle bundle = createBundle(SimpleLockView.this, message);

                if (!TextUtils.isEmpty(protocol)) {
                    UrlRouter.openUrlWithExtras(context, protocol, bundle);
                } else {
                    MainActivity.start(context);
                }
                closeActivity();
            }
        }, 300L);
    }

    /**
     * Runs on every tap except close, so recordClose starts counting from 0 again. context must be
     * an Activity, or the cast throws ClassCastException.
     */
    public final void unlockScreen() {
        PrefsStore.putInt(context, "key_screen_close_count", 0);
        SystemUtils.keepScreenOn((Activity) context);
    }

    public final void bindAppView(MessageModel message) {

        contentView.setVisibility(View.VISIBLE);
        // GONE drops the banner from the layout, so the content view takes its space.
        bannerImage.setVisibility(View.GONE);

        contentView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        primaryButton.setOnClickListener(this);

        String title = message.getExtraValue("title");
        String summary = message.getExtraValue("summary");
        String fileSize = message.getExtraValue("fileSize");
        String grade = message.getExtraValue("rate");
        String icon = message.getExtraValue("pictureUrl");

        summaryText.setText(summary);
        titleText.setText(title);

        // The rating row appears only when both size and rate are present. The disabled bar only
        // displays the parsed rating.
        if (!TextUtils.isEmpty(fileSize) && !TextUtils.isEmpty(grade)) {
            ratingContainer.setVisibility(View.VISIBLE);
            ratingBar.setRating(MessageHelper.parseScale(grade));
            ratingBar.setEnabled(false);

            sizeText.setText(fileSize);
        } else {
            ratingContainer.setVisibility(View.GONE);
        }

        // An empty pictureUrl leaves the icon untouched; otherwise Glide loads it with a circle
        // placeholder and corners rounded by iconSize pixels.
        if (!TextUtils.isEmpty(icon)) {

            imageLoader
                    .asDrawable()
                    .load(icon)
                    .apply(RequestOptions.placeholderOf(R.drawable.circle_placeholder)
                            .transform(new RoundedCorners(iconSize)).centerCrop())
                    .into(iconImage);
        }
    }

    public final void bindBigPicView(MessageModel message) {

        contentView.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);

        bannerImage.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // bindMessage calls this only after MessagePreloader reports bigPicUrl as cached, so it is
        // not checked here.
        String bigPicUrl = message.getExtraValue("bigPicUrl");

        imageLoader
                .asDrawable()
                .load(bigPicUrl)
                .apply(RequestOptions
                        .placeholderOf(R.drawable.cardview_bg)
                        .transform(new RoundedCorners(iconSize)))
                .into(bannerImage);
    }

    /**
     * Static bridge that the Runnable in openMainOrProtocol uses to build the launch bundle.
     */
    public static Bundle createBundle(SimpleLockView simpleLockView, MessageModel messageModel) {
        return simpleLockView.buildBundle(messageModel);
    }

    @Override
    public void onClick(View v) {
        // Only the close view is told apart. The content view, primary button and banner all lead
        // to openMainOrProtocol.
        switch (v.getId()) {
            case R.id.close_view:
                recordClose();
                break;
            default:
                unlockScreen();
                openMainOrProtocol(boundMessage);
                break;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // Fetching views ...
        this.rootView = inflater.inflate(R.layout.lock_stylemix_view, null);
        this.bannerImage = this.rootView.findViewById(R.id.banner_img);
        this.iconImage = this.rootView.findViewById(R.id.app_icon);
        this.titleText = this.rootView.findViewById(R.id.app_title);
        this.summaryText = this.rootView.findViewById(R.id.app_summary);
        this.ratingBar = this.rootView.findViewById(R.id.rate);
        this.sizeText = this.rootView.findViewById(R.id.app_size);
        this.primaryButton = this.rootView.findViewById(R.id.btn_primary);
        this.actionButton = this.rootView.findViewById(R.id.btn_action);
        this.ratingContainer = this.rootView.findViewById(R.id.rating_container);
        this.closeView = this.rootView.findViewById(R.id.close_view);
        this.contentView = this.rootView.findViewById(R.id.content_view);
        // The action button is hidden, and bindAppView never gives it a listener.
        this.actionButton.setVisibility(View.GONE);
        // 8 dp in pixels, used as the corner radius for the icon and the banner. It reads context,
        // so init must run before render.
        this.iconSize = DisplayUtil.dp2px(context, 8.0F);

        return this.rootView;
    }

    public final Bundle buildBundle(MessageModel message) {
        Bundle bundle = new Bundle();
        // logF becomes "88_0_0_2_0", the same value render logs. The keymap is added only for a
        // non-empty title.
        bundle.putString("logF",
                "88_0_0_(C)_0".replace("(C)", "2"));
        bundle.putBoolean("use_cache", true);
        bundle.putBoolean("return_home", true);
        bundle.putString("key_from_where", "lockscreen");
        String messageTitle = message.getExtraValue("title");
        if (!TextUtils.isEmpty(messageTitle)) {
            // Create the extras map
            HashMap keyMap = new HashMap();
            // Message title
            keyMap.put("notifyTitle", messageTitle);
            // Add the map to the bundle
            bundle.putSerializable("keymap", keyMap);
        }
        return bundle;
    }

    public final void recordClose() {
        // Example: a stored count of 4 with the default limit of 5 writes 5 and logs both
        // 71_0_0_2_0 and 71_1_0_2_0. unlockScreen later resets the count to 0.
        int closeCount = PrefsStore.getInt(this.context, "key_screen_close_count", 0);
        int maxCloseTimes = PrefsStore.getInt(NineAppsApplication.getAppContext(), "max_lock_close_times", 5);
        PrefsStore.putInt(this.context, "key_screen_close_count", ++closeCount);
        NotifyStatHelper.logNotifyStatWithParam("10010", "71_0_0_2_0", this.message, null);
        if (closeCount >= maxCloseTimes) {
            NotifyStatHelper.logNotifyStatWithParam("10010", "71_1_0_2_0", this.message, null);
        }
        closeActivity();
    }

    @Override
    public void bindMessage(MessageModel message) {

        this.boundMessage = message;

        // A cached big picture switches the card to banner mode; otherwise the app-style card is
        // filled.
        if (MessagePreloader.isCached(message.getExtraValue("bigPicUrl"))) {
            bindBigPicView(message);
        } else {
            bindAppView(message);
        }
    }
}
