/*
 * Drives a junk-cleaner screen through a staged flow: scan, list the junk found, animate the
 * clean, then show a finished view. onFirstShow builds the list adapter and transition drawables,
 * starts an app-list request and starts the JunkCleaner scan. JunkCleaner callbacks fill
 * scanResult and update the size text, and either the scan ending or the stop button moves the
 * stage forward. Every stage change made through changeStage ignores a repeat of the current
 * stage, runs that stage's view work, and on the final stage stores a cleaned timestamp. The
 * app-list response and the final stage share needsClean and appDetailsList to choose between a
 * recommended-app list and a full-height header.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ad.popup.AdLoader;
import app.ad.popup.PopupAdKt;
import app.ad.popup2.AdPopupDialog;
import app.ui.ProgressTracker;
import app.ui.TaskItem;
import app.ui.TaskTracker;
import app.ui.TransitionDrawables;
import app.dialog.BottomDialogStyle;
import app.home.list.AppListFooterAdapter;
import app.home.list.CacheListAdapter;
import app.junk.JunkCleaner;
import app.cache.model.CacheItem;
import app.net.BaseRequest;
import app.net.request.MoneyShieldRequest;
import app.settings.AppConfig;
import app.stat2.StatisticsManager;
import app.storage.prefs.AndroidUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.ui.widget.ColorUtils;
import app.util2.DisplayUtil;
import app.util2.FileSizeFormatter;
import app.util2.PrefsStore;
import link.router.LinkIntents;
import link.router.UrlRouter;

import com.prinerel.model.ad.DialogAdConfig;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.CleanerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.ScanImageView;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the JunkCleaner callback for scan and clean events, as its own click listener for the
 * back text and both buttons, and as the callback for the app-list request started in onFirstShow.
 */
public class CleanerFragment extends BaseStateFragment implements JunkCleaner.CleanCallback, View.OnClickListener, BaseRequest.Callback<List<AppDetails>> {
    /**
     * Stage values read by changeStage and onClick. The flow runs scanning, then scan finished
     * with junk listed, then cleaning, then cleaned; stageNone is only the starting value.
     */
    private static final int stageNone = 0;
    private static final int stageScanning = 1;
    private static final int stageScanFinished = 2;
    private static final int stagePreCleaning = 3;
    private static final int stageCleaned = 4;

    /**
     * Adapter for the expandable junk list, set in onFirstShow; it holds the groups built from
     * scanResult and the selection that onCleanClicked and updateCleanSummary read.
     */
    public CacheListAdapter junkAdapter;
    /**
     * The JunkCleaner that scans and cleans; onFirstShow creates it before startScanning, and
     * onDestroy stops it.
     */
    public JunkCleaner adLoader;
    public TextView sizeLabel;
    public TextView statusText;
    public TextView subText;
    public Button primaryButton;
    public Button secondaryButton;
    public View headerView;
    public View sizeLayout;
    public ImageView iconImage;
    public TextView sizeValueText;
    public TextView sizeUnitText;
    public ScanImageView scanImage;
    public ExpandableListView junkExpandableList;
    public TextView backText;
    public LinearLayout topLayout;
    public XRecyclerView recyclerView;
    public AppListFooterAdapter junkListAdapter;
    /**
     * Apps from the request response; it is set only by a non-empty response, and showCleanedState
     * uses it to choose between the result list and the expanded header.
     */
    public List<AppDetails> appDetailsList;
    public LinearLayout listContainer;
    /**
     * Popup ad config, loaded on first use by showCleanAd and kept for later calls.
     */
    public DialogAdConfig popupAdConfig;

    /**
     * Set in onFirstShow. When true, the scan flow owns the screen and the request callbacks leave
     * the header alone; when false, those callbacks animate the result themselves.
     */
    public boolean needsClean;
    public List<CacheListAdapter.CacheGroup> junkGroups;
    public TaskTracker scanResult; // 当前扫描过程中扫描出来的结果缓存记录
    public ProgressTracker cleanSummary; // 选中文件的信息
    /**
     * The scan transition plays while scanning; the clean transition is put into the scan image
     * whenever a clean or no-junk result is shown.
     */
    public TransitionDrawable scanTransition, cleanTransition;
    public View bottomView;

    /**
     * Kept in fields so onDestroy can cancel them; each one is replaced when its method runs
     * again.
     */
    public ValueAnimator collapseAnimator;
    public ValueAnimator headerAnimator;
    public ValueAnimator expandAnimator;
    public ValueAnimator scanAnimator;
    public ValueAnimator cleaningAnimator;

    /**
     * Current stage; changeStage writes it, and on the no-scan path onFirstShow writes it
     * directly.
     */
    public int stage = stageNone;
    public static CleanerFragment newInstance() {
        return new CleanerFragment();
    }

