/*
 * Shows one app tile in a special card's horizontal list: icon, title and size, a download button,
 * and a tap that opens the app's detail screen. onFinishInflate finds the child views and must run
 * before bindAppDetails, which the holding adapter calls on each bind. bindAppDetails stores ids
 * and positions in fields that buildStatTemplate, buildClickStat and onClick read later. Statistic
 * strings are made by filling placeholders in fixed templates chosen by moduleType.
 */
package com.mobile.indiapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.track.TrackHelper;
import app.util2.DisplayUtil;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;

public class SpecialCardItem extends LinearLayout implements View.OnClickListener {

    public ImageView icon;
    public TextView titleText;
    public TextView sizeText;
    public DownloadButton downloadButton;

    /**
     * Set to null when null data is bound, which turns onClick into a no-op.
     */
    public AppDetails appDetails;  // 单个对象中保存了一份引用
    /**
     * When bound from SpecialCardLayout this holds the enclosing special's id, not the app's.
     */
    public long appId;
    public int moduleType;
    /**
     * From SpecialCardLayout this is the card's outerPosition; position is the adapter position,
     * starting at 1 because position 0 is the "more" cell.
     */
    public int moduleOrderIndex;
    public int position;
    /**
     * Only assigned in buildStatTemplate's cases, so for other module types, or a moduleOrderIndex
     * of 0 or less in the three-app and game cases, the previous bind's value remains.
     */
    public String statTemplate;

    public SpecialCardItem(Context context) {
        super(context);
    }

