/*
 * Shows a special topic card with up to three apps, each rendered by an AppDataHolder. bind
 * derives two tracking tags from the special's id and position. It then either loads a background
 * image or falls back to white with an optional title, and fills the app slots through bindApps.
 * When the background bitmap arrives, the slots are bound again so the special's own name and size
 * colors can apply. The more header opens a single-page or multi-page special screen. A
 * download-button state change is forwarded as a HomeDownloadRecBean to a weakly held listener.
 */
package app.home.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.widget.CenterCropDrawable;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;
import app.util2.SystemUtils;

import com.prinerel.activity.special.MultiPageSpecialActivity;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.HomeDownloadRecBean;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.holder.AppDataHolder;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 带应用图文列表的专题列表项控制器
 */
public class SpecialAppsHolder extends BaseTrackHolder implements View.OnClickListener,
        DownloadButton.OnButtonStateListener {
    private TextView titleView;
    private View titleLayout;
    private View dividerView;
    private View moreView;
    private View backgroundView;
    private View firstAppView;
    private View secondAppView;
    private View thirdAppView;
    private AppDataHolder firstAppHolder;
    private AppDataHolder secondAppHolder;
    private AppDataHolder thirdAppHolder;

    private String pageTag;
    private String moduleTag;
    private AppSpecial special;
    private Context context;
    /**
     * Time of the last accepted click, read and updated only by isDoubleClick.
     */
    private long lastClickTime;
    private RequestManager imageManager;
    /**
     * Held weakly so the holder does not keep the listener alive; a cleared reference silently
     * drops recommendations.
     */
    private WeakReference<HomeRecommendListener> listenerRef;

    public SpecialAppsHolder(Context context, View convertView, RequestManager requestManager,
                             TrackInfo baseTrackInfo) {
        super(convertView, baseTrackInfo);
        initViews(context, requestManager);
    }

    /**
     * A click less than 200 ms after the last accepted one counts as a repeat and does not move
     * the timestamp, so a burst is measured from its first click. Example: after a click accepted
     * at 1000 ms, a click at 1150 (gap 150) is ignored and one at 1250 (gap 250) is accepted. A
     * zero or negative gap counts as a new click.
     */
    private boolean isDoubleClick() {
        long time = System.currentTimeMillis() - lastClickTime;
        if (time < 200 && time > 0) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    private void initViews(Context context, RequestManager requestManager) {
        imageManager = requestManager;

        this.context = context;

        titleView = itemView.findViewById(R.id.tv_card_title);
        // The result of this lookup is not kept.
        itemView.findViewById(R.id.tv_card_subtitle);
        titleLayout = itemView.findViewById(R.id.fl_card_left_layout);
        dividerView = itemView.findViewById(R.id.ll_horizontal_divider);
        moreView = itemView.findViewById(R.id.rl_cart_header);
        backgroundView = itemView.findViewById(R.id.fl_special_background);

        firstAppView = itemView.findViewById(R.id.fl_card_1);
        secondAppView = itemView.findViewById(R.id.fl_card_2);
        thirdAppView = itemView.findViewById(R.id.fl_card_3);
        TextView dailyTitleView = itemView.findViewById(R.id.tv_daily_title);

        firstAppHolder = new AppDataHolder(this.context, firstAppView, imageManager);
        secondAppHolder = new AppDataHolder(this.context, secondAppView, imageManager);
        thirdAppHolder = new AppDataHolder(this.context, thirdAppView, imageManager);
        // This holder receives every slot's download-button state changes through
        // onButtonStateChanged.
        firstAppHolder.setOnButtonStateListener(this);
        secondAppHolder.setOnButtonStateListener(this);
        thirdAppHolder.setOnButtonStateListener(this);

        moreView.setOnClickListener(this);
        // Clicks on itemView also reach onClick, but it only acts for moreView.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // isDoubleClick is evaluated first, so a click on itemView still updates the timestamp. A
        // moreView click within 200 ms after it is then suppressed.
        if (!isDoubleClick() && special != null && v == moreView) {
            StatisticsManager.getInstance().logEventWithExtra("10001", pageTag, "");
            // A special with no next page opens the single-page detail screen; otherwise the paged
            // screen also receives the title and next-page value.
            if(special.getPageNext() == null) {
                SpecialDetailsActivity.startWithLogF(context, special.getDataSource(), special.getAppCategory(), pageTag);
            }else {
                MultiPageSpecialActivity.Companion.start(context, special.getDataSource(),
                        special.getAppCategory(), special.getTitle(), special.getPageNext(), pageTag);
            }
        }
    }

    public void bind(AppSpecial special, int position) {
        if (special == null) {
            return;
        }
        // Rebinding the same object is skipped unless isDataChanged is true; this method never
        // resets that flag.
        if (this.special == special && !special.isDataChanged()) {
            return;
        }

        // Both tags use a 1-based position: position 0 is passed as 1 here, and buildTrackPosition
        // adds 1 itself.
        moduleTag = buildTrackId(special.getId(), position + 1);
        pageTag = buildTrackPosition(special.getId(), position);
        this.special = special;

        if (!TextUtils.isEmpty(this.special.getBgImgUrl())) {
            // The title is hidden and the more header shown before the bitmap arrives.
            loadBackground(special, moduleTag, position);
            titleView.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);

        } else {
            // Cancels any pending background load for this view, so a late bitmap from a
            // previously bound special does not land on a plain card.
            imageManager.clear(backgroundView);
            setBackground(backgroundView, null);
            backgroundView.setBackgroundColor(Color.WHITE);

            if (!TextUtils.isEmpty(this.special.getTitle())) {
                moreView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(this.special.getTitle());
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                // With no background and no title, the header and title area disappear;
                // titleView's own visibility is left as it was.
                moreView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
            }
        }

        // The first card in the list has no divider.
        if (position == 0) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        // Apps are bound now with the default colors; a successful background load binds them
        // again.
        bindApps(special, moduleTag, position);
    }

    private void loadBackground(final AppSpecial special, final String id, final int position) {
        imageManager
                .asBitmap().apply(RequestOptions.noTransformation())
                .load(this.special.getBgImgUrl())
                .into(new ViewTarget<View, Bitmap>(backgroundView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // Only a non-null bitmap marks the special as loaded, and that flag is
                        // what lets bindApps switch to the special's own colors.
                        if (resource != null) {
                            CenterCropDrawable drawable = new CenterCropDrawable(resource);
                            setBackground(backgroundView, drawable);
                            special.setBgImgLoaded(true);
                            SpecialAppsHolder.this.bindApps(special, id, position);

                        }
                    }
                });
    }

    private void bindApps(AppSpecial special, String id, int position) {
        List<AppDetails> list = this.special.getApps();
        // At most three apps, one per slot. With 2 apps, the third slot is hidden.
        int size = list.size() > 3 ? 3 : list.size();
        // Empty slots use INVISIBLE rather than GONE, so the row keeps its three-slot layout.
        firstAppView.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
        secondAppView.setVisibility(size > 1 ? View.VISIBLE : View.INVISIBLE);
        thirdAppView.setVisibility(size > 2 ? View.VISIBLE : View.INVISIBLE);
        int nameColor = ContextCompat.getColor(context, R.color.detail_app_name_color);
        int sizeColor = ContextCompat.getColor(context, R.color.app_size_color);
        // Custom colors are parsed only after the background image has loaded, so a card without
        // one always uses the resource colors.
        boolean isLoaded = this.special.isBgImgLoaded();
        if (isLoaded) {
            try {
                if (!TextUtils.isEmpty(special.getAppNameColor())) {
                    // Color.parseColor throws IllegalArgumentException for a format it does not
                    // know. The name color is parsed first, so a bad name color also skips the
                    // size color.
                    nameColor = Color.parseColor(special.getAppNameColor());
                }
                if (!TextUtils.isEmpty(special.getAppSizeColor())) {
                    sizeColor = Color.parseColor(special.getAppSizeColor());
                }
            } catch (IllegalArgumentException e) {
                // An unparseable color string leaves the remaining default color in place.
            }
        }

        for (int i = 0; i < size; i++) {
            AppDataHolder holder = getAppHolder(i);
            AppDetails details = list.get(i);
            if (details != null) {
                // trackInfo stays null when the holder has no base track info and is passed on as
                // null. index1 is the 1-based card position and index2 the 1-based slot.
                TrackInfo trackInfo = null;
                if (getHolderTrackInfo() != null) {
                    trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), details);
                    trackInfo.assignFrom(details);
                    trackInfo.setFParam(id);
                    trackInfo.setIndex1(position + 1);
                    trackInfo.setIndex2(i + 1);
                }
                holder.bindData(details, id, nameColor, sizeColor, isLoaded, trackInfo, position);
            }
        }
    }

    /**
     * Maps slots 0 to 2 to their holders; any other index falls back to the first, though bindApps
     * never passes more than 2.
     */
    private AppDataHolder getAppHolder(int index) {
        switch (index) {
            case 0: {
                return firstAppHolder;
            }
            case 1: {
                return secondAppHolder;
            }
            case 2: {
                return thirdAppHolder;
            }
        }
        return firstAppHolder;
    }

    /**
     * A null view is ignored; a null drawable clears the background.
     */
    private void setBackground(View v, Drawable drawable) {
        if (v == null) {
            return;
        }

        v.setBackground(drawable);
    }

    /**
     * Fills a fixed template by successive replaces. Example: moduleId 42, index 0 gives
     * 55_0_42_2_1. The id goes in after f2 is replaced, and its digits cannot contain f4, so the
     * later replaces leave it intact.
     */
    private String buildTrackPosition(long moduleId, int index) {
        String template = "55_f2_f3_f4_{position}";
        template = template
                .replace("f2", "0")
                .replace("f3", String.valueOf(moduleId))
                .replace("f4", "2")
                .replace("{position}", String.valueOf(index + 1));
        return template;

    }

    /**
     * index arrives already 1-based. Example: id 42 bound at position 0 (passed as 1) gives
     * 57_0_42_2_1; the braced second placeholder always becomes 2.
     */
    private String buildTrackId(long trackId,int index) {
        String template = "57_0_{id}_{\u6a21\u5757\u7c7b\u578b}_{position}";
        template = template
                .replace("{\u6a21\u5757\u7c7b\u578b}", "2")
                .replace("{id}", String.valueOf(trackId))
                .replace("{position}", String.valueOf(index));
        return template;
    }

    public void setListener(WeakReference<HomeRecommendListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    @Override
    public void onButtonStateChanged(View view, int stateType, AppDetails appDetails) {
        HomeRecommendListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }
        if (listener != null && view != null) {
            if (appDetails != null && stateType == 0) {
                HomeDownloadRecBean homeDownloadRecBean = new HomeDownloadRecBean();
                homeDownloadRecBean.mAppDetails = appDetails;
                homeDownloadRecBean.mPosition = getAdapterPosition();
                // The ratio comes from SystemUtils.randomInt(85, 95), not from the app's data.
                homeDownloadRecBean.mUserInstallationRatio = SystemUtils.randomInt(85, 95);
                int[] xy = new int[2];
                view.getLocationInWindow(xy);
                // The arrow x is the button's horizontal center in window coordinates minus 8dp.
                // Example: left 100 px, width 200 px, 8dp = 16 px at density 2: 100 + 100 − 16 =
                // 184.
                homeDownloadRecBean.mUpArrowX = xy[0] + view.getWidth() / 2 - DisplayUtil.dp2px(context, 8);

                listener.onHomeRecommend(homeDownloadRecBean);
            }
        }
    }

    /**
     * Receives the recommendation built when a slot's download button reports state 0.
     */
    public interface HomeRecommendListener {
        void onHomeRecommend(HomeDownloadRecBean homeDownloadRecBean);
    }

}
