/*
 * Login prompt built on ConfirmDialog, with a bold two-line title and its negative button labeled
 * for Facebook login. That button either sends FacebookLoginRequest with a stored token or opens
 * LoginActivity. Request results return to this dialog, which on success dismisses itself, may
 * open My albums, resets and starts cycled retrieval in AlbumStatusManager, notifies the
 * ProfileCallback and sends CompleteLoginRequest with the new session id. Static helpers create
 * and show dialogs, and showLoginDialogForCallback keeps at most one of its dialogs open through
 * currentDialog.
 */
package album.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.dialog2.ConfirmDialog;
import app.ui.dialog.LoadingDialog;
import app.net.BaseRequest;
import app.album.callback.ProfileCallback;
import app.album.local.AlbumStatusManager;
import app.stat2.StatisticsManager;
import app.ugc.album.request.FacebookLoginRequest;
import app.net.request.CompleteLoginRequest;
import app.util2.SpanBuilder;
import app.util2.SystemUtils;

import com.prinerel.user.LoginActivity;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.NineAppsApplication;

public class LoginDialog extends ConfirmDialog implements
        BaseRequest.Callback, ConfirmDialog.ButtonClickListener {

    public ProfileCallback loginListener;
    /**
     * -1 by default; 0 makes a successful login open My albums, and showLoginDialogForCallback
     * sets 1 in trust mode.
     */
    public int loginSource = -1;
    public LoadingDialog loadingDialog;
    public Context context;
    /**
     * Time of the last accepted button click, used to drop repeats within 500 ms.
     */
    public long lastClickTime;
    public String accountToken;

    /**
     * Tracks only dialogs opened by showLoginDialogForCallback and is cleared by their dismiss
     * listener.
     */
    public static LoginDialog currentDialog;

    public static void showLoginDialog(Context context) {
        new LoginDialog(context).show();
    }

    public static void showLoginDialogWithSource(Context context, int source) {
        LoginDialog loginDialog = new LoginDialog(context);
        loginDialog.loginSource = source;
        loginDialog.show();
    }

    public static void showLoginDialogForCallback(Context context, ProfileCallback callback,
                                                  boolean trustMode) {
        // A call while a tracked dialog exists does nothing, not even replacing its callback.
        if (currentDialog == null) {
            LoginDialog loginDialog = new LoginDialog(context);
            final SpanBuilder b = new SpanBuilder(context);
            b.setStyle(Typeface.BOLD);
            b.setColorRes(R.color.text_black_11);
            b.setSizeRes(R.dimen.width_f11);
            b.append(context.getString(R.string.log_in));
            b.setStyle(Typeface.NORMAL);
            b.setColorRes(R.color.text_grey_3);
            b.setSizeRes(R.dimen.width_f9);
            b.append("\n");
            b.append(context.getString(R.string.log_in_to_earn_cash_now));
            loginDialog.setTitle(b.build());
            loginDialog.setLoginListener(callback);
            if (trustMode) {
                loginDialog.loginSource = 1;
            }
            loginDialog.show();
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    currentDialog = null;
                }
            });
            // The dialog is tracked only if show actually displayed it, since show does nothing
            // when the activity is no longer alive.
            if (loginDialog.isShowing()) {
                currentDialog = loginDialog;
            }
        }
    }

    public LoginDialog(Context context) {
        super(context);
        this.context = context;

        final SpanBuilder b = new SpanBuilder(context);
        b.setStyle(Typeface.BOLD);
        b.setColorRes(R.color.text_black_11);
        b.setSizeRes(R.dimen.width_f11);
        b.append(context.getString(R.string.login_account));
        b.setStyle(Typeface.NORMAL);
        b.setColorRes(R.color.text_grey_3);
        b.setSizeRes(R.dimen.width_f9);
        b.append("\n");
        b.append(context.getString(R.string.login_desc));

        setIconResource(R.drawable.empty_face_dynamic);
        setTitle(b.build());

        setTypeface(Typeface.DEFAULT);
        setButtonsVisible(false, true);
        setNegativeText(context.getString(R.string.login_with_facebook));
        setListener(this);
    }

    public void setLoginListener(ProfileCallback listener) {
        this.loginListener = listener;
    }

    @Override
    public void onNegativeClick(View v) {
        long clickTime = System.currentTimeMillis();
        // Clicks within 500 ms of the last accepted one return before the statistic is recorded
        // and before lastClickTime moves.
        if ((clickTime - lastClickTime) < 500) return;
        //统计
        StatisticsManager.getInstance().record("10001", "113_14_5_0_2");
        lastClickTime = clickTime;
        if (!TextUtils.isEmpty(accountToken)) {
            loginWithToken();
        } else {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onPositiveClick(View v) {
    }

    /**
     * One loading dialog is reused across attempts and shown without a close button until a
     * response arrives.
     */
    public final void loginWithToken() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(context);
        loadingDialog.showWithCloseButton(false);
        FacebookLoginRequest.create(accountToken, this).send();
    }

    @Override
    public void onResponseFailure(Exception exception, Object requestTag) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Toast.makeText(NineAppsApplication.getAppContext(), R.string.login_failure, Toast.LENGTH_SHORT).show();

        if (loginListener != null) {
            loginListener.onProfileFailed();
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object requestTag, boolean fromCache) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Only a UserProfile counts as success; other non-null responses leave the dialog open
        // with no callback.
        if (response instanceof UserProfile) {
            dismiss();
            StatisticsManager.getInstance().record("10001",
                    "113_14_{A}_0_2".replace("{A}", "3"));
            //跳转到我的专辑页面
            if (loginSource == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", AlbumCommonActivity.TYPE_MY);
                AlbumCommonActivity.start(context, bundle);
            }

            AlbumStatusManager.getInstance().resetShowedTimes();
            AlbumStatusManager.getInstance().startCycledRetrieve();

            if (loginListener != null) {
                loginListener.onProfileLoaded((UserProfile) response);
            }
            // The new session id is sent on to CompleteLoginRequest after listeners have been
            // notified.
            CompleteLoginRequest.create(((UserProfile) response).getSessionId()).send();
        } else if (response == null) {
            Toast.makeText(NineAppsApplication.getAppContext(), R.string.login_failure, Toast.LENGTH_SHORT)
                    .show();
            if (loginListener != null) {
                loginListener.onProfileFailed();
            }
        }
    }

    @Override
    public void show() {
        // Displays only while the hosting activity is alive; callers check isShowing afterwards to
        // learn whether it appeared.
        if (SystemUtils.isActivityAlive(getContext())) super.show();
    }
}