    /**
     * These static accessors let the anonymous listeners below read fields; they add no logic of
     * their own.
     */
    public static Button getPrimaryButton(CleanerFragment target) {
        return target.primaryButton;
    }

    public static TextView getSizeUnitText(CleanerFragment target) {
        return target.sizeUnitText;
    }

    public static ImageView getIconImage(CleanerFragment fragment) {
        return fragment.iconImage;
    }

    public static boolean isNeedsClean(CleanerFragment target) {
        return target.needsClean;
    }

    public static String getCleanedMessage(CleanerFragment target) {
        return target.buildCleanedMessage();
    }

    public static TextView getSizeLabel(CleanerFragment target) {
        return target.sizeLabel;
    }

    public static View getSizeLayout(CleanerFragment fragment) {
        return fragment.sizeLayout;
    }

    public static View getHeaderView(CleanerFragment fragment) {
        return fragment.headerView;
    }

    public static TextView getSizeValueText(CleanerFragment target) {
        return target.sizeValueText;
    }

    public static TextView getStatusText(CleanerFragment fragment) {
        return fragment.statusText;
    }

    public static TextView getSubText(CleanerFragment target) {
        return target.subText;
    }

    public static View getBottomView(CleanerFragment target) {
        return target.bottomView;
    }

    public static ExpandableListView getJunkList(CleanerFragment fragment) {
        return fragment.junkExpandableList;
    }

    public static Button getSecondaryButton(CleanerFragment target) {
        return target.secondaryButton;
    }



    /**
     * Goes through changeStage, so the same-stage guard still applies.
     */
    public static void setStage(CleanerFragment cleanerFragment, int stage) {
        cleanerFragment.changeStage(stage);
    }

    /**
     * Shows a popup ad only when both PopupAdKt checks pass, the context is a live
     * FragmentActivity and AdLoader returns an app for the slot; if any step fails it returns
     * quietly with no dialog.
     */
    public final void showCleanAd() {
        boolean show;

        if (popupAdConfig == null) {
            popupAdConfig = AppConfig.getDialogAd("clean_ad");
        }
        // The second check is skipped when the first returns false, because of the &&
        // short-circuit.
        show = PopupAdKt.checkAndRecordShown("tools_cleaner_popup_ad", false) && PopupAdKt.shouldShowPopup("tools_cleaner_popup_ad", popupAdConfig);
        if (show && getContext() instanceof FragmentActivity) {
            AppDetails appDetails;
            FragmentActivity activity = (FragmentActivity) getContext();
            if (!AndroidUtils.isActivityAlive(activity)) {
                return;
            }
            // A null result means no ad is ready for this slot, so nothing is shown.
            appDetails = AdLoader.takeAd("tools_cleaner_popup_ad");
            if (appDetails == null) {
                return;
            }

            AdPopupDialog dialog = new AdPopupDialog(activity, appDetails, popupAdConfig, "1017_0_0_0_0", new BottomDialogStyle());
            dialog.show(activity.getSupportFragmentManager(), "cleanAd");
        }
    }

    /**
     * Starts cleaning only when at least one junk item is selected. Otherwise a toast asks for a
     * selection and the stage stays at scan finished, so the button can be pressed again.
     */
    public final void onCleanClicked() {
        StatisticsManager.getInstance().report("10001", "199_1_1_0_0");
        if (junkAdapter != null && junkAdapter.hasSelected()) {
            changeStage(stagePreCleaning);
        } else {
            Toast.makeText(getContext(), R.string.select_junk_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The threshold is 10000 bytes, and a null cleanSummary counts as zero. Example: 2500000
     * selected bytes give the cleaned-up string with the formatted size, while 8000 bytes give the
     * fixed clean-phone text.
     */
    public final String buildCleanedMessage() {
        long clean = cleanSummary != null ? cleanSummary.getTotalBytes() : 0;
        if (clean > 10000) {
            return getString(R.string.cleaned_up_size, Formatter.formatFileSize(getContext(), clean));
        } else {
            return "You phone is clean.";
        }
    }

    /**
     * 跳转到home页面并关闭当前界面
     */
    public final void goHomeAndFinish() {
        StatisticsManager.getInstance().report("10001", "199_2_1_0_0");
        String url = LinkIntents.buildHomeUrl();
        UrlRouter.openUrl(getContext(), url);
        // The activity finishes right after the home route opens, so the user lands on home with
        // this screen closed.
        getActivity().finish();
    }

    /**
     * Shows appDetailsList in the recycler with paging and pull refresh turned off, and hides the
     * secondary button because the clean action is over.
     */
    public final void setupResultList() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.requestLayout();
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayout.VERTICAL));
        junkListAdapter = new AppListFooterAdapter(getContext(), com.bumptech.glide.Glide.with(this), appDetailsList);
        recyclerView.setAdapter(junkListAdapter);
        secondaryButton.setVisibility(View.GONE);
    }

