/*
 * Drives a menu list built from fixed resource entries plus URL-based entries inserted by
 * addMenuItem, and binds each kind differently depending on whether titleResId is set. A click on
 * an item container goes through MenuViewHolder.onClick to the listener made in
 * onCreateViewHolder, which dispatches on titleResId to open screens, share, clear the image cache
 * or check for updates. The clear-cache path shows the shared loading dialog and runs
 * ClearCacheTask, which hides that dialog when it finishes. The update path and binding share one
 * preference flag that controls the red dot on the update entry.
 */
package app.home.list;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.prefs.SystemInfo;
import app.stat2.StatisticsManager;
import app.share.ShareManager;
import share.param.ShareHelper;
import app.dialog2.ConfirmDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.widget.UpdateDialogFragment;
import app.util2.ConfigSwitches;
import app.util2.NetworkUtils;
import app.util2.PrefsStore;
import app.util2.SystemUtils;
import com.ixnobex.feature.update.UpdateSdk;
import app.update.api.Installer;
import app.update.api.UpdateHandler;
import com.ixnobex.feature.update.DefaultUpdateChecker;
import com.ixnobex.feature.update.model.DownloadTask;
import com.ixnobex.feature.update.model.InstallRequest;
import com.bumptech.glide.Glide;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AboutActivity;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.activity.SettingActivity;
import com.mobile.indiapp.activity.WidgetActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.FeedbackManager;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {
  public FragmentActivity activity;
  /**
   * Each version name gets its own flag because of this suffix, and a flag that was never written
   * reads as true in onBindViewHolder.
   */
  public String redPointKey;
  public List<MenuItem> menuItems;
  /**
   * Shared by all holders: each MenuViewHolder constructor overwrites it, and every holder's
   * onClick calls the listener set last; all listeners made in onCreateViewHolder behave the same.
   */
  public OnMenuClickListener menuClickListener = null;

  public MenuAdapter(FragmentActivity activity) {
    this.activity = activity;
    this.redPointKey = "key_show_update_red_point" + SystemInfo.getVersionName(NineAppsApplication.getInstance());
    menuItems = new ArrayList<>();
    menuItems.add(new MenuItem(R.drawable.ic_menu_des, R.string.menu_settings_text));
    menuItems.add(new MenuItem(R.drawable.ic_menu_facebook, R.string.menu_like_us_text));
    menuItems.add(new MenuItem(R.drawable.ic_menu_invite, R.string.menu_invite_text));
    menuItems.add(new MenuItem(R.drawable.ic_menu_clear, R.string.menu_clear_text));
    menuItems.add(new MenuItem(R.drawable.ic_menu_about, R.string.menu_about_text));
    menuItems.add(new MenuItem(R.drawable.ic_menu_update, R.string.menu_check_update_text));
    if (!ConfigSwitches.isFeedbackShut()) {
      // Feedback is inserted at index 5, just before the update entry, giving settings, like us,
      // invite, clear, about, feedback, check update; when feedback is switched off, six entries
      // remain.
      menuItems.add(5,new MenuItem(R.drawable.ic_menu_feedback, R.string.menu_feedback_text));
    }
  }

  /**
   * Entries added here keep titleResId -1, so they bind from URLs and open targetUrl on click;
   * index must be between 0 and the list size, or ArrayList.add throws.
   */
  public void addMenuItem(String iconUrl, String label, String selectedIconUrl, String targetUrl,
      int index) {
    menuItems.add(index, new MenuItem(iconUrl, label, selectedIconUrl, targetUrl));
    notifyDataSetChanged();
  }

  public final void showClearCacheDialog() {

    final ConfirmDialog confirmDialog = ConfirmDialog.create(activity);

    confirmDialog.setTitle(activity.getString(R.string.clear_cache_message));

    // OK is on the negative button and cancel on the positive one, so clearing runs from
    // onNegativeClick.
    confirmDialog.setPositiveText(activity.getString(R.string.dialog_cancle));
    confirmDialog.setNegativeText(activity.getString(R.string.dialog_ok));

    confirmDialog.showWithListener(new ConfirmDialog.ButtonClickListener() {
      @Override
      public void onPositiveClick(View v) {
        confirmDialog.dismiss();
      }

      @Override
      public void onNegativeClick(View v) {
        confirmDialog.dismiss();

        // The loading dialog is shown without a close button before the task starts, and
        // ClearCacheTask dismisses it in onPostExecute.
        showDialog(false);

        new ClearCacheTask().execute();
      }
    });

  }

  /**
   * Creates the dialog only when the field is null and skips showing it when it is already
   * visible, so repeated calls do not stack dialogs.
   */
  public final void showDialog(boolean showCloseButton) {
    if (dialog == null) {
      dialog = new LoadingDialog(activity);
    }
    if (!dialog.isShowing()) {
      dialog.showWithCloseButton(showCloseButton);
    }
  }

  /**
   * Created lazily by showDialog and set back to null by dismissDialog, so the next showDialog
   * builds a fresh one.
   */
  public LoadingDialog dialog;

  public final void checkForUpdate(final RecyclerView.ViewHolder holder) {

    try {
      // The red dot is hidden first; if the holder is not a MenuViewHolder, the cast throws, the
      // exception is caught, and only this step is skipped.
      MenuViewHolder viewHolder = (MenuViewHolder) holder;
      viewHolder.redDotView.setVisibility(View.GONE);
    }catch (Exception e) {

    }
    StatisticsManager.getInstance().report("10001", "178_3_5_0_0", null, null);
    // When offline, only a long toast is shown; the preference flag keeps its value, so the dot
    // can come back on the next bind.
    if (!NetworkUtils.isNetworkAvailable(activity)) {
      Toast.makeText(activity,
          activity.getResources().getString(R.string.network_error_desc_sub),
          Toast.LENGTH_LONG).show();
      return;
    }
    // With updates disabled, the up-to-date dialog is shown instead of running a check.
    if (!UpdateSdk.isUpdateEnabled(activity)) {
      showUpToDateDialog();
      return;
    }
    // Clears this version's red dot flag, so later binds keep the dot hidden.
    PrefsStore.putBooleanInAppPrefs(activity, redPointKey, false);
    final UpdateDialogFragment updateDialog = new UpdateDialogFragment();
    UpdateSdk.Builder request = UpdateSdk.newBuilder();
    request.setHandler(new UpdateHandler() {
      @Override
      public void handleUpdate(UpdateHandler.Precondition apkInstaller) {
        // The handler stores the precondition on the dialog, and startDownload later fills the
        // dialog's AppDetails and shows it.
        updateDialog.apkInstaller = apkInstaller;
      }

      @Override
      public void startDownload(Object source, DownloadTask downloadTask) {
        // The download URL comes from a new DefaultUpdateChecker rather than from the task and is
        // used as both the apk URL and the download address; version, changelog and title come
        // from the task.
        String downloadUrl = new DefaultUpdateChecker().getDownloadUrl();
        AppDetails details = new AppDetails();
        details.setPackageName(activity.getPackageName());
        details.setTitle(activity.getResources().getString(R.string.app_name));
        details.setVersionName(downloadTask.getVersionName());
        details.setChangelog(downloadTask.getChangelog());
        details.setUpdateTitle(downloadTask.getUpdateTitle());
        details.setApkDownloadUrl(downloadUrl);
        details.setDownloadAddress(downloadUrl);
        details.setAppUpdate(true);
        updateDialog.setAppDetails(details);
        updateDialog.show(activity.getSupportFragmentManager(), "menuUpgrade");
      }
    });
    request.setInstaller(new Installer() {
      @Override
      public void install(Context context, InstallRequest request) {
        // Installing is handed to the dialog's startUpdate; the context and request arguments are
        // not used.
        updateDialog.startUpdate();
      }

      @Override public void addListener(Installer.InstallListener listener) {

      }
    });
    request.build().start();
    UpdateSdk.checkUpdate(activity);
  }
  public final void showUpToDateDialog() {
    // Returns without showing a dialog when the activity is no longer alive.
    if (!SystemUtils.isActivityAlive(activity)) {
      return;
    }
    final ConfirmDialog dialog = ConfirmDialog.create(activity);
    dialog.setTitle(activity.getString(R.string.check_update_lastest_msg));
    dialog.setNegativeText(activity.getString(R.string.dialog_ok));
    dialog.setIconResource(R.drawable.ic_tips_ok);
    dialog.setButtonsVisible(false, true);
    // The negative button carries OK and dismisses the dialog; the positive handler does nothing.
    dialog.showWithListener(new ConfirmDialog.ButtonClickListener() {
      @Override public void onPositiveClick(View v) {

      }

      @Override public void onNegativeClick(View v) {
        dialog.dismiss();
      }
    });
  }

  @Override public int getItemCount() {
    return menuItems.size();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.item_menu, null, false);
    // A new listener is made for each holder, and the position it receives comes from
    // getLayoutPosition and indexes menuItems directly.
    MenuViewHolder holder = new MenuViewHolder(view, new OnMenuClickListener() {
      @Override public void onItemClick(View v, int position, RecyclerView.ViewHolder holder) {
        final MenuItem menuItem = menuItems.get(position);
        if (menuItem != null) {
          Intent intent = new Intent();
          // Dispatch is on titleResId, so URL entries, which keep -1, always reach the default
          // branch.
          switch (menuItem.titleResId) {
            case R.string.menu_widget_text: {
              WidgetActivity.start(activity);
              break;
            }
            case R.string.menu_settings_text: {
              SettingActivity.start(activity);
              break;
            }
            case R.string.menu_like_us_text: {
              ShareHelper.openFacebookPage(activity);
              break;
            }
            case R.string.menu_invite_text: {
              ShareManager.getInstance()
                  .startShareActivity(activity, "9appsShare_default", "DEFAULT", "1", "1");
              // Both placeholders are filled with 1, so the reported code is 012_0_0_1_1.
              String track = "012_0_0_{from}_{fromtype}";
              track = track.replace("{from}", "1").replace("{fromtype}", "1");
              StatisticsManager.getInstance().report("10001", track);
              break;
            }
            case R.string.menu_clear_text: {
              showClearCacheDialog();
              // Clearing is reported when its dialog opens, before the user confirms.
              StatisticsManager.getInstance().report("10001", "178_3_6_0_0");
              break;
            }
            case R.string.menu_check_update_text: {
              checkForUpdate(holder);
              break;
            }
            case R.string.menu_about_text: {
              intent.setClass(activity, AboutActivity.class);
              activity.startActivity(intent);
              String track = "178_3_4_0_{type}";
              // Replacing {type} with 0 gives the code 178_3_4_0_0.
              track = track.replace("{type}", "0");
              StatisticsManager.getInstance().report("10001", track);
              break;
            }
            case R.string.menu_feedback_text: {
              String feedbackUrl = FeedbackManager.getFeedbackUrl();
              CommonWebViewActivity.startUrl(activity, feedbackUrl,
                  activity.getString(R.string.menu_feedback_text));
              StatisticsManager.getInstance().report("10001", "178_3_7_0_0");
              break;
            }
            default: {
              // URL entries open their target in the web view with an empty title; an empty
              // targetUrl does nothing.
              if (!TextUtils.isEmpty(menuItem.targetUrl)) {
                CommonWebViewActivity.startUrl(activity, menuItem.targetUrl, "");
              }
              break;
            }
          }
        }
      }
    });
    return holder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof MenuViewHolder) {
      MenuViewHolder holder = (MenuViewHolder) viewHolder;
      MenuItem menuItem = menuItems.get(position);
      // Resource entries have titleResId set, and the container tag stores that id as an Integer.
      if (menuItem.titleResId != -1) {
        holder.itemContainer.setTag(Integer.valueOf(menuItem.titleResId));
        holder.iconView.setImageResource(menuItem.iconResId);
        holder.titleView.setText(menuItem.titleResId);
        // Only the update entry shows the new tag; its red dot needs updates enabled and this
        // version's flag still true, which holds until checkForUpdate writes false.
        if (menuItem.titleResId == R.string.menu_check_update_text) {
          holder.newTagView.setVisibility(View.VISIBLE);
          if (UpdateSdk.isUpdateEnabled(activity) && PrefsStore.getBoolean(activity, redPointKey, true)) {
            holder.redDotView.setVisibility(View.VISIBLE);
          } else {
            holder.redDotView.setVisibility(View.GONE);
          }
        } else {
          holder.newTagView.setVisibility(View.GONE);
        }
        holder.arrowView.setVisibility(View.GONE);
      } else if (!TextUtils.isEmpty(menuItem.label)) {
        // items added online show their images from urls
        Glide.with(activity).asDrawable().load(menuItem.imageUrl).into(holder.iconView);
        // The selected image URL is loaded into the arrow view, which URL entries show and
        // resource entries hide.
        Glide.with(activity).asDrawable().load(menuItem.selectedImageUrl).into(holder.arrowView);
        holder.titleView.setText(menuItem.label);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.newTagView.setVisibility(View.GONE);
      }
    }
  }

  public interface OnMenuClickListener {
    void onItemClick(View itemView, int position, RecyclerView.ViewHolder holder);
  }

  public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView iconView;
    public TextView titleView;
    public View newTagView;
    public View redDotView;
    public ImageView arrowView;
    public RelativeLayout itemContainer;

    public MenuViewHolder(View itemView, OnMenuClickListener itemListener) {
      super(itemView);
      // The listener is written into the adapter's shared field, not into the holder.
      menuClickListener = itemListener;
      iconView = itemView.findViewById(R.id.iv_icon);
      titleView = itemView.findViewById(R.id.tv_item_title);
      newTagView = itemView.findViewById(R.id.tv_new_tag);
      itemContainer = itemView.findViewById(R.id.item_container);
      arrowView = itemView.findViewById(R.id.image_arrow);
      redDotView = itemView.findViewById(R.id.red_point);
      // Clicks are taken on the item container, not on the whole row view.
      itemContainer.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      menuClickListener.onItemClick(v, getLayoutPosition(), this);
    }
  }

  public class MenuItem {
    public int titleResId = -1;
    public int iconResId = -1;
    public String imageUrl;
    public String label;
    public String selectedImageUrl;
    public String targetUrl;

    public MenuItem(int iconResId, int titleResId) {
      super();
      this.iconResId = iconResId;
      this.titleResId = titleResId;
    }

    public MenuItem(String imageUrl, String label, String selectedImageUrl, String targetUrl) {
      super();
      this.imageUrl = imageUrl;
      this.label = label;
      this.selectedImageUrl = selectedImageUrl;
      this.targetUrl = targetUrl;
    }
  }

  public class ClearCacheTask extends AsyncTask<Void, String, Boolean> {
    @Override public Boolean doInBackground(Void... params) {

      // Glide requires its disk cache to be cleared off the main thread, so this runs in
      // doInBackground; it then waits 300 ms before returning.
      Glide.get(NineAppsApplication.getInstance()).clearDiskCache();

      SystemClock.sleep(300);

      // Always returns true, so the success toast always shows once the task finishes.
      return true;
    }

    @Override public void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      // Hides the loading dialog opened by showClearCacheDialog before showing the toast.
      dismissDialog();
      if (result) {
        Toast.makeText(activity,
            activity.getResources().getString(R.string.clear_cache_success),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  public void dismissDialog() {
    // The dialog is dismissed and dropped only while it is showing; a dialog that is not showing
    // stays in the field for reuse.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      dialog = null;
    }
  }
}
