/*
 * Shows a home-screen entrance card for the story page, with a count of days since first launch
 * plus a title, description, button text, background and click target taken from the story page
 * config when one is loaded. initView runs once inflation finishes and fills these views;
 * updateButtonVisibility shows or hides the story button. Each ChunkInfo event on the default
 * EventBus reruns that check and remeasures the view. The view registers with EventBus in initView
 * and on attach if not yet registered, and unregisters on detach. A click sends a stat and opens
 * StoryPageActivity with the configured action, or with 1 when there is none.
 */
package com.mobile.indiapp.story.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stat2.StatisticsManager;
import app.core2.AppPrefKeys;
import story.manager.StoryResourceManager;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.SystemUtils;
import app.task.ChunkInfo;
import app.update.PortalConfigManager;
import app.update.ThemeManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.resource.ResourceType;
import com.mobile.indiapp.story.activity.StoryPageActivity;
import com.mobile.indiapp.story.bean.HomeEntrance;
import com.mobile.indiapp.story.bean.StoryPageConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoryHomeEntranceView extends LinearLayout implements View.OnClickListener {

    /**
     * Set in initView; it stays null before that, which updateButtonVisibility and
     * getStoryButtonVisible check for.
     */
    public TextView storyButton;
    public View bottomView;

    // ensures the exposure stat is reported only once
    public AtomicBoolean statReported = new AtomicBoolean(false);

    /**
     * Stays null unless the home entrance config has a non-empty action, in which case onClick
     * passes it to StoryPageActivity instead of 1.
     */
    public String clickAction;



    public StoryHomeEntranceView(Context context) {
        super(context);
    }

    public StoryHomeEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child views from the layout exist only after inflation finishes, so the findViewById lookups
     * in initView run here and not in the constructors.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initView(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids a second registration, since initView already registers the view during
        // inflation.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public final void initView(Context context) {
        EventBus.getDefault().register(this);
        storyButton = findViewById(R.id.story_btn);
        storyButton.setTextColor(ThemeManager.getInstance(context).getAttrColor(R.attr.theme_color_text_blue));
        storyButton.setOnClickListener(this);

        LogUtils.logInfo(AppPrefKeys.storyTag, "init");

        // Runs before the config lookups so the button state is set even when the method returns
        // early below.
        updateButtonVisibility();

        TextView daysCount = findViewById(R.id.days_count);
        daysCount.setTextColor(ThemeManager.getInstance(context).getAttrColor(R.attr.theme_color_text_blue));

        // days since the first recorded launch, counting from 1
        long firstLogTime = PrefsStore.getLongOrMinusOne(NineAppsApplication.getInstance(), "key_first_log_time");
        // Division by 86,400,000 ms (one day) truncates the elapsed time, so for example 36 hours
        // elapsed gives 1, plus 1 makes day 2.
        int days = (int) ((System.currentTimeMillis() - firstLogTime)/(86400000))+1;

        LogUtils.logInfo("now = "+ System.currentTimeMillis()+",activity ="+firstLogTime+",days = "+ days);
        // A first-launch time later than now makes the difference negative; this keeps the shown
        // count at least 1.
        if(days <=0){
            days = 1;
        }
        daysCount.setText(days+"");


        bottomView = findViewById(R.id.bottom_bg);


        StoryPageConfig storyPageConfig = StoryResourceManager.getInstance().pageConfig;

        TextView daysDesc = findViewById(R.id.days_desc);
        daysDesc.setTextColor(ThemeManager.getInstance(context).getAttrColor(R.attr.theme_color_text_blue));

        // With no config loaded, only the ordinal suffix is set, and only for days 1 to 3; later
        // days keep whatever text the view already has.
        if(storyPageConfig==null){
            if(days ==1){
                daysDesc.setText("st day");
            }else if(days==2){
                daysDesc.setText("nd day");
            }else if(days==3){
                daysDesc.setText("rd day");
            }
            return;
        }

        HomeEntrance homeEntrance = storyPageConfig.homeEntrance;
        if(homeEntrance==null){
            return;
        }

        TextView title = findViewById(R.id.story_entrance_title);
        if(!TextUtils.isEmpty(homeEntrance.entranceTitle)){
            title.setText(homeEntrance.entranceTitle);
        }
        View daysLayout = findViewById(R.id.day_layout);


        // A value of 0 hides the whole day block; any other value leaves its visibility unchanged.
        if(homeEntrance.entranceContentDaysLayout ==0){
            daysLayout.setVisibility(GONE);
        }

        LogUtils.logInfo(homeEntrance.toString());

        // 0 hides the number, 1 keeps the computed day count, and 2 shows entranceContentCustom
        // when it is non-empty; other values leave the count set above.
        if(homeEntrance.entranceContentDays ==0){
            daysCount.setVisibility(GONE);
        }else if(homeEntrance.entranceContentDays ==1){

            daysCount.setText(days+"");
        }else if(homeEntrance.entranceContentDays ==2){
            if(!TextUtils.isEmpty(homeEntrance.entranceContentCustom)){
                daysCount.setText(homeEntrance.entranceContentCustom+"");
            }
        }


        // A configured description replaces the ordinal suffix; otherwise the same days 1 to 3
        // rule as the no-config path applies.
        if(!TextUtils.isEmpty(homeEntrance.entranceContentDaysDesc)){
            daysDesc.setText(homeEntrance.entranceContentDaysDesc);
        }else {
            if(days ==1){
                daysDesc.setText("st day");
            }else if(days==2){
                daysDesc.setText("nd day");
            }else if(days==3){
                daysDesc.setText("rd day");
            }
        }

        TextView desc = findViewById(R.id.story_entrance_desc);
        if(!TextUtils.isEmpty(homeEntrance.entranceDesc)){
            desc.setText(homeEntrance.entranceDesc);
        }

        if(!TextUtils.isEmpty(homeEntrance.storyBtnTxt)){
            storyButton.setText(homeEntrance.storyBtnTxt);
        }

        if(!TextUtils.isEmpty(homeEntrance.bottomBg)){
            // The background changes only on KitKat or later, and only when the resource manager
            // returns a non-null drawable for the configured key.
            if (SystemUtils.isKitKatOrLater()) {
                Drawable drawable = (Drawable) StoryResourceManager
                        .getResource(homeEntrance.bottomBg, ResourceType.TYPE_DRAWABLE);
                if (drawable != null) {
                    bottomView.setBackground(drawable);
                }
            }
        }

        if(!TextUtils.isEmpty(homeEntrance.clickAction)){
            clickAction = homeEntrance.clickAction;

        }

    }

    /**
     * Returns false until initView has found the button.
     */
    public boolean getStoryButtonVisible() {
        return storyButton != null && storyButton.getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.story_btn) {
            // The click stat uses event 10001 with key 170_1_1_0_3, while the exposure stat in
            // updateButtonVisibility uses 10010 with 170_1_1_0_2.
            StatisticsManager.getInstance().sendStat("10001",
                    "170_1_1_0_{D}".replace("{D}", "3"));

            if(TextUtils.isEmpty(clickAction)){
                StoryPageActivity.start(getContext(), 1);
            }else {
                StoryPageActivity.start(getContext(), clickAction);
            }
        }
    }
    /**
     * The button is visible only when a story server config exists, its switch is 1 or 3, and
     * StoryResourceManager.ensureReady returns true; otherwise it is gone.
     */
    public final void updateButtonVisibility(){

        if(storyButton != null){

            if(PortalConfigManager.getInstance().getStoryServerConfig()!=null
                    &&(PortalConfigManager.getInstance().getStoryServerConfig().getStorySwitch() ==1||
                    PortalConfigManager.getInstance().getStoryServerConfig().getStorySwitch()==3)
                    && StoryResourceManager.getInstance().ensureReady() ){


                LogUtils.logInfo(AppPrefKeys.storyTag,"isAddStat---"+statReported);

                // The exposure stat goes out the first time this instance shows the button.
                // statReported then stays true, so later calls from onNotify do not resend it.
                if (statReported.get() == false ) {
                    statReported.set(true);

                    LogUtils.logInfo(AppPrefKeys.storyTag,"170_1_1_0_{D}".replace("{D}", "2"));

                    StatisticsManager.getInstance().sendStat("10010",
                            "170_1_1_0_{D}".replace("{D}", "2"));
                }


                storyButton.setVisibility(View.VISIBLE);
            }else {
                storyButton.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Any ChunkInfo posted on the default EventBus rechecks the button so it follows the current
     * switch and readiness.
     */
    @Subscribe
    public void onNotify(ChunkInfo info) {
        LogUtils.logInfo(AppPrefKeys.storyTag,"onNotify");
        updateButtonVisibility();

        try {
            // measure(0, 0) gives both axes an UNSPECIFIED spec, so the result is the content's
            // natural height after the button was shown or hidden. A zero height leaves the layout
            // params as they are, and any exception is swallowed.
            measure(0, 0);
            int height = getMeasuredHeight();
            if (height > 0) {
                LayoutParams lp = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                );
                setLayoutParams(lp);
            }
        } catch (Exception e) {
        }

    }
}
