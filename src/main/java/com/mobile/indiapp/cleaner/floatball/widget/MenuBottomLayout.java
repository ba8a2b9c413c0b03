/*
 * Runs a floating-ball menu panel showing used memory, a running-task count, a wave-filled ball
 * with a memory percent, and a list of app rows in groups of three. setData resets the panel into
 * one of two modes chosen by DelayedFlag: normal, with both side panels visible, or deep-clean,
 * where the ball is shifted and shrunk and either the list or an empty text shows. In normal mode
 * a tap plays the ball's launch animation and starts a background kill task. When that animation
 * ends or is cancelled, animateToResult moves the panel into deep-clean mode and activates
 * DelayedFlag. In deep-clean mode a tap opens CleanerActivity and removes the panel.
 */
package com.mobile.indiapp.cleaner.floatball.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cleaner.floatball.FloatBallManager;
import app.cleaner.floatball.MemoryUsage;
import app.cleaner.floatball.TaskScanner;
import app.junk.ProcessKiller;
import app.list.AppRowHolder;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.ScreenUtils;
import app.ui.DelayedFlag;
import app.ui.MemoryPercent;
import app.util2.DrawableFactory;
import app.util2.FileSizeFormatter;
import app.util2.ListUtils;
import app.util2.ThreadPools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.CleanerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.widget.SpeedBallView;

import java.util.List;

public class MenuBottomLayout extends LinearLayout implements View.OnClickListener{

    private Context context;

    private ValueAnimator alphaAnimator;
    private ObjectAnimator slideAnimator;

    private LinearLayout leftPanel, rightPanel;
    private TextView sizeText, countText, unitText;

    private FrameLayout ballContainer;
    private View iconView;
    private SpeedBallView speedBall;
    private TextView cleanSizeText;
    private TextView actionButton;
    private TextView adLabel;

    /**
     * Horizontal shift applied to the ball container in deep-clean mode.
     */
    private int ballOffsetX;
    /**
     * Chooses what a ball tap does: false starts the clean animation, true opens CleanerActivity.
     */
    private boolean deepCleanMode = false;
    /**
     * Set on the first tap in normal mode so further taps are ignored. It is cleared again by
     * animateToResult's delayed step or by the next setData.
     */
    private boolean cleanStarted;
    /**
     * True when setData received a non-empty list. It decides whether the list or the empty text
     * shows in deep-clean mode.
     */
    private boolean hasAds = false;

    private RecyclerView appList;
    private View hintView;

    private TextView emptyText;
    private final AppGridAdapter adapter;


    public MenuBottomLayout(Context context) {
        this(context,null);
    }

