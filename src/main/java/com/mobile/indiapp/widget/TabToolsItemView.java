/*
 * A tab item whose badge shows the number of pending app updates counted by UpdateListBuilder.
 * While attached, it listens to package, update-manager and download events and counts again when
 * one may change that number. It inflates the same badge layout as TabRedPointItemView and uses
 * the same selected and unselected styling.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;

import app.callback.PackageCallback;
import app.callback.StateListener;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.StatusListener;
import app.download.listener.TaskListener;
import app.update.PackageManagerHelper;
import app.update.ThemeManager;
import app.update.UpdateManager;
import app.update.tasks.UpdateListBuilder;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;
import app.util2.LogUtils;

import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.concurrent.ConcurrentHashMap;

public class TabToolsItemView extends TabItemView implements StateListener, TaskListener, StatusListener, PackageCallback {

    public static final String TAG = TabToolsItemView.class.getSimpleName();

    public TextView mBadgeView;

    public Drawable unSelectedBadge;
    public Drawable selectedBadge;

    public TabToolsItemView(Context context) {
        super(context);
    }

    public TabToolsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The badge is not hidden here; refreshBadge sets its visibility from the first count.
     */
    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tab_red_point_item, this);
        desc = findViewById(R.id.description);
        icon = findViewById(R.id.icon);
        mBadgeView = findViewById(R.id.unread_count);
        dockView = findViewById(R.id.bottom_dock_view);
        mBadgeView.setTranslationX(DisplayUtil.dp2px(getContext(), -4.0f));

        unSelectedBadge = DrawableFactory.createStrokedRect(ThemeManager.getInstance(getContext()).getColor(R.attr.theme_main_color),
                DisplayUtil.dp2px(getContext(), 8.0f), Color.WHITE, DisplayUtil.dp2px(getContext(), 1.5f));
        selectedBadge = DrawableFactory.createStrokedRect(Color.WHITE,
                DisplayUtil.dp2px(getContext(), 8.0f),
                ThemeManager.getInstance(getContext()).getColor(R.attr.theme_main_color),
                DisplayUtil.dp2px(getContext(), 1.5f));

        refreshBadge();
    }

    /**
     * 刷新角标数据
     */
    public void refreshBadge() {
        int count = UpdateListBuilder.countPendingUpdates(getContext());
        if (count > 0) {
            mBadgeView.setVisibility(VISIBLE);
            mBadgeView.setText(String.valueOf(count));
        } else {
            mBadgeView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        PackageManagerHelper.getInstance().addListener(this);
        UpdateManager.getInstance().addListener(TabToolsItemView.this);
        DownloadEventDispatcher.getInstance().addTaskListener(TabToolsItemView.this);
        DownloadEventDispatcher.getInstance().addStatusListener(TabToolsItemView.this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PackageManagerHelper.getInstance().removeListener(this);
        UpdateManager.getInstance().removeListener(TabToolsItemView.this);
        DownloadEventDispatcher.getInstance().removeTaskListener(TabToolsItemView.this);
        DownloadEventDispatcher.getInstance().removeStatusListener(TabToolsItemView.this);
    }

    /**
     * 切换底部角标的选中样式
     */
    public void setCurrentTabSelect(boolean isSelect) {
        if (mBadgeView != null) {
            if (!isSelect) {
                mBadgeView.setBackground(unSelectedBadge);
                mBadgeView.setTextColor(Color.WHITE);
            } else {
                mBadgeView.setBackground(selectedBadge);
                mBadgeView.setTextColor(ThemeManager.getInstance(getContext()).getColor(R.attr.theme_main_color));
            }
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo downloadTaskInfo, int preState, int taskState) {
        if (downloadTaskInfo != null && downloadTaskInfo.isCompleted(preState)) {
            refreshBadgeForPackage(downloadTaskInfo.getPackageName());
        }
    }

    /**
     * Ignores empty names and packages that are not in the update map. For a known package it
     * counts the whole list again rather than adjusting the number by one.
     */
    public final void refreshBadgeForPackage(String packageName){
        if (TextUtils.isEmpty(packageName)) return;

        ConcurrentHashMap<String, AppUpdateBean> updateApps = UpdateManager.getInstance().getUpdateApps();
        if (updateApps == null || !updateApps.containsKey(packageName)){
            return;
        }

        LogUtils.logInfo(TAG, TAG + "-packageName:" + packageName);
        refreshBadge();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onStateChanged(boolean isRunning) {
        if (isRunning) {
            refreshBadge();
        }
    }

    @Override
    public void onTaskUpdated(DownloadTaskInfo downloadTaskInfo) {

    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo downloadTaskInfo, long size) {

    }

    @Override
    public void onProgress(DownloadTaskInfo info, int progress) {

    }

    @Override
    public void onSpeedChanged(DownloadTaskInfo downloadTaskInfo, int speed) {
        if (downloadTaskInfo != null){
            refreshBadgeForPackage(downloadTaskInfo.getPackageName());
        }
    }

    @Override
    public void onPackageFound(PackageInfo packageInfo) {
        refreshBadge();
    }

    @Override
    public void onPackageMissing(String packageName) {
        refreshBadge();
    }
}
