/*
 * Builds a header card for the update list with a back button, a download-manager button, an
 * ignored-apps button and a title. onViewCreated calls bindViews, which finds the views, registers
 * this view as click listener and applies a dark icon tint through applyTheme. onViewCreated then
 * re-tints the back button with a lighter colour pair, so that button ends with the later colours.
 * onClick goes back, opens the download manager or ignored-apps activity, and logs a stat for the
 * last two.
 */
package app.update.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.DrawableFactory;
import app.ui.widget.BaseCardView;
import app.stat2.StatisticsManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.biz.appupdate.activity.AppUpdateIgnoredAppsActivity;
import com.mobile.indiapp.widget.DownloadTextView;

/**
* The header view for inner update list.
*/

public class UpdateHeaderView2 extends BaseCardView implements View.OnClickListener {
  public ImageView backButton;
  public TextView titleView;
  public ImageView downloadButton;
  public ImageView ignoredAppsButton; 

  public UpdateHeaderView2(Context context) {
    super(context);
  }

  @Override
  public int getLayoutId() {
    return R.layout.view_update_header_view2; 
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    bindViews(view);

    // tint back button
    Drawable backDrawable = DrawableFactory.loadWrappedDrawable(context, R.drawable.ic_back, new int[]{1, 2}, new int[]{0xFF828282, 0xFFCCCCCC});
    backButton.setImageDrawable(backDrawable);
  }

  /**
   * Besides the superclass handling, the resource id is shown as title text once the title view
   * exists.
   */
  @Override
  public void getStringRes(int res) {
    super.getStringRes(res);

    // titleView is null until bindViews has run.
    if(titleView != null) {
      titleView.setText(res);
    }
  }

  public void setTitleColor(int color) {
    if(titleView != null) {
      titleView.setTextColor(color);
    }
  }

  public final void applyTheme() {
    // If any of the three buttons is missing, nothing is tinted, including the title colour.
    if(backButton == null || downloadButton == null || ignoredAppsButton == null) {
      return;
    }

    // The same mask array and colour pair are used for all three icons, so they share one state
    // appearance.
    int[] statesMasks = {1, 2};
    Drawable backDrawable = DrawableFactory.loadWrappedDrawable(context, 
      R.drawable.ic_back, statesMasks,
      new int[]{0xFF060606, 0xFF9D9D9D});

    Drawable downloadDrawable = DrawableFactory.loadWrappedDrawable(context, 
      R.drawable.ic_download, statesMasks,
      new int[]{0xFF060606, 0xFF9D9D9D}); 

    Drawable ignoredDrawable = DrawableFactory.loadWrappedDrawable(context, 
      R.drawable.ic_ignored, statesMasks,
      new int[]{0xFF060606, 0xFF9D9D9D});

    backButton.setImageDrawable(backDrawable);
    downloadButton.setImageDrawable(downloadDrawable);
    ignoredAppsButton.setImageDrawable(ignoredDrawable);

    setTitleColor(Color.parseColor("#ff060606"));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_btn:
        // The back button only acts when the context is an Activity.
        if (context != null && context instanceof Activity) {
          ((Activity) context).onBackPressed();
        }
        break;

      case R.id.app_download_manager_btn:
        DownloadManagerActivity.start(context);
        StatisticsManager.getInstance().logEvent("10001", "14_9_1_0_0");

        break;

      case R.id.app_update_ignored_btn:
        AppUpdateIgnoredAppsActivity.start(context);
        StatisticsManager.getInstance().logEvent("10001", "14_9_0_0_0");

        break;
    }
  }

  public final void bindViews(View view) {
    backButton = view.findViewById(R.id.back_btn);
    titleView = view.findViewById(R.id.title);
    downloadButton = view.findViewById(R.id.app_download_manager_btn);

    DownloadTextView downloadText = view.findViewById(R.id.download_text);
    FrameLayout downloadPanel = view.findViewById(R.id.download_panel);
    ignoredAppsButton = view.findViewById(R.id.app_update_ignored_btn);

    view.findViewById(R.id.filter_btn);
    RelativeLayout filterPanel = view.findViewById(R.id.rl_filter_container);
    TextView filterText = view.findViewById(R.id.filter_text);

    backButton.setOnClickListener(this);
    downloadButton.setOnClickListener(this);
    ignoredAppsButton.setOnClickListener(this);

    // Runs only after all three buttons are assigned; applyTheme's null check depends on that.
    applyTheme();
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);

    if(titleView != null) {
      titleView.setText(title);
    }
  }
}
