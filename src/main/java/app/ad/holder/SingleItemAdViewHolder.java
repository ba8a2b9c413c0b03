package app.ad.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinerel.ad.viewholder.BaseAdViewHolder;
import com.mobile.indiapp.R;
import com.mobile.indiapp.track.TrackInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SingleItemAdViewHolder extends BaseAdViewHolder {
    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {
        public Factory() {
        }

        /**
         * Constructor overload whose marker argument is ignored. It only delegates.
         */
        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Inflates with attachToRoot false. The parent supplies layout params, but the view is not
         * added to it.
         */
        public final SingleItemAdViewHolder create(LayoutInflater layoutInflater, ViewGroup viewGroup, TrackInfo trackInfo) {
            View inflate = layoutInflater.inflate(R.layout.item_ad_single_item, viewGroup, false);
            return new SingleItemAdViewHolder(inflate, trackInfo, null);
        }
    }

    public SingleItemAdViewHolder(View view, TrackInfo trackInfo) {
        super(view, trackInfo);
    }

    /**
     * The marker argument is ignored. This constructor delegates to the two-argument one.
     */
    public /* synthetic */ SingleItemAdViewHolder(View view, TrackInfo trackInfo, DefaultConstructorMarker defaultConstructorMarker) {
        this(view, trackInfo);
    }
}
