/*
 * Renders a Personalized block as a card with a titled header and up to three app rows, each row
 * drawn by an AppDataHolder. The constructor finds the views, creates the three holders, and
 * scales the theme drawable once for reuse in the title. bindData builds a stats string from the
 * card position, sets up the header and its composite title icon, then binds each available app to
 * the holder for its index. The same Personalized object is bound again only when it reports that
 * its data has changed.
 */
package app.home.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.Personalized;
import com.mobile.indiapp.holder.AppDataHolder;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

import app.storage.prefs.ScreenUtils;
import app.update.ThemeManager;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;

public class PersonalizedHolder extends BaseTrackHolder {
    /**
     * There are three row holders; getHolder selects them by index, and any index other than 1 or
     * 2 falls back to firstHolder.
     */
    public AppDataHolder firstHolder;
    public AppDataHolder secondHolder;
    public AppDataHolder thirdHolder;

    public Personalized personalized;

    //  头部
    public TextView titleView;
    public View subtitleView;
    public View titleContainer;
    public View headerLayout;
    public View topDivider;

    public Context context;

    /**
     * Rebuilt on each effective bind from the card position, and shared by every row and its
     * TrackInfo.
     */
    public String statsParam;

    public com.bumptech.glide.RequestManager requestManager;

    public View firstItemView;
    public View secondItemView;
    public View thirdItemView;

    /**
     * Scaled once in initViews and reused on every bind as the base of the title's start and end
     * icons.
     */
    public Drawable iconDrawable;

    public PersonalizedHolder(Context context, View itemView, com.bumptech.glide.RequestManager requestManager, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        initViews(context, requestManager);
    }

    public final void initViews(Context context, com.bumptech.glide.RequestManager requestManager) {
        this.requestManager = requestManager;
        this.context = context;
        titleView = itemView.findViewById(R.id.ka);
        subtitleView = itemView.findViewById(R.id.k8);
        // headerLayout and titleContainer refer to the two header view ids used the other way
        // round from the other cards in this package, so changes to header visibility must follow
        // these field names.
        headerLayout = itemView.findViewById(R.id.jq);
        topDivider = itemView.findViewById(R.id.r5);
        titleContainer = itemView.findViewById(R.id.kd);
        firstItemView = itemView.findViewById(R.id.fw);
        secondItemView = itemView.findViewById(R.id.g5);
        thirdItemView = itemView.findViewById(R.id.gc);
        firstHolder = new AppDataHolder(this.context, firstItemView, this.requestManager);
        secondHolder = new AppDataHolder(this.context, secondItemView, this.requestManager);
        thirdHolder = new AppDataHolder(this.context, thirdItemView, this.requestManager);
        Drawable sourceDrawable = ThemeManager.getInstance(this.context).getDrawable(R.attr.theme_main_color);
        iconDrawable = DrawableFactory.scaleDrawable(sourceDrawable, ScreenUtils.dp2px(this.context, 15.0f), 1);

    }

    /**
     * The module-type placeholder is always 20 and the id placeholder is always "0"; only the
     * position varies. For example, getStatsParam(2) gives "57_0_0_20_2".
     */
    public final String getStatsParam(int singleAd) {
        return "57_0_{id}_{模块类型}_{position}".replace("{模块类型}", String.valueOf(20))
                .replace("{position}", String.valueOf(singleAd))
                .replace("{id}", "0");
    }

    /**
     * The default label shares the case 0 branch, so negative or large indexes return firstHolder
     * instead of null.
     */
    public final AppDataHolder getHolder(int singleAd) {
        AppDataHolder holder = firstHolder;
        switch (singleAd) {
            default:
            case 0:
                holder = firstHolder;
                break;
            case 1:
                holder = secondHolder;
                break;
            case 2:
                holder = thirdHolder;
                break;
        }
        return holder;
    }


    public void bindData(Personalized bottomRandom, int singleAd) {
        if (bottomRandom == null) return;
        // The same object is skipped only while it reports no data change; a new object, or a
        // changed one, is always bound again.
        if (this.personalized == bottomRandom && !this.personalized.isDataChanged()) {
            return;
        }
        // The card position is converted to one-based before building the string: position 0
        // produces "57_0_0_20_1".
        statsParam = getStatsParam(singleAd + 1);
        this.personalized = bottomRandom;

        if (!TextUtils.isEmpty(this.personalized.getTitle())) {
            titleContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.personalized.getTitle());
            headerLayout.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.GONE);
            // The start icon is a two-layer drawable: the theme icon and the R.drawable.lp image
            // side by side.
            Drawable tempDrawable = iconDrawable;
            Drawable.ConstantState state = tempDrawable.getConstantState();
            // The end slot receives a mutated copy made from the theme icon's constant state, so
            // it holds its own instance rather than the one already used inside the layer
            // drawable; if the drawable has no constant state, the end slot is left empty.
            Drawable copyDrawable = state != null ? state.newDrawable().mutate() : null;
            Drawable secondDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.lp, null);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{tempDrawable, secondDrawable});
            // The second layer is pushed right by the theme icon's width plus 5 dp, so it starts
            // after the icon with a gap.
            layerDrawable.setLayerInset(1, tempDrawable.getIntrinsicWidth() + DisplayUtil.dp2px(context, 5.0f), 0, 0, 0);
            if (secondDrawable != null) {
                // The icon layer is inset on the right by the second image's width plus 5 dp, and
                // on top and bottom by half of that image's height each, which keeps it narrower
                // and vertically smaller than the second image.
                layerDrawable.setLayerInset(0, 0, secondDrawable.getIntrinsicHeight() / 2,
                        secondDrawable.getIntrinsicWidth() + DisplayUtil.dp2px(context, 5.0f),
                        secondDrawable.getIntrinsicHeight() / 2);
            }
            titleView.setCompoundDrawablesWithIntrinsicBounds(layerDrawable, null, copyDrawable, null);
        } else {
            titleContainer.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        }
        // At position 0 only the top divider is changed, to INVISIBLE; the header is left as set
        // above.
        if (singleAd == 0) {
            topDivider.setVisibility(View.INVISIBLE);
        }

        List<AppDetails> recommendApps = personalized.getPersonalizedApps();
        // Only as many rows as there are apps, up to three, are bound. Rows beyond that are
        // neither hidden nor cleared, so they keep whatever an earlier bind left in them.
        final int appCount = Math.min(recommendApps.size(), 3);
        for (int i = 0; i < appCount; i++) {
            AppDetails appDetails = recommendApps.get(i);
            // A null entry skips its row, leaving that row's earlier content in place; later
            // entries still bind to their own index.
            if (appDetails == null) continue;
            int index1 = singleAd + 1;

            TrackInfo trackInfo = null;
            if (getHolderTrackInfo() != null) {
                trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), appDetails);
                trackInfo.assignFrom(appDetails);
                trackInfo.setFParam(statsParam);
                trackInfo.setIndex1(index1);
                trackInfo.setIndex2(i + 1);
            }
            // The zero-based loop index chooses the holder, while TrackInfo's index2 records the
            // same slot counted from one.
            getHolder(i).bindData(appDetails, statsParam, trackInfo, singleAd);
        }
    }
}
