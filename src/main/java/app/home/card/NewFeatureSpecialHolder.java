/*
 * Renders a NewFeatureAppSpecial as a card with an optional titled header and up to seven app
 * rows. Each row is an AppItemHolder2 created at construction over a fixed child view. The appType
 * given at construction decides which stats template getStatsParam fills in. bindData sets up the
 * header, then walks all seven slots. Slots with an app receive it along with the stats string and
 * a per-item TrackInfo copied from the card's TrackInfo. The remaining slots are hidden. Binding
 * the same data instance a second time does nothing.
 */
package app.home.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.feature.NewFeatureAppSpecial;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.List;

import app.storage.prefs.ScreenUtils;
import app.update.ThemeManager;
import app.track.TrackInfoFactory;
import app.util2.DrawableFactory;

public class NewFeatureSpecialHolder extends BaseTrackHolder {

    public com.bumptech.glide.RequestManager requestManager;

    /**
     * Holds the last bound data object; bindData compares it by reference, not by contents.
     */
    public NewFeatureAppSpecial specialData;

    //  头部
    public TextView titleView;
    public View titleContainer;
    public View topDivider;
    public View headerLayout;

    public Context context;

    /**
     * Only "app" and "game" select a stats template in getStatsParam; any other value, including
     * null, leads to a null stats string.
     */
    public String appType;

    public View firstItemView;
    public View secondItemView;
    public View thirdItemView;
    public View fourthItemView;
    public View fifthItemView;
    public View sixthItemView;
    public View seventhItemView;

    /**
     * There are seven slot holders, mapped by getItemHolder from indexes 0 to 6.
     */
    public AppItemHolder2 firstItemHolder;
    public AppItemHolder2 secondItemHolder;
    public AppItemHolder2 thirdItemHolder;
    public AppItemHolder2 fourthItemHolder;
    public AppItemHolder2 fifthItemHolder;
    public AppItemHolder2 sixthItemHolder;
    public AppItemHolder2 seventhItemHolder;

    public NewFeatureSpecialHolder(Context context, View itemView, com.bumptech.glide.RequestManager requestManager, String appType, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        initViews(context, itemView, requestManager, appType);
    }

    public final void initViews(Context context, View itemView, com.bumptech.glide.RequestManager requestManager, String appType) {
        this.requestManager = requestManager;
        this.context = context;
        this.appType = appType;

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
        seventhItemView = itemView.findViewById(R.id.hd);

        firstItemHolder = new AppItemHolder2(this.context, firstItemView, this.requestManager);
        secondItemHolder = new AppItemHolder2(this.context, secondItemView, this.requestManager);
        thirdItemHolder = new AppItemHolder2(this.context, thirdItemView, this.requestManager);
        fourthItemHolder = new AppItemHolder2(this.context, fourthItemView, this.requestManager);
        fifthItemHolder = new AppItemHolder2(this.context, fifthItemView, this.requestManager);
        sixthItemHolder = new AppItemHolder2(this.context, sixthItemView, this.requestManager);
        seventhItemHolder = new AppItemHolder2(this.context, seventhItemView, this.requestManager);

        // Both ends of the title use the same theme drawable, scaled to 15 dp.
        Drawable sourceDrawable = ThemeManager.getInstance(this.context).getDrawable(R.attr.theme_main_color);
        Drawable tempDrawable = DrawableFactory.scaleDrawable(sourceDrawable, ScreenUtils.dp2px(this.context, 15.0f), 1);
        titleView.setCompoundDrawablesWithIntrinsicBounds(tempDrawable, null, tempDrawable, null);
    }

    /**
     * For example, with appType "game" a value of 2 yields "6_5_5_2_0", and with "app" it yields
     * "6_4_5_2_0". For any other appType, null is returned and passed on to every row as its stats
     * string.
     */
    public final String getStatsParam(int singleAd) {
        if ("app".equals(appType)) {

            return "6_4_5_{C}_0".replace("{C}", String.valueOf(singleAd));

        } else if ("game".equals(appType)) {

            return "6_5_5_{C}_0".replace("{C}", String.valueOf(singleAd));

        }
        return null;
    }

    /**
     * Returns null for indexes outside 0 to 6. The bind loop only asks for those seven indexes.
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
            case 6:
                return seventhItemHolder;
        }
        return null;
    }


    /**
     * A null argument, or the same object that is already bound, returns without touching any
     * view.
     */
    public void bindData(NewFeatureAppSpecial newFeatureAppSpecial, int singleAd, HashMap<String, String> extraParams) {
        if (newFeatureAppSpecial == null) return;
        if (this.specialData == newFeatureAppSpecial) return;
        this.specialData = newFeatureAppSpecial;
        // Header and title container are shown together when the title is non-empty, and hidden
        // together when it is empty.
        if (!TextUtils.isEmpty(this.specialData.getTitle())) {
            headerLayout.setVisibility(View.VISIBLE);
            titleView.setText(this.specialData.getTitle());
            titleContainer.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);
        }

        // The first card, at position 0, hides its title container regardless of the title and
        // makes the top divider INVISIBLE rather than GONE.
        if (singleAd == 0) {
            topDivider.setVisibility(View.INVISIBLE);
            titleContainer.setVisibility(View.GONE);
        }


        final List<AppDetails> list = this.specialData.getApps();
        // At most seven apps are shown. A list of 5 binds slots 0 to 4 and hides slots 5 and 6;
        // anything past the seventh app is ignored.
        final int count = Math.min(list.size(), 7);
        // A missing map is replaced with one empty map, and that single map is passed to all rows.
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }

        for (int i = 0; i < 7; i++) {

            AppItemHolder2 itemHolder = getItemHolder(i);
            if (i < count) {
                AppDetails appDetails = list.get(i);
                // index1 and the stats string are the same for every row in the card; index2 is
                // the slot number counted from one.
                int index1 = singleAd + 1;
                String statsParam = getStatsParam(index1);
                TrackInfo trackInfo = null;
                // Rows get a null TrackInfo when the card has none. Otherwise each row receives
                // its own copy, updated from its app, the stats string and both indexes.
                if (getHolderTrackInfo() != null) {
                    trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), appDetails);
                    trackInfo.assignFrom(appDetails);
                    trackInfo.setFParam(statsParam);
                    trackInfo.setIndex1(index1);
                    trackInfo.setIndex2(i + 1);
                }
                itemHolder.bindData(appDetails, statsParam, extraParams, trackInfo);
            } else {
                // This hide is undone automatically when the slot is bound again later, because
                // AppItemHolder2.bindData sets its row to VISIBLE.
                itemHolder.setItemVisibility(View.GONE);
            }
        }
    }

}
