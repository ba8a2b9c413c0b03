/*
 * Pull-to-refresh header styled by a brand-exposure config: it colours or images the background,
 * places the configured images, and maps the pulled height to states 0 to 3.
 * setVisibleHeightAndState moves among states 0 to 2 by comparing the visible height with
 * headerHeight and triggerHeight. release then starts a refresh (state 2), shows an entering tip
 * and posts jumpRunnable for two seconds later (state 1), or collapses. refreshComplete and
 * finishRunnable show a success or failure tip no sooner than 1400 ms after lastUpdateTime, and a
 * later task resets the header or returns it to state 0. onStart auto-expands the header once per
 * calendar day, and isExposing blocks release while that is open.
 */
package com.mobile.indiapp.widget.xrecycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.stat2.StatisticsManager;
import app.core2.AppPrefKeys;
import link.router.UrlRouter;
import app.util2.NetworkUtils;
import app.util2.DisplayUtil;
import app.util2.RefreshCacheTask;
import app.util2.PrefsStore;
import app.update.PortalConfigManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.BrandExpose;
import com.mobile.indiapp.bean.BrandExposeImg;
import com.mobile.indiapp.common.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * initView must run before any other method, since every view and height used below is assigned
 * there.
 */
public class HomeArrowPERefreshHeader extends BaseRefreshHeader {
    /**
     * Holds the ImageViews added by loadShowImages, each placed at absolute x/y coordinates.
     */
    public AbsoluteLayout imageContainer;
    public ImageView bgImage;
    public RequestManager imageLoader;
    public BrandExpose brandExpose;
    /**
     * Posted by release in state 1; it opens the configured jump URL when one is set, then
     * collapses the header either way.
     */
    public Runnable jumpRunnable;
    /**
     * Posted by refreshComplete when a refresh ends early; every setState call removes it from the
     * main handler.
     */
    public Runnable finishRunnable;
    /**
     * True from the auto-show expansion in onStart until the collapse three seconds later; release
     * returns false at once while it is set.
     */
    public boolean isExposing;
    /**
     * Visible height at or above which, with network available, a pull enters state 1 instead of
     * state 2.
     */
    public int triggerHeight;
    public boolean initFailed;
    public TextView tipText;

    public HomeArrowPERefreshHeader(Context context) {
        super(context);
    }

