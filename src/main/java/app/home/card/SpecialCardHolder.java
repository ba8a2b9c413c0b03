/*
 * Wraps a SpecialCardLayout and passes an AppSpecial to it, together with the card's position and
 * the holder's TrackInfo. Binding is skipped when the same object is bound again without a change.
 */
package app.home.card;

import android.content.Context;
import android.view.View;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.SpecialCardLayout;

public class SpecialCardHolder extends BaseTrackHolder {
    public com.bumptech.glide.RequestManager requestManager;

    public SpecialCardLayout cardLayout;

    public AppSpecial appSpecial;

    public SpecialCardHolder(Context context, View itemView, com.bumptech.glide.RequestManager requestManager, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        initViews(context, requestManager);
    }

    public final void initViews(Context context, com.bumptech.glide.RequestManager requestManager) {
        this.requestManager = requestManager;
        cardLayout = itemView.findViewById(R.id.ag);
    }

    /**
     * A null card is ignored. Rebinding the same object happens only when isDataChanged reports
     * true. The layout receives a one-based position, so template position 0 becomes 1.
     */
    public void bindData(int topSpace,AppSpecial appSpecial,int templatePosition){
        if(appSpecial==null)return;
        if(appSpecial==this.appSpecial&&!appSpecial.isDataChanged()){
            return;
        }
        this.appSpecial=appSpecial;
        cardLayout.setOuterPosition(templatePosition+1);
        cardLayout.bindSpecial(topSpace,appSpecial,requestManager,getHolderTrackInfo());
    }
}