    public MenuBottomLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MenuBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_floaball_menu_panel, this);

        ballContainer= findViewById(R.id.layout_status);
        adLabel= findViewById(R.id.tv_sponsor);
        leftPanel = findViewById(R.id.layout_left);
        rightPanel = findViewById(R.id.layout_right);
        sizeText = findViewById(R.id.ram_size);
        countText = findViewById(R.id.app_running);
        iconView=findViewById(R.id.iv_icon);
        unitText = findViewById(R.id.ram_unit);
        // 清理按钮
        speedBall = ballContainer.findViewById(R.id.clean_button_red);
        speedBall.setOnClickListener(this);
        cleanSizeText= ballContainer.findViewById(R.id.tv_clean_status);
        actionButton= ballContainer.findViewById(R.id.btn_action);
        actionButton.setBackground(DrawableFactory.createStrokedRect(0x33ffffff, ScreenUtils.dp2px(context, 50),Color.WHITE,1));
        // Half the screen width minus half the ball minus 25dp. Example: a 1080px screen, a 200px
        // ball and 25dp = 75px give 540 − 100 − 75 = 365px.
        ballOffsetX=ScreenUtils.getScreenWidth(context)/2
                -getResources().getDimensionPixelSize(R.dimen.float_ball_size)/2
                -ScreenUtils.dp2px(context,25);
        hintView=ballContainer.findViewById(R.id.tv_clean_hint);

        appList = findViewById(R.id.rv_app_list);
        appList.setLayoutManager(new LinearLayoutManager(context));
        // One Glide request manager, tied to this view's context, is shared by every row holder.
        adapter = new AppGridAdapter(context, Glide.with(context));
        appList.setAdapter(adapter);
        emptyText = findViewById(R.id.tv_memory_clean);

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.clean_button_red){
            if (!deepCleanMode){
                if (!cleanStarted){
                    cleanStarted=true;
                    startCleanAnimation();
                    preloadAds();
                    StatisticsManager.getInstance().reportEvent("10001", "199_3_1_0_0");
                }
            } else {
                // In deep-clean mode the tap hands off to CleanerActivity and closes the floating
                // panel.
                CleanerActivity.startWithSource(context,CleanerActivity.sourceTypeTwo);
                FloatBallManager.getInstance(context).removePanel();
                StatisticsManager.getInstance().reportEvent("10001", "199_3_2_0_0");
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The launch animation's start callback hides cleanSizeText and setData never shows it
        // again, so it is made visible here for the next time the panel is shown.
        if (speedBall!=null) {
            speedBall.cancelAnimations();
        }
        if (cleanSizeText!=null){
            cleanSizeText.setVisibility(VISIBLE);
        }
    }

    public void setData(final List<AppDetails> apps) {
        // Stops any slide or fade still running from an earlier result so it cannot overwrite the
        // alpha and translation set below.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (alphaAnimator !=null){
            alphaAnimator.cancel();
        }
        cleanStarted=false;
        String[] usedMemoryText= FileSizeFormatter.formatFileSize(context,MemoryUsage.getUsedMemory(context));
        // Applied only when the formatter returns exactly two strings, for the size and the unit
        // views. Otherwise the previous texts stay.
        if (null != usedMemoryText && usedMemoryText.length == 2) {
            sizeText.setText(usedMemoryText[0]);
            unitText.setText(usedMemoryText[1]);
        }

        // Counting runs on a pool thread, and the result is posted to the main handler because
        // views may only be touched on the UI thread.
        ThreadPools.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final int count = TaskScanner.countTasks(context);
                BaseApplication.postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        countText.setText(String.valueOf(count));
                    }
                });
            }
        });

        // All three are hidden first, and the mode branch below shows only what that mode needs.
        appList.setVisibility(GONE);
        adLabel.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        // The adapter gets a new list only when it is non-empty. An empty call keeps the old rows,
        // but they stay hidden.
        if (!ListUtils.isListEmpty(apps)) {
            adapter.setApps(apps);
            hasAds = true;
            DownloadStatReporter.noopThreeStrings("CleanerAd","setData","1");
        } else {
            hasAds = false;
            DownloadStatReporter.noopThreeStrings("CleanerAd","setData","0");
        }

        // While DelayedFlag is active the panel jumps straight to the end state that
        // animateToResult would reach: side panels transparent, ball shifted and scaled to 0.675,
        // icon raised 16dp, blue wave at the low percent.
        if (DelayedFlag.isActive()) {
            deepCleanMode=true;
            final int lowPercent = MemoryPercent.getLowPercent();
            speedBall.startBlueWave(lowPercent/100f);
            leftPanel.setAlpha(0f);
            rightPanel.setAlpha(0f);
            ballContainer.setTranslationX(ballOffsetX);
            ballContainer.setScaleX(0.675f);
            ballContainer.setScaleY(0.675f);
            iconView.setTranslationY(-ScreenUtils.dp2px(getContext(),16));
            actionButton.setText(R.string.deep_clean);
            if (hasAds) {
                adLabel.setVisibility(VISIBLE);
                appList.setVisibility(VISIBLE);
                animateAppListHeight();
            } else {
                emptyText.setVisibility(VISIBLE);
            }
            cleanSizeText.setText(String.valueOf(lowPercent));

        } else {
            // Undoes the alpha, scale and translation changes made by the deep-clean branch or by
            // animateToResult, because the same view is reused across setData calls.
            deepCleanMode = false;
            int highPercent= MemoryPercent.getHighPercent();
            speedBall.startOrangeWave(highPercent/100f);
            leftPanel.setAlpha(1f);
            rightPanel.setAlpha(1f);
            ballContainer.setScaleX(1f);
            ballContainer.setScaleY(1f);
            iconView.setTranslationY(0);
            ballContainer.setTranslationX(0);
            actionButton.setText(R.string.clean_now);
            cleanSizeText.setText(String.valueOf(highPercent));
        }


    }

    private void startCleanAnimation() {
        // Both end and cancel lead to animateToResult, so the result state is reached even if the
        // launch is cut short. The ball stays unclickable while the launch plays.
        speedBall.setCleanAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                speedBall.setClickable(false);
                cleanSizeText.setVisibility(GONE);
                actionButton.setVisibility(GONE);
                hintView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateToResult();
                speedBall.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animateToResult();
                speedBall.setClickable(true);
            }
        });
        speedBall.startLaunch();
    }

    private void preloadAds() {
        // killBackgroundApps runs on a pool thread, off the UI thread handling the tap.
        ThreadPools.cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ProcessKiller.getInstance().killBackgroundApps();
            }
        });
    }

    private void animateAppListHeight() {
        // The 100ms delay lets the RecyclerView create a row holder, where rowHeight is measured.
        // If rowHeight is still 0, nothing animates and no event is reported.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appList==null){
                    return;
                }
                if (adapter.rowHeight>0) {
                    // More than one row gives one and a half rows of height. Example: rowHeight
                    // 200 gives 300 with 2 rows and 200 with 1 row.
                    int targetHeight= (int) (adapter.rowHeight * (adapter.getItemCount()>1?1.5f:1));
                    // Starts from the list's current height and rewrites its layout params each
                    // frame so the parent lays it out again.
                    ValueAnimator animator=ValueAnimator.ofInt(appList.getHeight(),targetHeight);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            ViewGroup.LayoutParams lp = appList.getLayoutParams();
                            lp.height = value;
                            appList.setLayoutParams(lp);
                        }
                    });
                    animator.start();
                    StatisticsManager.getInstance().reportEvent("10010", "199_3_7_0_3");
                    DownloadStatReporter.noopThreeStrings("CleanerAd","showedAds","1");
                }
            }
        }, 100);
    }

    public void animateToResult(){
        if (context==null){
            return;
        }
        // The animators are built once and reused on later results, and setData cancels them
        // before resetting the views. The slide always runs from 0 to ballOffsetX, whatever the
        // current translation.
        if (slideAnimator==null){
            slideAnimator=ObjectAnimator.ofFloat(ballContainer, "translationX", 0, ballOffsetX);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideAnimator.setDuration(500);
        }
        slideAnimator.start();

        if (alphaAnimator == null) {
            alphaAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
            alphaAnimator.setDuration(350L);
            alphaAnimator.setInterpolator(new AccelerateInterpolator());
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    leftPanel.setAlpha(alpha);
                    rightPanel.setAlpha(alpha);
                }
            });
        }
        alphaAnimator.start();
        // setData checks this flag, so while it reports active, setData opens straight into
        // deep-clean mode.
        DelayedFlag.activateForFiveMinutes();
        deepCleanMode=true;
        // Runs after 800ms, once the 500ms slide and 350ms fade are done. It shrinks the ball,
        // raises the icon, shows the low percent with the blue wave and re-enables taps.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                adLabel.setVisibility(VISIBLE);
                ObjectAnimator lableAnimator=ObjectAnimator.ofFloat(adLabel,ALPHA,new float[]{0,1});
                lableAnimator.setDuration(500);
                lableAnimator.start();

                AnimatorSet set=new AnimatorSet();
                ObjectAnimator scaleX=ObjectAnimator.ofFloat(ballContainer,View.SCALE_X, new float[]{1.0F, 0.675F});
                ObjectAnimator scaleY=ObjectAnimator.ofFloat(ballContainer,View.SCALE_Y, new float[]{1.0F, 0.675F});
                ObjectAnimator alphaY=ObjectAnimator.ofFloat(iconView,View.TRANSLATION_Y, new float[]{0.0F, -ScreenUtils.dp2px(getContext(),16)});
                set.playTogether(scaleX,scaleY,alphaY);
                set.setDuration(500);
                set.start();


                // count holds a memory percent here, not a task count.
                final int count = MemoryPercent.getLowPercent();
                cleanSizeText.setText(String.valueOf(count));
                hintView.setVisibility(VISIBLE);
                cleanSizeText.setVisibility(VISIBLE);
                actionButton.setText(R.string.deep_clean);
                actionButton.setVisibility(VISIBLE);
                speedBall.startBlueWave(count/100f);
                speedBall.setClickable(true);
                // With cleanStarted cleared and deepCleanMode already true, the next tap opens
                // CleanerActivity instead of restarting the clean.
                cleanStarted=false;

                if (hasAds) {
                    appList.setVisibility(VISIBLE);
                    DownloadStatReporter.noopThreeStrings("CleanerAd","showAds","1");
                    animateAppListHeight();
                    emptyText.setVisibility(GONE);
                } else {
                    appList.setVisibility(GONE);
                    emptyText.setVisibility(VISIBLE);
                    adLabel.setVisibility(GONE);
                }

            }
        },800);
    }


    /**
     * Each RecyclerView item is one AppRowHolder showing three apps. rowHeight is measured from
     * the first holder created and is read by the outer class to size the list.
     */
    public static class AppGridAdapter extends RecyclerView.Adapter<AppRowHolder> {

        private Context context;
        private List<AppDetails> apps;
        private RequestManager imageLoader;
        private int rowHeight;

        public AppGridAdapter(Context context, RequestManager imageLoader){
            this.context = context;
            this.imageLoader = imageLoader;
        }

        @Override
        public AppRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AppRowHolder appRowHolder = new AppRowHolder(context, imageLoader);
            // Measured at exactly the screen width and at most the screen height, before the
            // RecyclerView lays the row out, so a height is known before any row is drawn.
            if (rowHeight == 0) {
                int widthSpace = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY);
                int heightSpace = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(context), View.MeasureSpec.AT_MOST);
                appRowHolder.itemView.measure(widthSpace, heightSpace);
                rowHeight = appRowHolder.itemView.getMeasuredHeight();
            }
            // Set after measuring so each row fills the list's width and wraps its height.
            appRowHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return appRowHolder;
        }

        @Override
        public void onBindViewHolder(AppRowHolder holder, int position) {
            // Item p covers apps 3p to 3p+2. getItemCount keeps p below size/3, so start + 3 never
            // passes the list size.
            int start = position * 3;
            holder.bindApps(apps.subList(start, start + 3), null, null);
        }

        @Override
        public int getItemCount() {
            // Only full rows count: 7 apps give 2 rows and the seventh is not shown. Fewer than 3
            // apps give 0 rows, so rowHeight is never measured.
            return apps != null ? apps.size() / 3 : 0;
        }

        /**
         * Stores the given list and rebinds all rows.
         */
        public void setApps(List<AppDetails> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }
    }


}