    /**
     * 清理完成 显示清理结果
     */
    public final void showResultList() {
        setupResultList();
        animateResultHeader();
        StatisticsManager.getInstance().report("10010", "199_2_0_0_0");
    }

    /**
     *  没有垃圾文件
     *  从顶部向下展开占满全屏
     *  隐藏立即清理和secondary
     *  清理完成的提示文字
     */
    public final void animateHeaderExpand() {
        // Returns without animating when the fragment or its activity is gone, because the
        // animation reads view sizes, resources and the screen metrics.
        if (!AndroidUtils.isFragmentAlive(this) || !AndroidUtils.isActivityAlive(getContext())) {
            return;
        }

        // The header grows from 180dp to the screen height minus topLayout and the status bar.
        // Example: 180dp as 540px, a 2000px screen, a 150px top layout and a 60px status bar give
        // an end height of 540 + |540 - 1790| = 1790px.
        int newHeight = DisplayUtil.dp2px(getContext(), 180);
        final int extraTopMargin = DisplayUtil.getScreenHeight(getContext()) - topLayout.getHeight() - DisplayUtil.getStatusBarHeight(getContext());
        expandAnimator = ValueAnimator.ofFloat(0, 1).setDuration(400);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float percent = (Float) animation.getAnimatedValue();
                int height = (int) (newHeight + Math.abs(newHeight - extraTopMargin) * percent);
                headerView.getLayoutParams().height = height;
                headerView.requestLayout();
            }
        });
        // Margins, texts and button state are set when the growth starts; the icon pop-in runs
        // only after the header has finished growing.
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                RelativeLayout.LayoutParams layoutSub = (RelativeLayout.LayoutParams) subText.getLayoutParams();
                layoutSub.topMargin = DisplayUtil.dp2px(getContext(), 10);
                subText.requestLayout();

                RelativeLayout.LayoutParams layoutButton = (RelativeLayout.LayoutParams) primaryButton.getLayoutParams();
                layoutButton.topMargin = DisplayUtil.dp2px(getContext(), 50);
                primaryButton.requestLayout();
                primaryButton.setVisibility(View.VISIBLE);

                // needsClean picks the text: either the cleaned message under the icon, or both
                // texts hidden while still taking up their space.
                if (needsClean) {
                    // 可以清理
                    subText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    subText.setText(getCleanedMessage(CleanerFragment.this));
                } else {
                    // 不可以清理
                    subText.setVisibility(View.INVISIBLE);
                    statusText.setVisibility(View.INVISIBLE);
                }

                // The primary button becomes find-more-apps; onClick acts on it only in the
                // cleaned stage, where it goes home.
                primaryButton.setText(R.string.find_more_apps);
                primaryButton.setTextColor(getResources().getColor(R.color.white));
                secondaryButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final int originWidth = headerView.getWidth();
                // The icon's travel is half the gap between the header width and 1.3× the icon
                // height. This is integer-divided before it is scaled by offset.
                final int finalHeight = (int) (iconImage.getHeight() * 1.3);

                iconImage.getWidth();

                // Icon pop-in runs over 400ms: the icon moves up, fades in and scales from 0 to
                // 1.3, while the texts and the button fade in.
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(400);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float percent = (Float) animation.getAnimatedValue();
                        float offset;
                        if (isNeedsClean(CleanerFragment.this)) {
                            // offset runs from 1.2 (or 1.3) down to 0.2 (or 0.3). The icon
                            // therefore rises but stops short of its layout position.
                            offset = 1.2f - percent;// 动画移动偏移
                        } else {
                            offset = 1.3f - percent;
                        }
                        // Example: a header width of 1080px and an icon height of 200px give
                        // finalHeight 260 and a base of 410, so y falls from 492 to 82 as offset
                        // runs from 1.2 to 0.2.
                        float y = (originWidth - finalHeight) / 2 * offset;

                        iconImage.setTranslationY(y);

                        // Alpha reaches 1 at two thirds of the run (1.5 × 0.667) and is capped
                        // there.
                        float alphaPercent = percent * 1.5f;
                        alphaPercent = Math.min(alphaPercent, 1);
                        iconImage.setAlpha(alphaPercent);

                        // 动画移动放大
                        iconImage.setScaleX(percent * 1.3f);
                        iconImage.setScaleY(percent * 1.3f);

                        // The texts follow the icon's shift after a clean; when no clean ran,
                        // sizeLabel moves instead.
                        if (isNeedsClean(CleanerFragment.this)) {
                            statusText.setTranslationY(y);
                            subText.setTranslationY(y);
                        } else {
                            sizeLabel.setTranslationY(y);
                        }
                        statusText.setAlpha(percent);
                        subText.setAlpha(percent);
                        primaryButton.setAlpha(percent);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The size digits are hidden so only the icon shows in the header.
                        iconImage.setVisibility(View.VISIBLE);
                        sizeLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                animator.start();
            }
        });
        expandAnimator.start();
    }

    /**
     * 展示清理结果列表时 icon的位移和渐显动画
     */
    public final void animateResultHeader() {
        if (!AndroidUtils.isFragmentAlive(this) || !AndroidUtils.isActivityAlive(getContext())) {
            return;
        }

        // Sizes are read once before the run. The icon falls from (headerWidth - iconHeight) / 2
        // to 0; with a 1080px header and a 200px icon it starts 440px lower.
        final int originWidth = headerView.getWidth();
        final int originHeight = iconImage.getHeight();
        final int finalWidth = iconImage.getWidth();

        final int topMarginSub = DisplayUtil.dp2px(getContext(), 5);

        headerAnimator = ValueAnimator.ofFloat(0, 1).setDuration(400);
        headerAnimator.setInterpolator(new DecelerateInterpolator());
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float percent = (Float) animation.getAnimatedValue();
                int x = -(originWidth - finalWidth) / 2;
                float offset = 1f - percent;// 动画移动偏移
                float y = (originWidth - originHeight) / 2 * offset;
                iconImage.setTranslationY(y); // 动画移动
                iconImage.setAlpha(percent);

                statusText.setAlpha(percent);
                subText.setAlpha(percent);

                //bottomView 移动到底部
                bottomView.setTranslationY(bottomView.getHeight() * (1 - percent));

            }
        });
        headerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The junk list is hidden so the result list can show, and the icon is made
                // visible so it can fade in.
                ExpandableListView expandableListView = getJunkList(CleanerFragment.this);
                expandableListView.setVisibility(View.GONE);
                iconImage.setVisibility(View.VISIBLE);

                // Only after a clean: the status text gives way to the cleaned message, and the
                // message's top margin is tightened to 5dp.
                if (isNeedsClean(CleanerFragment.this)) {
                    // 可以清理
                    subText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    subText.setText(getCleanedMessage(CleanerFragment.this));

                    RelativeLayout.LayoutParams layoutSub = (RelativeLayout.LayoutParams) subText.getLayoutParams();
                    layoutSub.topMargin = topMarginSub;
                    subText.requestLayout();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        headerAnimator.start();
    }

    /**
     * The scan starts before the stage change. The stage change only starts the visuals, and the
     * scan callbacks arrive on this fragment.
     */
    public final void startScanning() {
        adLoader.scan(this, false);
        changeStage(stageScanning);
        StatisticsManager.getInstance().report("10010", "199_1_0_0_0");
    }

    /**
     * Stop-scan path: stops the JunkCleaner and moves on with whatever scanResult has collected so
     * far. If onScanFinished later asks for the same stage, changeStage ignores it.
     */
    public final void startCleanup() {
        adLoader.stop(this);
        changeStage(stageScanFinished);
        StatisticsManager.getInstance().report("10001", "199_1_2_0_0");
    }

    /**
     * Cleaned stage: shows the recommended-app list when the request returned any apps, or the
     * full-height header otherwise. topLayout is shown in both cases.
     */
    public void showCleanedState() {
        StatisticsManager.getInstance().report("10010", "199_1_3_0_0");
        if (appDetailsList != null && !appDetailsList.isEmpty()) {
            showResultList();
        } else {
            animateHeaderExpand();
        }
        topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the selection, then runs the count-down, the list slide-out and the color transition
     * with one shared duration before passing the selection to JunkCleaner. Example: 300 MiB found
     * with 200 MiB selected counts from 300 down to 100 MiB over 1000 + 200×2 = 1400ms. A null or
     * zero-byte selection returns with no animation and no clean, and the stage stays at
     * pre-cleaning.
     */
    public void updateCleanSummary() {
        cleanSummary = junkAdapter.getSelectedItems();
        if (cleanSummary == null || cleanSummary.getTotalBytes() <= 0) {
            return;
        }
        final long totalSize = junkAdapter.getTotalSize();
        long finalSize = totalSize - cleanSummary.getTotalBytes();

        final long duration = computeCountDuration(totalSize, finalSize);
        // The end of cleaningAnimator moves the stage to cleaned, so the cleaned view follows the
        // count and not the JunkCleaner callbacks.
        animateSizeCount(totalSize, finalSize, duration);
        animateListIn(duration);
        startCleanTransition(duration);
        notifyCleanSummary(cleanSummary);
    }

    /**
     * 没有缓存文件的view展示
     * 或者缓存文件小于10K
     */
    public final void showScanResult() {
        // With nothing found, or under 10240 bytes found, the list is skipped and the success
        // header shows at once. The stage moves to cleaned through the main handler after the
        // 400ms transition.
        if (scanResult == null || scanResult.total < 10 * 1024) {
            final int duration = 400;
            scanImage.stopAnimation();
            statusText.setVisibility(View.GONE);
            subText.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);

            headerView.getLayoutParams().height = DisplayUtil.dp2px(getContext(), 180);
            headerView.requestLayout();
            sizeLayout.setVisibility(View.GONE);
            iconImage.setImageResource(R.drawable.cleaner_success);
            sizeValueText.setVisibility(View.GONE);
            sizeUnitText.setVisibility(View.GONE);
            startCleanTransition(duration);

            BaseApplication.postToMainHandlerDelayed(new Runnable() {
                @Override
                public void run() {
                    changeStage(stageCleaned);
                }
            }, duration);
            return;
        }

        // Otherwise the found junk is grouped into the list adapter and the header collapses to
        // reveal it.
        junkGroups = buildJunkGroups(scanResult);
        junkAdapter.setGroups(junkGroups);
        scanImage.stopAnimation();
        animateToCleanView();
    }

    /**
     * 颜色渐变动画
     * 扫描动画的播放
     */
    public final void startScanAnimation() {
        // The drawable transition and the button text color blend both run for 2500ms, and the
        // blend follows the animated value.
        startScanTransition(2500);

        scanAnimator = ValueAnimator.ofFloat(1).setDuration(2500);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float progress = (Float) animation.getAnimatedValue();
                int from = -16495617;
                int to = -98048;
                int color = ColorUtils.blendColors(from, to, progress);
                getPrimaryButton(CleanerFragment.this).setTextColor(color);
            }
        });
        //按钮字体颜色渐变
        scanAnimator.start();
        // 扫描动画
        scanImage.startAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        int mode = arguments != null
                ? arguments.getInt(CleanerActivity.sourceKey, CleanerActivity.sourceTypeOne)
                : CleanerActivity.sourceTypeOne;
    }

    @Override
    public void onDestroy() {
        // Stops the scan, then cancels and nulls the five animator fields before the superclass
        // teardown runs.
        if (adLoader != null) {
            adLoader.stop(this);
        }
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
            collapseAnimator = null;
        }
        if (headerAnimator != null) {
            headerAnimator.cancel();
            headerAnimator = null;
        }
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
        if (cleaningAnimator != null) {
            cleaningAnimator.cancel();
            cleaningAnimator = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCleanStarted() {
        Log.d("travelPath ", "realClean");
    }

    /**
     * 展示清理前后的size数字的变化动画
     */
    public final void animateSizeCount(final long from, final long to, long duration) {
        // Counts the size text from 'from' down to 'to'. Example: from 300 MiB to 100 MiB, an
        // animated value of 0.5 shows 200 MiB.
        cleaningAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        cleaningAnimator.setInterpolator(new DecelerateInterpolator());
        cleaningAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float progress = (Float) animation.getAnimatedValue();
                long newValue = (long) (from - (from - to) * progress);
                // The formatter returns the number and the unit as separate parts; a result with
                // fewer than two parts leaves the texts unchanged.
                String[] cleanSize = FileSizeFormatter.formatFileSize(getContext(), newValue, true);
                if (cleanSize != null && cleanSize.length >= 2) {
                    getSizeValueText(CleanerFragment.this).setText(cleanSize[0]);
                    getSizeUnitText(CleanerFragment.this).setText(cleanSize[1]);
                }
            }
        });
        cleaningAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // During the count the secondary button is disabled and shows the cleaning label,
                // so it takes no further taps.
                sizeLayout.setVisibility(View.VISIBLE);
                getSecondaryButton(CleanerFragment.this).setEnabled(false);
                getSecondaryButton(CleanerFragment.this).setText(R.string.cleaning);
                getStatusText(CleanerFragment.this).setText(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of the count moves to the cleaned stage, which picks the final view and
                // saves the cleaned time.
                sizeLayout.setVisibility(View.GONE);
                setStage(CleanerFragment.this, stageCleaned);
            }
        });
        cleaningAnimator.start();
    }

    /**
     * 移动list 动画：向左移出
     */
    public final void animateListIn(long duration) {
        // The list slides out in a third of the count duration; with 1400ms that is 466ms per row,
        // using integer division.
        long listDuration = duration / 3;
        LayoutAnimationController controller = createListAnimation(listDuration, 0.3f);

        junkExpandableList.setLayoutAnimation(controller);
        junkExpandableList.startLayoutAnimation();
        junkExpandableList.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getJunkList(CleanerFragment.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏listview 用以展示列表清理结果
                ExpandableListView expandableListView = getJunkList(CleanerFragment.this);
                // At the end the list and the secondary button are hidden, leaving room for the
                // cleaned view.
                expandableListView.setVisibility(View.GONE);
                getSecondaryButton(CleanerFragment.this).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 扫描结束后 头部收起并展示垃圾列表
     */
    public final void animateToCleanView() {
        // Over 600ms the header collapses from full screen height to 180dp, the size text shrinks
        // from 87sp to 80sp, and the bottom view slides up from a full screen below its place.
        final int screenHeight = DisplayUtil.getScreenHeight(getContext());
        final int newHeight = DisplayUtil.dp2px(getContext(), 180);
        final float bottomPadding = sizeLayout.getPaddingBottom();
        final float topPadding = DisplayUtil.dp2px(getContext(), 15);

        collapseAnimator = ValueAnimator.ofFloat(0, 1).setDuration(600);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float percent = (Float) animation.getAnimatedValue();
                // Padding moves from the layout's own bottom padding to a 15dp top padding.
                int paddingBottom = (int) (bottomPadding * (1 - percent));
                int paddingTop = (int) (topPadding * percent);//顶部间距
                CleanerFragment.getSizeLayout(CleanerFragment.this).setPadding(0, paddingTop, 0, paddingBottom);
                CleanerFragment.getSizeLayout(CleanerFragment.this).requestLayout();

                ViewGroup.LayoutParams topParams = CleanerFragment.getHeaderView(CleanerFragment.this).getLayoutParams();
                topParams.height = (int) (screenHeight - Math.abs(screenHeight - newHeight) * percent);
                CleanerFragment.getHeaderView(CleanerFragment.this).requestLayout();

                // 文件大小字体慢慢变小
                CleanerFragment.getSizeValueText(CleanerFragment.this).setTextSize(TypedValue.COMPLEX_UNIT_SP, 87 - Math.abs(87 - 80) * percent);
                // The texts and the primary button fade out in the first quarter: at percent 0.1
                // the alpha is 0.6, and from 0.25 on it is 0.
                float topPercent = Math.max(1 - percent * 4, 0);
                CleanerFragment.getStatusText(CleanerFragment.this).setAlpha(topPercent);
                CleanerFragment.getSubText(CleanerFragment.this).setAlpha(topPercent);
                CleanerFragment.getPrimaryButton(CleanerFragment.this).setAlpha(topPercent);
                CleanerFragment.getBottomView(CleanerFragment.this).setTranslationY((screenHeight) * (1 - percent));
            }
        });
        collapseAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting these views GONE at the end means the faded views take no more clicks.
                CleanerFragment.getStatusText(CleanerFragment.this).setVisibility(View.GONE);
                CleanerFragment.getSubText(CleanerFragment.this).setVisibility(View.GONE);
                CleanerFragment.getPrimaryButton(CleanerFragment.this).setVisibility(View.GONE);
            }
        });
        collapseAnimator.start();
    }

    /**
     * Passes the selected lists, keyed as in the summary, to JunkCleaner. summary must be
     * non-null, and updateCleanSummary checks that before calling.
     */
    public final void notifyCleanSummary(ProgressTracker summary) {
        if (adLoader != null) {
            adLoader.clean(summary.listsByKey);
        }
    }

    /**
     * The duration is cast to int for the drawable API.
     */
    public final void startCleanTransition(long duration) {
        scanImage.setImageDrawable(cleanTransition);
        cleanTransition.startTransition((int) duration);
    }

    public final LayoutAnimationController createListAnimation(long duration, float delay) {
        // Each row moves from its place to one full width of itself to the left, and fillAfter
        // keeps it there until the list is hidden.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateInterpolator());
        LayoutAnimationController controller = new LayoutAnimationController(anim);
        // The delay is a fraction of each row's duration, so with 0.3 each row starts 30% of a
        // row's duration after the one before.
        controller.setDelay(delay); // 延迟播放
        return controller;
    }

    public final void startScanTransition(long duration) {
        scanImage.setImageDrawable(scanTransition);
        scanTransition.startTransition((int) duration);
    }

    /**
     * Picks the count duration from the freed bytes: over 1 GiB gives 4000ms, over 1 MiB gives
     * 1000ms plus 2ms per whole MiB, and anything else gives 400ms. Example: 500 MiB gives 2000ms
     * and 1023 MiB gives 3046ms, still below the 4000ms of the top band.
     */
    public final long computeCountDuration(long totalSize, long finalSize) {
        long total = totalSize - finalSize;
        long duration;
        if (total > 1024 * 1024 * 1024) {
            duration = 4000;
        } else if (total > 1024 * 1024) {
            duration = 1000 + total / 1024 / 1024 * 2;
        } else {
            duration = 400;
        }
        return duration;
    }

    /**
     * Builds one group per junk type from a complete tracker; a null or incomplete tracker gives
     * null. It relies on sizes holding the same keys in the same order as records, since both are
     * read at index i.
     */
    public final List<CacheListAdapter.CacheGroup> buildJunkGroups(TaskTracker tracker) {
        if (tracker == null || !tracker.isComplete()) {
            return null;
        }

        SparseArray<ArrayList<TaskItem>> records = tracker.records;
        SparseArray<Long> sizes = tracker.sizes;
        List<CacheListAdapter.CacheGroup> result = new ArrayList<>();
        for (int i = 0, size = records.size(); i < size; i++) {
            int key = records.keyAt(i);
            long totalSize = sizes.valueAt(i);
            List<TaskItem> items = records.valueAt(i);
            CacheListAdapter.CacheGroup group = new CacheListAdapter.CacheGroup(key, totalSize, false, true, items);
            result.add(group);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity. Each button acts according to the stage and does nothing in
        // the other stages.
        if (backText == v) {
            // 点击返回
            getActivity().finish();
        } else if (secondaryButton == v) {
            //点击：清理/查看详情  goHomeAndFinish
            if (stage == stageCleaned) {
                goHomeAndFinish();
            } else if (stage == stageScanFinished) {
                onCleanClicked();
                showCleanAd();
            }

        } else if (primaryButton == v) {
            //点击：完成 /停止扫描
            if (stage == stageCleaned) {
                goHomeAndFinish();
            } else if (stage == stageScanning) {
                startCleanup();
            }
        }
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public void onResponseFailure(Exception e, Object tag) {
        // On failure the header expands only when no scan flow is running; with needsClean set,
        // the cleaned stage decides the view later.
        if (AndroidUtils.isFragmentAlive(this) && AndroidUtils.isActivityAlive(getContext())) {
            if (!needsClean) {
                animateHeaderExpand();
            }
        }
    }

    @Override
    public void onResponseSuccess(List<AppDetails> request, Object tag, boolean isCache) {
        if (!AndroidUtils.isFragmentAlive(this) || !AndroidUtils.isActivityAlive(getContext())) {
            return;
        }

        boolean hasData = false;

        // A null or empty response leaves any earlier list in place.
        if (request != null && !request.isEmpty()) {
            appDetailsList = request;
            hasData = true;
        }

        // While the scan flow runs, the list is only stored and showCleanedState shows it when
        // cleaning ends; a response that arrives after that point is not shown.
        if (needsClean) {
            return;
        }

        // Without the scan flow, the header collapses and the app list shows at once.
        if (hasData) {
            animateToCleanView();
            showResultList();
        } else {
            animateHeaderExpand();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_content, container, false);
    }

    @Override
    public void onContentCreated(View content, Bundle savedInstanceState) {
        // Binds views by id. This fragment is the listener for both buttons and the back text, so
        // onClick tells them apart by comparing view instances.
        junkExpandableList = content.findViewById(R.id.junk_list_1);

        iconImage = content.findViewById(R.id.img_clean_icon);
        sizeValueText = content.findViewById(R.id.text_clean_file_size);
        sizeUnitText = content.findViewById(R.id.text_clean_file_size_unit);
        subText = content.findViewById(R.id.text_clean_sub);
        statusText = content.findViewById(R.id.text_clean_current);
        scanImage = content.findViewById(R.id.img_clean_scan);
        secondaryButton = content.findViewById(R.id.button_clean_second);
        primaryButton = content.findViewById(R.id.button_clean_done);
        bottomView = content.findViewById(R.id.layout_clean_main_bottom);
        headerView = content.findViewById(R.id.layout_clean_top);
        sizeLayout = content.findViewById(R.id.univ_left_content);
        sizeLabel = content.findViewById(R.id.text_clean_file_desc);

        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

        backText = content.findViewById(R.id.text_clean_back);
        backText.setOnClickListener(this);

        topLayout = content.findViewById(R.id.layout_clean_top2);

        recyclerView = content.findViewById(R.id.recyclerview_list_all_apps);
        // A vertical LinearLayout with 1px side padding is added as the recycler's header view.
        listContainer = new LinearLayout(getContext());
        listContainer.setOrientation(LinearLayout.VERTICAL);
        recyclerView.addHeaderView(listContainer);
        listContainer.setPadding(1, 0, 1, 0);

    }

    /**
     * 初始化垃圾列表和过渡动画，并开始扫描或直接展示清理完成状态
     */
    @Override
    public void onFirstShow(Bundle savedInstanceState) {
        // The adapter also serves as the group expand and collapse listener.
        junkAdapter = new CacheListAdapter(getContext(), com.bumptech.glide.Glide.with(this));
        junkExpandableList.setAdapter(junkAdapter);
        junkExpandableList.setOnGroupExpandListener(junkAdapter);
        junkExpandableList.setOnGroupCollapseListener(junkAdapter);

        // The forward transition plays while scanning; the reverse one plays when cleaning or when
        // nothing needs cleaning.
        scanTransition = TransitionDrawables.createForwardTransition(getContext());
        cleanTransition = TransitionDrawables.createReverseTransition(getContext());

        // The app-list request starts early; its result arrives in onResponseSuccess or
        // onResponseFailure.
        MoneyShieldRequest.load(this);

        // Reads the last cleaned time that the cleaned stage stores; 0 means no clean has been
        // recorded.
        final long lastCleaned = PrefsStore.getLongFromAppPrefs(getActivity(), "cleaned_time", 0);

        needsClean = lastCleaned == 0 || System.currentTimeMillis() - lastCleaned > 10 * 60 * 1000;
        needsClean = true;
        // The JunkCleaner must exist before startScanning runs and before onDestroy stops it.
        adLoader = new JunkCleaner();

        if (needsClean) {
            startScanning();
        } else {
            // 不需要手机清理
            sizeLabel.setVisibility(View.VISIBLE);
            sizeValueText.setVisibility(View.GONE);
            sizeUnitText.setVisibility(View.GONE);
            startCleanTransition(400);
            statusText.setVisibility(View.GONE);
            subText.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            // The stage is written directly here, bypassing changeStage, so no timestamp is saved
            // and the result view comes from the request callbacks.
            stage = stageCleaned;
            iconImage.setImageResource(R.drawable.cleaner_success);
            primaryButton.setVisibility(View.GONE);
        }

        final Context context = getContext();
        final int padding = DisplayUtil.dp2px(context, 83);
        final int adWidth = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(context, 24);
        PopupAdKt.checkAndRecordShown("tools_cleaner_popup_ad", true);
    }

    @Override
    public void onCleanFinished() {
        Log.d("travelPath ", "realCleaned");
    }

    @Override
    public void onCleanProgress(long freedSize, CacheItem item) {
    }

    @Override
    public void onItemFound(int junkType, String path, long size, CacheItem item) {
        // 扫描资源
        // 缓存size的大小
        // 生成 TaskItem  以及TaskTracker 以便生成适配器Group
        if (scanResult == null) {
            // The tracker is created on the first item found, so a scan that finds nothing leaves
            // scanResult null, and showScanResult treats that as nothing to clean.
            scanResult = new TaskTracker();
        }
        // The size and the item are both added under the same junk type key that buildJunkGroups
        // later reads.
        scanResult.addSize(junkType, size);
        TaskItem task = new TaskItem(junkType, item, size, true);
        scanResult.addTask(junkType, task);
        // 总的缓存文件，实时更新
        String[] formatResult = FileSizeFormatter.formatFileSize(getContext(), scanResult.total);
        // Shows the running total as a number and a unit, updated with each item found.
        if (formatResult != null && formatResult.length >= 2) {
            sizeValueText.setText(formatResult[0]);
            sizeUnitText.setText(formatResult[1]);
        }
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onScanFinished(long dirtySize) {
        // Both the scan ending and the stop button ask for scan finished; the guard in changeStage
        // makes showScanResult run once.
        changeStage(stageScanFinished);
    }

    @Override
    public void onPathScanned(String path) {
        // 当前扫描到的缓存文件名字
        statusText.setText(path);
    }

    /**
     * Central stage switch: a repeat of the current stage returns at once, so each stage's view
     * work runs only once per entry.
     */
    public final void changeStage(int newStage) {
        if (stage == newStage) {
            return;
        }

        stage = newStage;

        switch (stage) {
            case stageScanning:
                // 展示扫描动画
                startScanAnimation();
                break;
            case stageScanFinished:
                // 展示缓存文件
                showScanResult();
                break;
            case stagePreCleaning:
                // 展示清理动画
                updateCleanSummary();
                break;
            case stageCleaned:
                // 展示清理成功页面
                showCleanedState();
                // The cleaned time is written after showCleanedState, through the application
                // context.
                final long now = System.currentTimeMillis();
                PrefsStore.putLongInAppPrefs(NineAppsApplication.getAppContext(), "cleaned_time", now);
                break;
            default:
                break;
        }
    }
}
