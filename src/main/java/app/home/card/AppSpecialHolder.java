/*
 * Binds a themed card of up to six app slots with an optional title header. initViews finds the
 * header, the dividers and six slot containers, and wraps each container in a SpecialDataHolder
 * that shares the image loader. It also puts a theme-coloured drawable on both sides of the title.
 * bindData shows or hides the header by title and hides the top divider on the first card. It then
 * walks slots 0 to 5: slots with an app get that app, a tracking code and a track copy, and the
 * rest are hidden.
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
import com.mobile.indiapp.holder.SpecialDataHolder;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

import com.bumptech.glide.RequestManager;
import app.track.TrackInfoFactory;
import app.update.ThemeManager;
import app.util2.DrawableFactory;
import app.util2.DisplayUtil;

public class AppSpecialHolder extends BaseTrackHolder {

    public RequestManager imageLoader;
    public Context context;
    public String pageCode;
    /**
     * The card bound last; bindData compares against it by reference to skip redundant rebinding.
     */
    public AppSpecial special;

    public TextView titleView;
    public View titleDivider;
    public View topDivider;
    public View titleContainer;

    //slot
    public View slotContainer1;
    public View slotContainer2;
    public View slotContainer3;
    public View slotContainer4;
    public View slotContainer5;
    public View slotContainer6;

    public SpecialDataHolder slotHolder1;
    public SpecialDataHolder slotHolder2;
    public SpecialDataHolder slotHolder3;
    public SpecialDataHolder slotHolder4;
    public SpecialDataHolder slotHolder5;
    public SpecialDataHolder slotHolder6;

    public AppSpecialHolder(Context context, View itemView,
                            RequestManager imageLoader, String pageCode, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        initViews(context, itemView, imageLoader, pageCode);
    }

    public final void initViews(Context context, View itemView, RequestManager imageLoader, String pageCode) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.pageCode = pageCode;
        titleView = itemView.findViewById(R.id.app_special_title_view);
        titleContainer = itemView.findViewById(R.id.rl_title_header);
        titleDivider = itemView.findViewById(R.id.line);
        topDivider = itemView.findViewById(R.id.top_divider);

        // One drawable is built from the theme's main colour and 15dp converted to pixels. The
        // same instance is placed left and right of the title.
        Drawable drawable = DrawableFactory.create(ThemeManager.getInstance(this.context).getColor(R.attr.theme_main_color),
                DisplayUtil.dp2px(this.context, 15f), 1);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, drawable, null);


        // The order of these assignments decides, through getSlotHolder, which list entry lands in
        // which layout cell. Swapping lines here reorders apps on screen.
        slotContainer1 = itemView.findViewById(R.id.content_1_3);
        slotContainer2 = itemView.findViewById(R.id.content_2_3);
        slotContainer3 = itemView.findViewById(R.id.content_3_3);
        slotContainer4 = itemView.findViewById(R.id.content_1_5);
        slotContainer5 = itemView.findViewById(R.id.content_2_5);
        slotContainer6 = itemView.findViewById(R.id.content_3_5);

        slotHolder1 = new SpecialDataHolder(this.context, slotContainer1, this.imageLoader);
        slotHolder2 = new SpecialDataHolder(this.context, slotContainer2, this.imageLoader);
        slotHolder3 = new SpecialDataHolder(this.context, slotContainer3, this.imageLoader);
        slotHolder4 = new SpecialDataHolder(this.context, slotContainer4, this.imageLoader);
        slotHolder5 = new SpecialDataHolder(this.context, slotContainer5, this.imageLoader);
        slotHolder6 = new SpecialDataHolder(this.context, slotContainer6, this.imageLoader);

    }

    /**
     * Fills the placeholders of the code for the matched page. For example, module 2 and position
     * 3 on the app page yield "6_4_0_2_3". When neither branch matches, the result is null.
     */
    public final String buildTrackParam(int moduleOrderIndex, int position) {
        String param = null;
        if (pageCode == "app") {
            param = "6_4_0_{moduleOrderIndex}_{position}";
        } else if (pageCode == "game") {
            param = "6_5_0_{moduleOrderIndex}_{position}";
        }
        if (param != null) {
            param = param.replace("{moduleOrderIndex}", String.valueOf(moduleOrderIndex));
            param = param.replace("{position}", String.valueOf(position));
        }

        return param;
    }

    /**
     * Maps slot indices 0 to 5 to the six holders and returns null for any other index; bindData
     * only asks for 0 to 5.
     */
    public final SpecialDataHolder getSlotHolder(int index) {
        switch (index) {
            case 0:
                return slotHolder1;
            case 1:
                return slotHolder2;
            case 2:
                return slotHolder3;
            case 3:
                return slotHolder4;
            case 4:
                return slotHolder5;
            case 5:
                return slotHolder6;
            default:
                break;
        }
        return null;
    }

    public void bindData(final AppSpecial special, int position) {
        // The same instance is rebound only when it reports changed data; otherwise the card is
        // left as drawn.
        if (special == null || (this.special == special && !special.isDataChanged())) {
            return;
        }
        this.special = special;
        if (!TextUtils.isEmpty(this.special.getTitle())) {
            titleContainer.setVisibility(View.VISIBLE);
            titleView.setText(this.special.getTitle());
            titleDivider.setVisibility(View.VISIBLE);
        } else {
            titleContainer.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        }

        // The first card uses INVISIBLE rather than GONE, so the divider keeps its space while not
        // showing.
        if (position == 0) {
            topDivider.setVisibility(View.INVISIBLE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
        }

        List<AppDetails> list = this.special.getApps();
        // Caps the slots at six. For example, with four apps slots 0 to 3 are bound and slots 4
        // and 5 are hidden. getApps must not return null.
        int dataSize = Math.min(list.size(), 6);
        SpecialDataHolder slotHolder;
        for (int i = 0; i < 6; i++) {
            slotHolder = getSlotHolder(i);
            if (i < dataSize) {
                AppDetails data = list.get(i);
                // Both the card index and the slot index passed to the tracking code are 1-based.
                String fParam = buildTrackParam(position + 1, i + 1);
                TrackInfo trackInfo = null;
                if (getHolderTrackInfo() != null) {
                    trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), data);
                    trackInfo.assignFrom(data);
                    trackInfo.setFParam(fParam);
                    trackInfo.setIndex1(position + 1);
                    trackInfo.setIndex2(i + 1);
                }
                slotHolder.bind(data, fParam, trackInfo);
            } else {
                // Slots beyond the list are hidden rather than cleared, because a recycled holder
                // may have shown apps there before.
                slotHolder.setRootVisibility(View.GONE);
            }
        }
    }
}
