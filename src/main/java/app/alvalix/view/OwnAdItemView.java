package app.alvalix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.indiapp.R;
import com.mobile.indiapp.biz.ownad.OwnAdBean;

import app.alvalix.AlvaLixManager;
import link.router.LinkIntents;

/**
 * The lock screen's house ad (root of layout_own_ad_recycleview_item): its picture, icon, title
 * and text. Binding counts a show; a click opens the ad's link and closes the lock screen, the
 * close button takes the ad away.
 */
public class OwnAdItemView extends LinearLayout implements AlvaLixItemView, View.OnClickListener {

    public OwnAdBean data;
    public AlvaLixListener listener;

    public OwnAdItemView(Context context) {
        super(context);
    }

    public OwnAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(OwnAdBean data, AlvaLixListener listener) {
        this.data = data;
        this.listener = listener;
        ((TextView) findViewById(R.id.tv_own_ad_title)).setText(data.title);
        TextView detail = findViewById(R.id.tv_own_ad_detail);
        detail.setText(data.detail);
        detail.setVisibility(TextUtils.isEmpty(data.detail) ? GONE : VISIBLE);
        Glide.with(this).load(data.picture).into((ImageView) findViewById(R.id.iv_own_ad_picture));
        if (!TextUtils.isEmpty(data.appIconUrl)) {
            Glide.with(this).load(data.appIconUrl).into((ImageView) findViewById(R.id.iv_own_ad_icon));
        }
        setOnClickListener(this);
        findViewById(R.id.tv_own_ad_close).setOnClickListener(this);
        AlvaLixManager.getInstance().recordShow(data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_own_ad_close) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onAdDismiss();
            }
            return;
        }
        if (listener != null) {
            listener.onAdClick(data);
        }
        if (data != null && LinkIntents.openLink(getContext(), data.newVersionContent, null) && listener != null) {
            listener.onAdClose();
        }
    }
}
