/*
 * Shows one ordinary story page: a background image, optional left and right buttons styled from
 * PageNormal, an optional image button, and share and close icons. Button actions are strings
 * passed to handleUrl, which opens routed links, closes the Activity, starts a share or posts a
 * LabelHolder event on the default EventBus. loadResources pulls bitmaps from StoryResourceManager
 * and releaseResources recycles them. Click events end with the value given through setFrom.
 */
package app.story.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.extensions.R;

import com.bumptech.glide.Glide;
import share.param.ShareHelper;
import app.task.LabelHolder;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.resource.ResourceType;
import com.mobile.indiapp.story.bean.PageNormal;
import com.mobile.indiapp.story.bean.StoryNextPageButton;
import com.mobile.indiapp.story.bean.StoryPageButton;
import com.mobile.indiapp.story.widget.BasePage;

import app.stat2.StatisticsManager;
import link.router.LinkIntents;
import link.router.UrlRouter;
import story.manager.StoryResourceManager;

public class StoryNormalPage extends BasePage implements View.OnClickListener {
    public static String shareScheme = "share://";
    public static String closeScheme = "close://";
    public static String readAgainScheme = "readAgain://";
    public ImageView bgImageView;
    public ImageView imageBtnView;

    public PageNormal pageNormal;
    public Context context;
    public String from = "";

    public StoryNormalPage(Context context, PageNormal pageNormal) {
        super(context);
        initViews(context, pageNormal);
    }

    /**
     * A button is made visible only when its data exists, and one whose clickAction is empty is
     * shown but gets no listener. The image button always gets a listener here, while
     * loadResources decides whether it is visible.
     */
    public final void initViews(Context context, PageNormal pageNormal) {
        this.context = context;
        this.pageNormal = pageNormal;
        Glide.with(NineAppsApplication.getAppContext());

        LayoutInflater.from(context).inflate(R.layout.view_story_page_normal, this);

        bgImageView = findViewById(R.id.bg);

        if (!TextUtils.isEmpty(pageNormal.shareString)) {
            ImageView shareButton = findViewById(R.id.right_share_button);
            shareButton.setVisibility(VISIBLE);
            shareButton.setOnClickListener(this);
        }

        if (pageNormal.leftBtn != null) {
            Button leftButton = findViewById(R.id.left_button);
            leftButton.setVisibility(VISIBLE);
            bindButton(leftButton, pageNormal.leftBtn);

        }

        if (pageNormal.rightBtn != null) {
            Button rightButton = findViewById(R.id.right_button);
            rightButton.setVisibility(VISIBLE);
            bindButton(rightButton, pageNormal.rightBtn);
        }

        ImageView closeButton = findViewById(R.id.right_close_button);
        closeButton.setOnClickListener(this);

        imageBtnView = findViewById(R.id.story_image_btn);
        imageBtnView.setOnClickListener(this);
    }