    public SpecialCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SpecialCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 外界通过内嵌的Recyclerview通过Adapter执行的bindHolder来进行，每次都很高频率地对这个数据Model进行绑定
     */
    public void bindAppDetails(RequestManager requestManager, AppDetails appDetails, long appId, int moduleType, int moduleOrderIndex, int position,
                               TrackInfo trackInfo) {
        this.appDetails = appDetails;
        // Null data returns before any view is touched, so the views keep the previous bind's
        // content.
        if (this.appDetails == null) {
            return;
        }

        if (appDetails.getAdPluginInfo() != null) {
            appDetails.getAdStaticsHelper().registerView(this, appDetails.getAdPluginInfo());
        }

        this.appId = appId;
        this.moduleType = moduleType;
        this.moduleOrderIndex = moduleOrderIndex;
        this.position = position;

        // The same default icon is used while loading and when the icon address is null; corners
        // are rounded by 3 dp.
        requestManager  // 使用的glide库实现的icon的加载
                .asDrawable()
                .load(appDetails.getIcon())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_app_icon)
                        .fallback(R.drawable.ic_default_app_icon)
                        .centerCrop()
                        .transform(new RoundedCorners(DisplayUtil.dp2px(getContext(), 3)))
                )
                .into(icon);

        titleText.setText(appDetails.getTitle());

        // 有gz信息时优先显示其大小
        String appGzInfoSize = appDetails.getGzInfo() != null ? appDetails.getGzInfo().getSize() : appDetails.getSize();
        sizeText.setText(appGzInfoSize);

        // Must follow the field assignments above, because the template reads moduleType, appId
        // and moduleOrderIndex.
        buildStatTemplate();

        HashMap<String, String> extraMap = new HashMap<>();
        // Example: three-app type with moduleOrderIndex 2 gives "6_4_0_2_{position}", then
        // "6_4_0_2_2" here; the group-app template has no {position}, so "101_1_0_42_0" passes
        // through unchanged.
        String fParam = fillPosition(statTemplate, moduleOrderIndex);
        fParam = TrackHelper.appendAdPluginType(fParam, appDetails.getAdPluginInfo());

        // Cloning leaves the adapter's shared TrackInfo unmodified while this tile gets its own
        // copy carrying its app and indexes.
        if (trackInfo != null) {  // 每次拷贝一份TrackInfo放入进DownloadButton
            trackInfo = trackInfo.clone();
            trackInfo.assignFrom(appDetails);
            trackInfo.setFParam(fParam);
            trackInfo.setIndex1(moduleOrderIndex);
            trackInfo.setIndex2(position);
            downloadButton.setTrackInfo(trackInfo);
        }
        // A null trackInfo reaches the button as null.
        downloadButton.setTrackInfo(trackInfo);
        downloadButton.setImageView(icon);
        // The extra map is always empty here.
        downloadButton.bindApp(appDetails, fParam, extraMap);
    }

    @Override
    public void onClick(View v) {
        if (appDetails == null) {
            return;
        }
        // Index 0 is passed, together with the stored module type and adapter position.
        String fValue = buildClickStat(0, moduleType, position);
        fValue = TrackHelper.appendAdPluginType(fValue, appDetails.getAdPluginInfo());
        AppDetailActivity.startDetailWithTransition(getContext(), appDetails, this, icon, fValue);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        icon = findViewById(R.id.card_item_icon);
        titleText = findViewById(R.id.card_item_title_text);
        sizeText = findViewById(R.id.card_item_size_text);
        downloadButton = findViewById(R.id.card_item_download_btn);
        // The whole tile is the click target.
        setOnClickListener(this);
    }

    public final String fillPosition(String text, int pos) {
        // Null or empty text is returned as given; otherwise every "{position}" is replaced.
        if (!TextUtils.isEmpty(text)) {
            text = text.replace("{position}", String.valueOf(pos));
        }
        return text;
    }

    public final void buildStatTemplate() {
        // Example: multi-app type with appId 42 gives "57_0_42_11_{position}", leaving
        // "{position}" for fillPosition.
        switch (moduleType) {
            case SpecialCardLayout.CARD_STYLE_GROUP_APP:
                statTemplate = "101_1_0_{ID}_0";
                statTemplate = statTemplate.replace("{ID}", String.valueOf(appId));
                break;
            case SpecialCardLayout.CARD_STYLE_GROUP_MULTI_APP:
                statTemplate = "57_0_{id}_{模块类型}_{position}";
                statTemplate = statTemplate.replace("{模块类型}", "11");
                statTemplate = statTemplate.replace("{id}", Long.toString(appId));
                break;
            case SpecialCardLayout.CARD_STYLE_GROUP_THREE_APP:
                if (moduleOrderIndex > 0) {
                    statTemplate = "6_4_0_{moduleOrderIndex}_{position}";
                    statTemplate = statTemplate.replace("{moduleOrderIndex}", String.valueOf(moduleOrderIndex));
                }
                break;
            case SpecialCardLayout.CARD_STYLE_GROUP_GAME_APP:
                if (moduleOrderIndex > 0) {
                    statTemplate = "6_5_0_{moduleOrderIndex}_{position}";
                    statTemplate = statTemplate.replace("{moduleOrderIndex}", String.valueOf(moduleOrderIndex));
                }
                break;
        }
    }

    public final String buildClickStat(int index, int _moduleType, int pos) {
        // Returns null for an unknown module type. The multi-app case fills its position slot from
        // moduleOrderIndex, not pos; the three-app case with moduleOrderIndex 2 and pos 3 gives
        // "6_4_1_2_3".
        String statF = null;
        if (_moduleType == SpecialCardLayout.CARD_STYLE_GROUP_APP) {
            statF = "101_0_0_{ID}_0";
            statF = statF.replace("{ID}", String.valueOf(appId));
        } else if (_moduleType == SpecialCardLayout.CARD_STYLE_GROUP_MULTI_APP) {
            statF = "55_f2_f3_f4_{position}";
            statF = statF.replace("f2", String.valueOf(index));
            statF = statF.replace("f3", String.valueOf(appId));
            statF = statF.replace("f4", "11");
            statF = statF.replace("{position}", String.valueOf(moduleOrderIndex));
        } else if (_moduleType == SpecialCardLayout.CARD_STYLE_GROUP_THREE_APP) {
            statF = "6_4_1_{moduleOrderIndex}_{position}";
            statF = statF.replace("{moduleOrderIndex}", String.valueOf(moduleOrderIndex));
            statF = statF.replace("{position}", String.valueOf(pos));
        } else if (_moduleType == SpecialCardLayout.CARD_STYLE_GROUP_GAME_APP) {
            statF = "6_5_1_{moduleOrderIndex}_{position} ";
            statF = statF.replace("{moduleOrderIndex}", String.valueOf(moduleOrderIndex));
            statF = statF.replace("{position}", String.valueOf(pos));
        }
        return statF;
    }

}
