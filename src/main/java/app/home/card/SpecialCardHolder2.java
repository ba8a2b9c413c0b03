/*
 * Shows a special topic card whose apps sit in the inherited recyclerView, filled by an
 * AppCardAdapter. bind derives the tracking tags, then either loads a background image or, without
 * one, shows one of three headers: a daily header with an animated day-of-month, a plain title, or
 * none. bindApps hands the apps to the adapter and sets canLoadMore from whether the special has a
 * next page. The header layout and the more text open a single-page or multi-page special screen.
 */
package app.home.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import app.home.adapter.AppCardAdapter;
import app.home.holder.SpecialBaseHolder;
import app.stat2.StatisticsManager;
import app.storage.prefs.ScreenUtils;
import app.ui.widget.CenterCropDrawable;
import app.ui.widget.DividerItemDecoration;
import app.util2.PrefsStore;

import com.prinerel.activity.special.MultiPageSpecialActivity;
import com.prinerel.viewmodel.special.SpecialViewModel;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.CalendarTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 首页2类型卡片样式
 */
public class SpecialCardHolder2 extends SpecialBaseHolder implements View.OnClickListener {
    private TextView titleView;
    private View calendarLayout;
    private View contentLayout;
    private View backgroundView;
    private View tagView;
    private View dividerView;
    private String moduleTag;