    /**
     * Each style attribute is optional and applied only when set. A textSize of 0 or less keeps
     * the layout's size, and a textColor that Color.parseColor cannot parse throws.
     */
    public final void bindButton(Button button, StoryPageButton pageButton) {
        if (!TextUtils.isEmpty(pageButton.background)) {
            Drawable drawable = (Drawable) StoryResourceManager.getInstance()
                    .getResource(pageButton.background, ResourceType.TYPE_DRAWABLE);
            if (drawable != null) {
                button.setBackground(drawable);
            }
        }

        if (!TextUtils.isEmpty(pageButton.text)) {
            button.setText(pageButton.text);
        }

        if (!TextUtils.isEmpty(pageButton.textColor)) {
            button.setTextColor(Color.parseColor(pageButton.textColor));
        }

        if (pageButton.textSize > 0) {
            // Interpreted as sp, the default unit of setTextSize(float).
            button.setTextSize(pageButton.textSize);
        }

        if (!TextUtils.isEmpty(pageButton.clickAction)) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void loadResources() {
        if (!TextUtils.isEmpty(pageNormal.pageImg)) {
            Bitmap bitmap = (Bitmap) StoryResourceManager.getInstance().getResource(pageNormal.pageImg,
                    ResourceType.TYPE_BITMAP);
            if (bitmap != null) {
                bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                bgImageView.setImageBitmap(bitmap);
            } else {
                bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bgImageView.setImageResource(R.drawable.transparent);
            }
        }

        StoryNextPageButton nextPageButton = pageNormal.imageBtn;
        if (nextPageButton != null && !TextUtils.isEmpty(nextPageButton.foreground)) {
            imageBtnView.setVisibility(VISIBLE);
            Bitmap bitmap = (Bitmap) StoryResourceManager.getInstance().getResource(pageNormal.imageBtn.foreground,
                    ResourceType.TYPE_ORIGIN_BITMAP);
            if (bitmap != null) {
                imageBtnView.setImageBitmap(bitmap);
            } else {
                imageBtnView.setVisibility(GONE);
            }
        } else {
            imageBtnView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button: {
                String userFrom = "170_4_0_{C}_{D}".replace("{C}", "4").replace("{D}", from);
                StatisticsManager.getInstance().trackEvent("10001", userFrom);
                handleUrl(pageNormal.leftBtn.clickAction);
            }
            break;
            case R.id.right_button: {
                StatisticsManager.getInstance().trackEvent("10001", "170_4_0_{C}_{D}".replace("{C}", "5").replace("{D}", from));
                handleUrl(pageNormal.rightBtn.clickAction);
            }
            break;
            case R.id.story_image_btn: {
                handleUrl(pageNormal.imageBtn.clickAction);
            }
            break;
            case R.id.right_share_button: {
                String sharePageFrom = "170_4_0_{C}_{D}".replace("{C}", "6").replace("{D}", from);
                StatisticsManager.getInstance().trackEvent("10001", sharePageFrom);

                int shareFrom = 1;
                String shareStatFrom = "170_5_{C}_{A}_{D}".replace("{D}", from).replace("{C}", "" + shareFrom);
                ShareHelper.startStoryShare(getContext(), pageNormal.shareString, shareStatFrom, pageNormal.shareImg);
            }
            break;
            case R.id.right_close_button: {
                // Logs before finishing, then falls through to default, which only breaks.
                StatisticsManager.getInstance().trackEvent("10001", "170_4_0_{C}_{D}".replace("{C}", "3").replace("{D}", from));
                if (getContext() != null
                        && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else if (context != null) {
                    ((Activity) context).finish();
                }
            }
            default:
                break;
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public void releaseResources() {
        if (pageNormal == null) {
            return;
        }
        recycleDrawable(bgImageView.getDrawable());
        bgImageView.setImageResource(0);

        recycleDrawable(imageBtnView.getDrawable());
        imageBtnView.setImageResource(0);
        System.gc();
    }

    /**
     * Checks are exclusive and ordered: routed links first, then the close, share and read-again
     * prefixes. Any other string is ignored, as is a null or empty one.
     */
    public void handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (LinkIntents.isNineAppsLink(url)) {
            UrlRouter.openUrl(getContext(), url);
        } else if (url.startsWith(closeScheme)) {
            if (getContext() != null
                    && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            } else if (context != null) {
                ((Activity) context).finish();
            }
        } else if (url.startsWith(shareScheme)) {
            //分享
            int shareFrom = 2;
            // Uses {C} 2 while the share icon uses 1, so the two share routes stay distinct in
            // statistics.
            String shareStatFrom = "170_5_{C}_{A}_{D}".replace("{D}", from).replace("{C}", "" + shareFrom);
            ShareHelper.startStoryShare(getContext(), pageNormal.shareString, shareStatFrom, pageNormal.shareImg);
        } else if (url.startsWith(readAgainScheme)) {
            Uri uri = Uri.parse(url);
            String uuid = uri.getQueryParameter("page");
            org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder(uuid));
        }
    }

    /**
     * Same rule as the closing page's helper: only a bitmap inside a BitmapDrawable that is not
     * yet recycled gets freed.
     */
    public final void recycleDrawable(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmapDrawable.setCallback(null);
            }
        }
    }
}
