/*
 * Shows a popup menu for one update row with share, ignore this version, and details entries. show
 * checks that the activity is alive, builds the window, then calls showAt. showAt sizes the popup
 * by the number of visible entries and places it below or above the anchor. Stats are filled with
 * "4" for type 3 and "5" for type 2; other types log none through reportEvent. The MENU key
 * dismisses the popup.
 */
package app.update.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import share.param.ShareHelper;
import app.util2.AppInstallHelper;
import app.util2.SystemUtils;
import app.update.UpdateManager;
import app.update.data.IgnoredAppManager;
import app.storage.prefs.PackageUtils;
import app.stat2.StatisticsManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.ApkInfo;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;


public class UpdatePopupWindow implements View.OnClickListener {
    public Context context;
    public AppUpdateBean updateBean;
    public int type;

    public PopupWindow popupWindow;
    public View shareButton;
    public View silentView;
    public View detailButton;

    /**
     * Only builds and wires the window; nothing is displayed until showAt.
     */
    public UpdatePopupWindow(Context context, AppUpdateBean updateBean, int type) { 
        this.context = context;
        this.updateBean = updateBean;
        this.type = type;

        LayoutInflater inflater = LayoutInflater.from(context);

        View popupView = inflater.inflate(R.layout.dialog_update_popup_window, null);
        // focusable is true so the popup receives key events.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
		// A non-null background drawable lets outside touches dismiss the popup on older Android
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap) null));
		// The content view must be focusable to receive the key events handled below.
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setFocusable(true);
		popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the first down press, so a held or released MENU key does not
				// dismiss again.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
					dismiss();
                    return true;
				}
				  
				return false;
			}
		});

        shareButton = popupView.findViewById(R.id.layout_share);
        silentView = popupView.findViewById(R.id.layout_auto_upgrade);
        detailButton = popupView.findViewById(R.id.update_detail_button);

        shareButton.setOnClickListener(this);
        silentView.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a bean, clicks do nothing and the popup stays open.
        if(updateBean == null) {
            return;
        }

        String packageName = updateBean.getPackageName();

        switch(v.getId()) {
            case R.id.layout_share:
                dismiss();

                // Sharing reads the installed APK. An empty path or an unparseable APK stops after
                // dismissing, with nothing logged.
                String path = PackageUtils.getSourceDir(context, packageName);
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                ApkInfo apkInfo = AppInstallHelper.parseApkInfo(context, path);
                if (apkInfo == null) {
                    return;
                }

                String totalSize = apkInfo.getSize();
                AppDetails appDetails = new AppDetails();
                appDetails.setSize(totalSize);
                appDetails.setTitle(PackageUtils.getArchiveLabel(context,path));
                appDetails.setVersionName(apkInfo.versionName);
                appDetails.setPackageName(apkInfo.packageName);
                ShareHelper.shareFileWithDetails(path, context, "4", "1", "9appsShare_app_upgrade", "APP", appDetails);

                reportEvent(updateBean, "14_{type}_3_1_0");
                // The result is "012_0_0_4_1".
                String statCode = "012_0_0_{from}_{fromtype}".replace("{from}",  "4").replace("{fromtype}", "1");
                StatisticsManager.getInstance().logEvent("10001", statCode, appDetails.getPackageName());
                break;

            case R.id.layout_auto_upgrade:
                // Ignores only the bean's current version name for this package.
                IgnoredAppManager.getInstance().ignoreVersion(updateBean.getPackageName(), updateBean.getVersionName());
                dismiss();

                reportEvent(updateBean, "14_{type}_3_3_0");
                
                break;

            case R.id.update_detail_button:
                // Details use the bean held by UpdateManager for this package rather than
                // updateBean. If it is absent, nothing opens, and reportEvent receives null so
                // nothing is logged.
                AppUpdateBean appUpdateBean = UpdateManager.getInstance().getUpdateApps().get(packageName);
                if (appUpdateBean != null) {
                    String reportCode = null;

                    // reportCode stays null for any type other than 2 or 3.
                    if (type == 3) {
                        reportCode = "14_{type}_3_4_0".replace("{type}", "4");
                    }

                    if (type == 2) {
                        reportCode = "14_{type}_3_4_0".replace("{type}", "5");
                    }

                    AppDetailActivity.startWithMap(context, AppUpdateBean.getAppDetailsByUpdateBean(context, appUpdateBean), reportCode, null);
                }

                dismiss();

                reportEvent(appUpdateBean, "14_{type}_3_2_0");
                break;
        }
    }

    public static void dismissPopup(UpdatePopupWindow window) {
        window.dismiss();
    }

    /**
     * Returns null without creating anything when the context's activity is not alive.
     */
    public static UpdatePopupWindow show(Context context, AppUpdateBean updateBean, int type, View anchorView) {
        if (!SystemUtils.isActivityAlive(context)) {
            return null;
        }

        UpdatePopupWindow popupWindow = new UpdatePopupWindow(context, updateBean, type);

        popupWindow.showAt(anchorView);

        return popupWindow;
    }

    /**
     * Does nothing when the window is already hidden, so repeated calls are harmless.
     */
    public final void dismiss() {
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss(); 
        }
    }

    /**
     * A null bean logs nothing. Type 3 fills {type} with "4", type 2 with "5".
     */
    public final void reportEvent(AppUpdateBean bean, String code) {
        if(bean == null) {
            return;
        }

        if (type == 3) {
            String statCode = code.replace("{type}",  "4");
            StatisticsManager.getInstance().logEventWithExtras("10001", statCode, null, null);
        }

        if (type == 2) {
            String statCode = code.replace("{type}",  "5");
            StatisticsManager.getInstance().logEventWithExtras("10001", statCode, null, null);
        }
    }

    public final void showAt(View anchorView) {
        int height;
        // The ignore entry is shown only for a non-silent bean, making the popup three item
        // heights tall instead of two.
        if(updateBean != null && !updateBean.isSilentPreDownload()) {
            silentView.setVisibility(View.VISIBLE);
            height = (int)(context.getResources().getDimension(R.dimen.update_popup_item_height) * 3); 
        } else {
            silentView.setVisibility(View.GONE);
            height = (int)(context.getResources().getDimension(R.dimen.update_popup_item_height) * 2); 
        }

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) (context)).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenHeight = outMetrics.heightPixels;

        // open upwards when the popup would run past the bottom of the screen
        if(anchorLoc[1] + height > screenHeight) {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                    anchorLoc[0], anchorLoc[1] - height);
        } else {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }

        // The shown stat is logged only after the popup is placed.
        reportEvent(updateBean, "14_{type}_3_0_0");
    }
}