    private String pageTag;
    private Context adapterContext;
    private long lastClickTime;
    private RequestManager imageManager;
    private CalendarTextView dayText;
    /**
     * Created with a month pattern, but bind applies "dd" before each format, and the pattern
     * stays "dd" afterwards.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
    private TextView moreView;
    private TextView dailyTitle;
    private AppCardAdapter appsAdapter;

    public SpecialCardHolder2(Context context, View convertView, RequestManager requestManager,
                              TrackInfo baseTrackInfo, WeakReference<SpecialViewModel> viewModelRef) {
        super(convertView, baseTrackInfo, viewModelRef);
        initViews(context, requestManager);
    }

    /**
     * Clicks less than 200 ms after the last accepted one are ignored without moving the
     * timestamp. Example: after a click accepted at 1000 ms, a click at 1150 is ignored and one at
     * 1250 is accepted.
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

        adapterContext = context;

        calendarLayout = itemView.findViewById(R.id.rl_special_date);
        titleView = itemView.findViewById(R.id.tv_card_title);
        itemView.findViewById(R.id.tv_card_subtitle);
        tagView = itemView.findViewById(R.id.fl_card_left_layout);
        dividerView = itemView.findViewById(R.id.ll_horizontal_divider);
        contentLayout = itemView.findViewById(R.id.rl_cart_header);
        moreView = itemView.findViewById(R.id.tv_agop_eport_tips);
        TextView labelView = itemView.findViewById(R.id.label_view);

        dailyTitle = itemView.findViewById(R.id.tv_daily_title);

        // Every gap gets the same 12dp, whatever the position or child count.
        final int dpSep = ScreenUtils.dp2px(adapterContext, 12);
        DividerItemDecoration.SpacingProvider provider
                = new DividerItemDecoration.SpacingProvider() {
            @Override
            public int getSpacing(int position, int childCount) {
                return dpSep;
            }
        };
        recyclerView.addItemDecoration(new DividerItemDecoration(2, provider));


        applyTitleColor();
        backgroundView = itemView.findViewById(R.id.fl_special_background);

        contentLayout.setOnClickListener(this);
        // Clicks on itemView also reach onClick, but it only acts for contentLayout and moreView.
        itemView.setOnClickListener(this);

        dayText = itemView.findViewById(R.id.tv_daily_date);
        moreView.setOnClickListener(this);
    }

    private void applyTitleColor() {
        int color = adapterContext.getResources().getColor(R.color.black50);
        titleView.setTextColor(color);
    }


    @Override
    public void onClick(View v) {
        // isDoubleClick is evaluated first, so every routed click updates the timestamp.
        if (!isDoubleClick() && currentSpecial != null && (v == contentLayout || v == moreView)) {
            StatisticsManager.getInstance().logEventWithExtra("10001", pageTag, "");
            // No next page opens the single-page detail screen; otherwise the paged screen also
            // receives the title and next page.
            if (currentSpecial.getPageNext() == null) {
                SpecialDetailsActivity.startWithLogF(adapterContext, currentSpecial.getDataSource(), currentSpecial.getAppCategory(), pageTag);
            } else {
                MultiPageSpecialActivity.Companion.start(adapterContext, currentSpecial.getDataSource(),
                        currentSpecial.getAppCategory(), currentSpecial.getTitle(), currentSpecial.getPageNext(), pageTag);
            }
        }
    }


    public void bind(final AppSpecial special, final int position) {
        if (special == null) {
            return;
        }
        // The same object is rebound only when isDataChanged is true; a different special first
        // goes through restoreScrollPosition.
        if (currentSpecial == special) {
            if (!special.isDataChanged()) {
                return;
            }
        } else {
            restoreScrollPosition(special);
        }

        // Clearing the flag means later binds of this object are skipped until it is marked
        // changed again. canLoadMore stays false until bindApps sets it.
        special.setDataChanged(false);
        canLoadMore = false;

        moduleTag = buildTrackId(special.getId(), position + 1);
        pageTag = buildTrackPosition(special.getId(), position);
        // currentSpecial must be set before loadBackground and bindApps run, since both read it.
        currentSpecial = special;

        if (!TextUtils.isEmpty(currentSpecial.getBgImgUrl())) {
            // No header changes happen on this path; the load callback hides the headers once the
            // bitmap arrives.
            loadBackground(special, position);
        } else {
            setBackground(backgroundView, null);
            backgroundView.setBackgroundColor(Color.WHITE);

            if (special.isDaily3()) {
                contentLayout.setVisibility(View.VISIBLE);
                calendarLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(currentSpecial.getTitle())) {
                    dailyTitle.setText(currentSpecial.getTitle());
                }
                titleView.setVisibility(View.GONE);

                // Today's day-of-month as two digits, for example "07", is compared with the value
                // saved by the last daily bind.
                final Calendar calendar = Calendar.getInstance();
                final Date date = calendar.getTime();
                dayFormat.applyPattern("dd");
                final String day = dayFormat.format(date);

                String record = PrefsStore.getStringOrNull(adapterContext, "KEY_HOME_CALENDAR_RECORD");
                if (day.equals(record)) {
                    dayText.setText(day);
                } else {
                    // On a new day, the previous day's number is shown first and animated to
                    // today's after 1000 ms.
                    calendar.roll(Calendar.DATE, -1);
                    String yesterday = dayFormat.format(calendar.getTime());
                    dayText.setText(yesterday);
                    BaseApplication.postToMainHandlerDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dayText.animateText(day);
                        }
                    }, 1000);
                    // Saving today's value means later daily binds on the same day show the number
                    // directly, without animation.
                    PrefsStore.putStringInAppPrefs(adapterContext, "KEY_HOME_CALENDAR_RECORD", day);
                }

            } else if (!TextUtils.isEmpty(currentSpecial.getTitle())) {
                contentLayout.setVisibility(View.VISIBLE);
                calendarLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(currentSpecial.getTitle());
                tagView.setVisibility(View.VISIBLE);
            } else {
                // Without a background or title, the header and tag area disappear; titleView's
                // visibility is left unchanged.
                contentLayout.setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);
            }
        }

        // INVISIBLE keeps the divider's space on the first card.
        if (position == 0) {
            dividerView.setVisibility(View.INVISIBLE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }

        bindApps(special, position);
    }

    private void loadBackground(final AppSpecial special, final int position) {
        imageManager
                .asBitmap().apply(RequestOptions.noTransformation())
                .load(currentSpecial.getBgImgUrl())
                .into(new ViewTarget<View, Bitmap>(backgroundView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // The bitmap is ignored if the holder has since been bound to another
                        // special, so a late load does not replace a newer card's background.
                        if (resource != null && special == currentSpecial) {
                            CenterCropDrawable drawable = new CenterCropDrawable(resource);
                            setBackground(backgroundView, drawable);
                            // With an image, both header layouts hide and only the more text
                            // stays, drawn white with a white arrow.
                            calendarLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                            moreView.setVisibility(View.VISIBLE);
                            moreView.setTextColor(Color.WHITE);
                            moreView.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, ResourcesCompat.getDrawable(adapterContext.getResources(),
                                            R.drawable.ic_right_arrow_white, null), null);
                            // Marking the special as loaded comes before the apps are bound again.
                            special.setBgImgLoaded(true);
                            bindApps(special, position);
                        }
                    }
                });
    }

    private void bindApps(AppSpecial special, int position) {
        List<AppDetails> list = special.getApps();

        // Without a next page at most three apps show; subList gives a view over the first three
        // entries of the special's list. With a next page the whole list is passed.
        if (currentSpecial.getPageNext() == null && list.size() > 3) {
            list = list.subList(0, 3);
        }

        // The adapter is built once, with the moduleTag and track info current at that moment;
        // later binds only replace its data.
        if (appsAdapter == null) {
            appsAdapter = new AppCardAdapter(adapterContext, imageManager, moduleTag, getHolderTrackInfo());
            appsAdapter.setData(list);
            recyclerView.setAdapter(appsAdapter);
        } else {
            appsAdapter.setData(list);
        }

        // Loading more is enabled only when the special has a next page.
        canLoadMore = currentSpecial.getPageNext() != null;
    }

    private void setBackground(View v, Drawable drawable) {
        if (v == null) {
            return;
        }

        v.setBackground(drawable);
    }

    /**
     * index arrives already 1-based. Example: id 42 bound at position 0 (passed as 1) gives
     * 57_0_42_2_1.
     */
    private String buildTrackId(long trackId, int index) {
        String template = "57_0_{id}_{\u6a21\u5757\u7c7b\u578b}_{position}";
        template = template
                .replace("{\u6a21\u5757\u7c7b\u578b}", "2")
                .replace("{id}", String.valueOf(trackId))
                .replace("{position}", String.valueOf(index));
        return template;
    }

    /**
     * Adds 1 to index itself. Example: id 42 at position 0 gives 55_0_42_2_1; the id goes in after
     * f2 is replaced, and its digits cannot contain f4.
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

}
