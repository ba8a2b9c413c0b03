/*
 * Base for the view holders of an app detail page. Each holder keeps the AppDetails it was built
 * with, its context and a shared title-side drawable, and subclasses supply bind to fill the card
 * and onRelease. Style type 2 selects a second look, checked through isStyleTwo, and
 * applyDrawables decorates a title TextView according to a style type. The onClick here does
 * nothing, so a subclass that registers itself as a listener has to override it to react.
 */
package app.detail.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.home.card.BaseTrackHolder;
import app.storage.prefs.ScreenUtils;
import app.update.ThemeManager;
import app.util2.DrawableFactory;

import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

public abstract class BaseDetailHolder extends BaseTrackHolder implements View.OnClickListener {

    public AppDetails details;
    public Context context;
    public final Drawable background;

    public BaseDetailHolder(View itemView, AppDetails details, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        context = itemView.getContext();
        this.details = details;
        // Built once per holder: the theme's background color, 15dp wide, shape 1 (oval). applyDrawables
        // puts this same instance on both sides of a title.
        background = DrawableFactory.create(ThemeManager.from(context)
                        .getAttrColor(R.attr.background_color),
                ScreenUtils.dp2px(context, 15.0F), 1);
    }

    /**
     * True only when details is non-null and its style type is exactly 2; a null details counts as
     * the default style instead of throwing.
     */
    public boolean isStyleTwo() {
        return details != null && details.getStyleType() == 2;
    }

    @Override
    public void onClick(View v) {}

    public abstract void bind(RequestManager requestManager, DetailWrapData model, int position);

    public abstract void onRelease();

    /**
     * Any style type other than 2 or 3, including 0 or a negative value, takes the default branch
     * with the shared background drawable on both sides. Style 3 uses two different triangle
     * icons, one on the left and one on the right.
     */
    public void applyDrawables(int styleType, TextView view) {
        switch (styleType) {
            default:
                view.setCompoundDrawablesWithIntrinsicBounds(background, null, background, null);
                break;
            case 2:
                view.setCompoundDrawablesWithIntrinsicBounds(DrawableFactory.getCachedDrawable(R.drawable.triangle_red), null, DrawableFactory.getCachedDrawable(R.drawable.triangle_red), null);
                ((ViewGroup) view.getParent()).setBackground(DrawableFactory.getCachedDrawable(R.drawable.fx_tcs_feature_bg));
                // Only style 2 sets a text color; the other branches leave the title's current
                // color unchanged.
                view.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 3:
                view.setCompoundDrawablesWithIntrinsicBounds(DrawableFactory.getCachedDrawable(R.drawable.follow_snapgram_def_triangle_icon), null, DrawableFactory.getCachedDrawable(R.drawable.follow_snapgram_def_triangle_icon_1), null);
                break;
        }

    }
}