    public HomeArrowPERefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        // Any exception during setup, such as an unparsable colour string, is caught; fields
        // assigned before the failure keep their values and later ones stay null.
        try {
            initFailed = false;
            this.context = context;
            imageLoader = Glide.with(this.context);
            // The config is read once here; later methods use brandExpose without a null check,
            // except jumpRunnable.
            brandExpose = PortalConfigManager.getInstance().getConfig().getBrandExpose();
            ViewGroup headerContainer = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.view_home_arrow_pe_refresh_header, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
             lp.setMargins(0, 0, 0, 0);
            this.setLayoutParams(lp);
            this.setPadding(0, 0, 0, 0);

            // The content is added with zero height, so the header takes no space until its height
            // is changed.
            LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            this.addView(headerContainer, contentLp);
            // Bottom gravity keeps the content anchored to the lower edge as the header grows.
            setGravity(Gravity.BOTTOM);
            contentView = findViewById(R.id.content_layout);
            ImageView divBgImage = contentView.findViewById(R.id.div_bg_image);
            // The bgColor value is read two ways: a string starting with "http" is an image URL
            // loaded from the cache file, and one starting with "#" is a colour; any other value
            // changes neither view.
            if (brandExpose.getBgColor().startsWith("http")) {
                imageLoader.asDrawable().load(RefreshCacheTask.getInstance().getCachedFile(brandExpose.getBgColor())).into(divBgImage);
                divBgImage.setVisibility(View.VISIBLE);
            } else if (brandExpose.getBgColor().startsWith("#")) {
                contentView.setBackgroundColor(Color.parseColor(brandExpose.getBgColor()));//根据字符串颜色
                divBgImage.setVisibility(View.GONE);
            }
            measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The fixed heights are ordered 120 < 180 < 198 dp. Pulls between headerHeight and
            // triggerHeight are in the refresh band, pulls from triggerHeight up to maxHeight are
            // in the brand band.
            headerHeight =  DisplayUtil.dp2px(this.context, 120.0F);
            maxHeight = DisplayUtil.dp2px(this.context, 198.0F); //198
            triggerHeight = DisplayUtil.dp2px(this.context, 180.0F); //180
            tipText = contentView.findViewById(R.id.tip_text);
            tipText.setTextColor(Color.parseColor(brandExpose.getRefreshTxtColor()));

            bgImage = contentView.findViewById(R.id.bg_image);
            if (!TextUtils.isEmpty(brandExpose.getBgImageUrl())) {
                bgImage.setVisibility(View.VISIBLE);
                imageLoader.asDrawable().load(RefreshCacheTask.getInstance().getCachedFile(brandExpose.getBgImageUrl())).into(bgImage);
            } else {
                bgImage.setVisibility(View.GONE);
            }

            imageContainer = contentView.findViewById(R.id.image_container);
            // Must come after imageContainer and maxHeight are set, because loadShowImages uses
            // both.
            loadShowImages();
            finishRunnable = new Runnable() {
                @Override
                public void run() {
                    showRefreshResult();
                }
            };

            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    // The null and empty checks make this a plain collapse when no jump URL is
                    // configured.
                    if (brandExpose != null && !TextUtils.isEmpty(brandExpose.getJumpUrl())) {
                        UrlRouter.openUrl(HomeArrowPERefreshHeader.this.context, brandExpose.getJumpUrl());
                        StatisticsManager.getInstance().logEvent("10001", "177_2_2_0_6");
                    }

                    resetHeader();
                }
            };
        } catch (Exception e) {
            initFailed = true;
            e.printStackTrace();
        }

    }

    /**
     * 异步加载显示的图片
     */
    public final void loadShowImages() {
        // One ImageView is built per entry with a non-empty URL. Its size is half the configured
        // width and height, converted from dp, and its position is a percentage of the screen
        // width and maxHeight. For example, imgPercentX 25 on a 1080 px wide screen gives x = 270.
        ArrayList<BrandExposeImg> images = brandExpose.getShowImgs();
        if (images == null) {
            return;
        }

        int size = images.size();
        int width = DisplayUtil.getScreenWidth(context);
        // The Y percentages are relative to the fully expanded height, not headerHeight.
        int height = maxHeight;
        for (int i = 0; i < size; i++) {
            final BrandExposeImg img = images.get(i);
            if (TextUtils.isEmpty(img.getImgUrl())) {
                continue;
            }

            final ImageView imageView = new ImageView(context);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(DisplayUtil.dp2px(context, img.getWidth() / 2), DisplayUtil.dp2px(context, img.getHeight() / 2),
                    (int)(width * img.getImgPercentX()/100f), (int)(height * img.getImgPercentY()/100f));
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageContainer.addView(imageView);
            // 请求实际图片
            File cacheFile = RefreshCacheTask.getInstance().getCachedFile(img.getImgUrl());
            imageLoader.asDrawable().load(cacheFile).into(imageView);
        }
    }

    @Override
    public void setState(int state) {
        // Cancelling finishRunnable first stops a delayed result tip from overwriting whatever
        // state is set now.
        this.state = state;
        BaseApplication.removeFromMainHandler(finishRunnable);
        switch (state) {
            case 0: // pulling
                tipText.setText(R.string.pull_to_refresh);
                // Clears the success or failure icon that showRefreshResult attaches above the
                // text.
                tipText.setCompoundDrawables(null, null, null, null);
                break;
            case 1: // pulled far enough to open the brand page
                if (!TextUtils.isEmpty(brandExpose.getTipDoc())) {
                    tipText.setText(brandExpose.getTipDoc());
                } else {
                    tipText.setText(R.string.refresh_enter);
                }
                break;
            case 2: // release to refresh
                tipText.setText(R.string.release_to_refresh);
                break;
            case 3: // refreshing
                tipText.setText(R.string.xrecycle_loading);
                break;
        }
    }

    @Override
    public void setVisibleHeightAndState(int height) {
        // The height is applied only while the visible height is below maxHeight, or when it
        // shrinks. With maxHeight 396 and a visible height of 400, a request for 410 is ignored
        // and one for 380 is applied.
        if (maxHeight > getVisibleHeight() || height < getVisibleHeight()) {
            setVisibleHeight(height);
        }

        // State 3 (refreshing) is never changed by further pulling.
        if (state <= 2) {
            if (getVisibleHeight() > headerHeight) {
                // Without network, a pull past triggerHeight stays in state 2, so releasing it
                // refreshes instead of jumping.
                if (getVisibleHeight() >= triggerHeight && NetworkUtils.isNetworkAvailable(context)) {
                    setState(1);
                } else {
                    setState(2);
                }
            } else {
                setState(0);
            }
        }
    }

    public final void showRefreshResult() {
        // Acts only while refreshing, so a finishRunnable that fires after the state has changed
        // does nothing.
        if (getState() == 3) {
            if (isSuccess) {
                tipText.setText(R.string.refresh_success_text);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_correct);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tipText.setCompoundDrawables(null, drawable, null, null);
            } else {
                tipText.setText(R.string.refresh_Failure);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_erro);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tipText.setCompoundDrawables(null, drawable, null, null);
            }
            // After 1500 ms, if the header is still refreshing, it fully resets when it sits
            // exactly at headerHeight; otherwise it only returns to state 0.
            BaseApplication.postToMainHandlerDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getState() == 3) {
                        if (getVisibleHeight() == headerHeight) {
                            reset();
                        } else {
                            setState(0);
                        }
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void refreshComplete() {
        if (getState() == 3) {
            // Guarantees the result appears no sooner than 1400 ms after lastUpdateTime. For
            // example, an interval of 600 ms posts finishRunnable 800 ms later.
            long interval = System.currentTimeMillis() - lastUpdateTime;
            if (interval >= 1400) {
                showRefreshResult();
            } else {
                BaseApplication.postToMainHandlerDelayed(finishRunnable, 1400 - interval);
            }
        }
    }

    public void resetHeader() {
        setState(0);
        setVisibleHeight(0);
    }

    @Override
    public boolean release() {
        // While the daily auto-show is open, a release neither scrolls nor changes state.
        if (isExposing) {
            return false;
        }

        // The event is logged for every release with a non-zero visible height, whatever the
        // outcome.
        if (getVisibleHeight() != 0) {
            StatisticsManager.getInstance().logEvent("10001", "177_2_2_0_5");
        }
        boolean isDone = false;
        int finishHeight = 0;
        // Above headerHeight: state 2 starts a refresh and settles at headerHeight, which is the
        // only path returning true. State 1 settles at headerHeight and schedules the jump. Any
        // other state collapses to 0.
        if (getVisibleHeight() > headerHeight && state < 3) {
            if (state == 2) {
                finishHeight = headerHeight;
                setState(3);
            } else if (state == 1) {
                setState(3);
                tipText.setText(R.string.refresh_enter_doing);
                finishHeight = headerHeight;
                BaseApplication.postToMainHandlerDelayed(jumpRunnable, 2000);
                isDone = true;
            } else {
                finishHeight = 0;
                isDone = true;
            }
        } else {
            // At or below headerHeight, a refresh in progress stays open at headerHeight, and
            // anything else collapses.
            if (state == 3) {
                finishHeight = headerHeight;
            } else {
                finishHeight = 0;
            }
            isDone = true;
        }
        smoothScrollTo(finishHeight);
        return !isDone;
    }

    @Override
    public void onStart() {
        // Two seconds after start, today's yyyy-MM-dd string is compared with the stored one; a
        // missing or different value triggers the auto-show.
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String date = df.format(new Date());
                String prefDate = PrefsStore.getString(context, AppPrefKeys.keyBrandExposeAutoShowTime, "");
                boolean needAutoShow = TextUtils.isEmpty(prefDate) || !date.equalsIgnoreCase(prefDate);
                if (needAutoShow) {
                    isExposing = true;
                    StatisticsManager.getInstance().logEvent("10010", "177_2_2_0_4");
                    smoothScrollTo(maxHeight);
                    // Collapses the exposed header three seconds later and clears isExposing, so
                    // release works again.
                    BaseApplication.postToMainHandlerDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0);
                            isExposing = false;
                        }
                    }, 3000);
                    // The date is stored right away, so later onStart calls on the same day skip
                    // the auto-show.
                    PrefsStore.putString(context, AppPrefKeys.keyBrandExposeAutoShowTime, date);
                }
            }
        }, 2000);
    }
}
