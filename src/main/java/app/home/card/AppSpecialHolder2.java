/*
 * Renders an AppSpecial as a card with an optional titled header and up to six app rows. Each row
 * is an AppItemHolder2 created over a fixed child view at construction time. bindData sets up the
 * header, then walks the six slots in order. Slots that have an app receive it together with a
 * stats string and a per-item TrackInfo derived from the card's TrackInfo. Slots beyond the app
 * list are hidden. Binding the same AppSpecial instance a second time is skipped entirely.
 */
package app.home.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.List;

import app.storage.prefs.ScreenUtils;
import app.update.ThemeManager;
import app.track.TrackInfoFactory;
import app.util2.DrawableFactory;

public class AppSpecialHolder2 extends BaseTrackHolder {


    public com.bumptech.glide.RequestManager requestManager;


    /**
     * Holds the last bound instance; bindData compares it by reference to skip repeated binds.
     */
    public AppSpecial appSpecial;

    //  头部
    public TextView titleView;
    public View titleContainer;
    public View topDivider;
    public View headerLayout;

    public Context context;

    public View firstItemView;
    public View secondItemView;
    public View thirdItemView;
    public View fourthItemView;
    public View fifthItemView;
    public View sixthItemView;

    /**
     * There are exactly six slot holders, and getItemHolder maps indexes 0 to 5 onto them in the
     * order the views were found.
     */
    public AppItemHolder2 firstItemHolder;
    public AppItemHolder2 secondItemHolder;
    public AppItemHolder2 thirdItemHolder;
    public AppItemHolder2 fourthItemHolder;
    public AppItemHolder2 fifthItemHolder;
    public AppItemHolder2 sixthItemHolder;


    public AppSpecialHolder2(Context context, View itemView, com.bumptech.glide.RequestManager requestManager, String singleAd, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        initViews(context, itemView, requestManager, singleAd);
    }

    public final void initViews(Context context, View itemView, com.bumptech.glide.RequestManager requestManager, String singleAd) {
        this.requestManager = requestManager;
        this.context = context;

        titleView = itemView.findViewById(R.id.ka);
        headerLayout = itemView.findViewById(R.id.kd);
        titleContainer = itemView.findViewById(R.id.jq);
        topDivider = itemView.findViewById(R.id.r5);


        firstItemView = itemView.findViewById(R.id.h4);
        secondItemView = itemView.findViewById(R.id.h7);
        thirdItemView = itemView.findViewById(R.id.h_);
        fourthItemView = itemView.findViewById(R.id.ha);
        fifthItemView = itemView.findViewById(R.id.hb);
        sixthItemView = itemView.findViewById(R.id.hc);

        firstItemHolder = new AppItemHolder2(this.context, firstItemView, this.requestManager);
        secondItemHolder = new AppItemHolder2(this.context, secondItemView, this.requestManager);
        thirdItemHolder = new AppItemHolder2(this.context, thirdItemView, this.requestManager);
        fourthItemHolder = new AppItemHolder2(this.context, fourthItemView, this.requestManager);
        fifthItemHolder = new AppItemHolder2(this.context, fifthItemView, this.requestManager);
        sixthItemHolder = new AppItemHolder2(this.context, sixthItemView, this.requestManager);

        // The theme's main-colour drawable is scaled to 15 dp and placed on both the start and end
        // of the title text.
        Drawable sourceDrawable = ThemeManager.getInstance(this.context).getDrawable(R.attr.theme_main_color);
        Drawable tempDrawable = DrawableFactory.scaleDrawable(sourceDrawable, ScreenUtils.dp2px(this.context, 15.0f), 1);
        titleView.setCompoundDrawablesWithIntrinsicBounds(tempDrawable, null, tempDrawable, null);
    }

    /**
     * Only the {C} placeholder is substituted. For example, getStatsParam(3) yields "6_5_5_3_0".
     */
    public final String getStatsParam(int singleAd) {
        return "6_5_5_{C}_0".replace("{C}", String.valueOf(singleAd));
    }

    /**
     * Any index outside 0 to 5 returns null. bindData's loop stays inside that range, so it always
     * receives a holder.
     */
    public final AppItemHolder2 getItemHolder(int index) {
        switch (index) {
            case 0:
                return firstItemHolder;
            case 1:
                return secondItemHolder;
            case 2:
                return thirdItemHolder;
            case 3:
                return fourthItemHolder;
            case 4:
                return fifthItemHolder;
            case 5:
                return sixthItemHolder;
        }
        return null;
    }


    /**
     * A null card returns early. The same AppSpecial object returns early as well, even if its
     * contents have changed since the last bind.
     */
    public void bindData(AppSpecial appSpecial, int singleAd, HashMap<String, String> extraParams) {
        if (appSpecial == null) return;
        if (this.appSpecial == appSpecial) return;
        this.appSpecial = appSpecial;
        // An empty or null title hides both the header and the title container; otherwise both are
        // shown and the title is written.
        if (!TextUtils.isEmpty(this.appSpecial.getTitle())) {
            headerLayout.setVisibility(View.VISIBLE);
            titleView.setText(this.appSpecial.getTitle());
            titleContainer.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);
        }

        // At card position 0 the title container is hidden even when a title exists, and the top
        // divider becomes INVISIBLE, so it still takes up its space in the layout.
        if (singleAd == 0) {
            topDivider.setVisibility(View.INVISIBLE);
            titleContainer.setVisibility(View.GONE);
        }


        final List<AppDetails> list = this.appSpecial.getApps();
        // The app count is capped at the six slots. With 4 apps, slots 0 to 3 are bound and slots
        // 4 and 5 are hidden; with 9 apps, only the first six are shown.
        final int count = Math.min(list.size(), 6);
        // When the caller passes no map, one new empty map is created and shared by every row
        // bound in this pass.
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }

        for (int i = 0; i < 6; i++) {

            AppItemHolder2 itemHolder = getItemHolder(i);
            if (i < count) {
                AppDetails appDetails = list.get(i);
                // Every row in the card shares the same index1, which is the card position plus
                // one, and therefore the same stats string. Only index2, the one-based slot
                // number, differs between rows.
                int index1 = singleAd + 1;
                String statsParam = getStatsParam(index1);
                TrackInfo trackInfo = null;
                // Without a card-level TrackInfo, each row receives null. Otherwise each row gets
                // its own copy, filled from that row's app.
                if (getHolderTrackInfo() != null) {
                    trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), appDetails);
                    trackInfo.assignFrom(appDetails);
                    trackInfo.setFParam(statsParam);
                    trackInfo.setIndex1(index1);
                    trackInfo.setIndex2(i + 1);
                }
                itemHolder.bindData(appDetails, statsParam, extraParams, trackInfo);
            } else {
                // A slot hidden here becomes visible again the next time it is bound, because
                // AppItemHolder2.bindData sets its row to VISIBLE.
                itemHolder.setItemVisibility(View.GONE);
            }
        }
    }
}
