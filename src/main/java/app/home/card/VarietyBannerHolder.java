/*
 * Shows a Variety banner image and, on tap, opens the share screen with its jump URL. bind stores
 * the variety and attaches the click listener, so taps do nothing until it runs; a null variety
 * leaves the previous one bound.
 */
package app.home.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

import share.param.ShareHelper;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.Variety;

public class VarietyBannerHolder extends BaseTrackHolder implements View.OnClickListener {
    private RequestManager imageManager;
    private Variety variety;
    private ImageView bannerView;
    private Context context;

    public VarietyBannerHolder(Context context, View convertView, RequestManager requestManager) {
        super(convertView);

        initViews(context, requestManager);
    }

    private void initViews(Context context, RequestManager requestManager) {
        bannerView = itemView.findViewById(R.id.iv_variety_banner);
        imageManager = requestManager;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Sharing requires a non-empty image URL; the jump URL itself is not checked.
        if (variety != null && !TextUtils.isEmpty(variety.imgUrl)){
            ShareHelper.startShareActivity(context, variety.jumpUrl, "1");
        }
    }

    public void bind(Variety variety) {
        if (variety == null) {
            return;
        }
        bannerView.setOnClickListener(this);
        this.variety = variety;
        // The placeholder shows until the center-cropped image loads.
        imageManager.load(variety.imgUrl).placeholder(R.drawable.item_default_rect).centerCrop().into(bannerView);
    }

}
