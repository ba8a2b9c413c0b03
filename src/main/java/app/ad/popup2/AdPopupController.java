/*
 * Decides which popup an activity shows on exit and keeps handles to it so it can be closed later.
 * showExitPopup first tries the download-complete dialog, which appears only when completed
 * download tasks exist, and otherwise falls back to a cached exit-placement ad shown in an
 * AdPopupDialog. Both dialogs are shown on the activity's support fragment manager and get the
 * dismiss listener held at show time, so setDismissListener must be called before showing for the
 * listener to reach them. dismissAll closes whichever dialogs are held.
 */
package app.ad.popup2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ad.popup.AdLoader;
import app.ad.popup.PopupAdKt;
import app.dialog.BaseDialogFragment;
import app.settings.AppConfig;
import app.ui.widget.DownloadCompleteDialog;
import app.util2.LogUtils;

import androidx.fragment.app.FragmentManager;

import com.prinerel.model.ad.DialogAdConfig;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;

import download.intent.DownloadLinkHandler;

import kotlin.jvm.internal.Intrinsics;
import com.gamefun.apk2v.R;

public final class AdPopupController {
    public final FragmentActivity activity;
    /**
     * Set by showExitDialog and cleared only by dismissExitDialog; each show replaces it with a
     * new instance.
     */
    public DownloadCompleteDialog exitDialog;
    /**
     * Unlike exitDialog, this keeps pointing at the last ad dialog after it is dismissed.
     */
    public AdPopupDialog adDialog;
    public BaseDialogFragment.DismissListener dismissListener;
    /**
     * Loaded lazily by hasCachedExitAd once its first check passes, then reused; showExitAdDialog
     * needs it non-null.
     */
    public DialogAdConfig adConfig;

    public AdPopupController(FragmentActivity fragmentActivity) {
        Intrinsics.checkNotNullParameter(fragmentActivity, "mActivity");
        this.activity = fragmentActivity;
    }

    /**
     * Each half checks its own reference, so this also works when neither dialog was ever shown.
     */
    public final void dismissAll() {
        dismissExitDialog();
        dismissAdDialog();
    }

    public final void setDismissListener(BaseDialogFragment.DismissListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.dismissListener = listener;
    }

    /**
     * Chooses dismiss() or dismissAllowingStateLoss() based on isResumed(). It then drops the click listener and the reference,
     * so later calls do nothing.
     */
    public final void dismissExitDialog() {
        DownloadCompleteDialog downloadCompleteDialog = this.exitDialog;
        if (downloadCompleteDialog != null) {
            if (downloadCompleteDialog.isResumed()) {
                downloadCompleteDialog.dismiss();
            } else {
                downloadCompleteDialog.dismissAllowingStateLoss();
            }
            downloadCompleteDialog.setItemClickListener(null);
            this.exitDialog = null;
        }
    }

    public final void dismissAdDialog() {
        // The reference is kept after dismiss(), so calling again reaches the same dialog.
        BaseDialogFragment adPopupDialog = this.adDialog;
        if (adPopupDialog != null) {
            adPopupDialog.dismiss();
        }
    }

    public final boolean showExitPopup() {
        // Short-circuit: the ad is tried only when the download-complete dialog was not shown, so
        // completed tasks always take priority over the exit ad.
        return showExitDialog() || showExitAdDialog();
    }

    public final boolean showExitDialog() {
        if (!DownloadCompleteDialog.hasCompletedTasks()) {
            return false;
        }
        // A fresh dialog each time; the listener is copied now, so a listener set later does not
        // reach this instance.
        this.exitDialog = new DownloadCompleteDialog();
        BaseDialogFragment baseDialogFragment = this.exitDialog;
        if (baseDialogFragment != null) {
            baseDialogFragment.setListener(this.dismissListener);
        }
        DownloadCompleteDialog downloadCompleteDialog = this.exitDialog;
        if (downloadCompleteDialog != null) {
            downloadCompleteDialog.setItemClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intrinsics.checkNotNullExpressionValue(view, "v");
                    // close_btn dismisses, finishes the host activity and calls
                    // onDelayShowChanged(false); continue_btn and empty_container only dismiss;
                    // install_btn dismisses and opens the download manager; other ids are ignored.
                    switch (view.getId()) {
                        case R.id.close_btn:
                            AdPopupController.this.dismissExitDialog();
                            AdPopupController.this.activity.finish();
                            DownloadLinkHandler.getInstance().onDelayShowChanged(false);
                            break;
                        case R.id.continue_btn:
                        case R.id.empty_container:
                            AdPopupController.this.dismissExitDialog();
                            break;
                        case R.id.install_btn:
                            AdPopupController.this.dismissExitDialog();
                            DownloadManagerActivity.start(AdPopupController.this.activity);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        androidx.fragment.app.DialogFragment dialogFragment = this.exitDialog;
        if (dialogFragment != null) {
            dialogFragment.show(this.activity.getSupportFragmentManager(), DownloadCompleteDialog.class.getSimpleName());
        }
        // Returns true once completed tasks exist, which stops showExitPopup from trying the ad.
        return true;
    }

    public final boolean showExitAdDialog() {
        if (!hasCachedExitAd()) {
            return false;
        }
        // Takes the ad out of the loader; if none is returned, nothing is shown but true is still
        // returned below.
        AppDetails takeAd = AdLoader.takeAd("9Apps_exit_popup_ads");
        if (takeAd != null) {
            FragmentActivity fragmentActivity = this.activity;
            DialogAdConfig dialogAdConfig = this.adConfig;
            if (dialogAdConfig != null) {
                // Passing null with mask 16 picks the default window style: 16 & 16 is non-zero,
                // so AdPopupDialog substitutes a new BottomDialogStyle.
                this.adDialog = new AdPopupDialog(fragmentActivity, takeAd, dialogAdConfig, "1013_0_0_0_0", null, 16, null);
                BaseDialogFragment baseDialogFragment = this.adDialog;
                if (baseDialogFragment != null) {
                    baseDialogFragment.setListener(this.dismissListener);
                    AdPopupDialog adPopupDialog = this.adDialog;
                    if (adPopupDialog != null) {
                        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
                        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "mActivity.supportFragmentManager");
                        adPopupDialog.show(supportFragmentManager, AdPopupDialog.class.getSimpleName());
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        // The result means the cache check passed, not that a dialog appeared.
        return true;
    }

    public final boolean hasCachedExitAd() {
        // The first check fails fast with a log line; only past it is the config fetched and the
        // placement asked whether to show it.
        if (!PopupAdKt.checkAndRecordShown$default("9Apps_exit_popup_ads", false, 2, null)) {
            LogUtils.logVerbose("no ad in cached");
            return false;
        }
        if (this.adConfig == null) {
            this.adConfig = AppConfig.getExitAd();
        }
        return PopupAdKt.shouldShowPopup("9Apps_exit_popup_ads", this.adConfig);
    }
}
