/*
 * Screen where the user enters the SMS code sent to a phone number, either to log in or to bind a
 * phone. The caller starts it for a result and passes the number and related values as extras;
 * onCreate binds views, wires listeners, then reads the extras and hands them to a
 * CodeLoginPresenter. The presenter drives the screen through the CodeLoginView callbacks, and
 * onLoginSuccess returns RESULT_OK before closing. Typing a fourth character submits the code
 * automatically.
 */
package com.belsanex.login.ui.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.login2.ColorRes;
import app.login2.DrawableRes;
import app.login2.LayoutRes;
import app.login2.StringRes;
import app.login2.ViewIds;
import app.crypto.util.TextWatcherAdapter;
import app.loginevent.LoginEventTracker;
import c.f.a.login.code.CodeLoginPresenter;
import c.f.a.login.code.CodeLoginPresenterImpl;
import c.f.a.login.code.CodeLoginView;

import com.belsanex.login.base.BaseSaveInfoActivity;
import com.belsanex.login.widget.VerifyCodeEt;

public class CodeActivity extends BaseSaveInfoActivity implements CodeLoginView, View.OnClickListener {
    public CodeLoginPresenter presenter;

    public ImageView backIcon;
    public TextView  titleText;
    public TextView tipsText;
    public VerifyCodeEt codeInput;
    public TextView errorTipText;
    public TextView loginButton;
    public TextView resendButton;
    /**
     * True when verifying a number to bind rather than to log in; filled from the bind_phone extra
     * and used to pick the tracking label in reportExit.
     */
    public boolean	 bindPhone = false;

    /**
     * Uses startActivityForResult, so the caller receives this screen's result; a null context is
     * silently ignored. The region goes under the key extra and the mobile country code under
     * recaptcha, the same keys readIntentExtras reads back.
     */
    public static void launch(Activity context, int requestCode, String nationCode, String phone, String region, String mobileCountryCode, boolean bindPhone, boolean showSkip, String token, String from) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(context, CodeActivity.class);
        i.putExtra("nation_code", nationCode);
        i.putExtra("phone", phone);
        i.putExtra("key", region);
        i.putExtra("recaptcha", mobileCountryCode);
        i.putExtra("show_skip", showSkip);
        i.putExtra("bind_phone", bindPhone);
        i.putExtra("token", token);
        i.putExtra("from", from);
        context.startActivityForResult(i, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != presenter) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Reported before super so the system back also counts as an exit; the toolbar back icon
        // reports on its own in onClick because it calls finish directly.
        reportExit();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.top_title_back) {
            reportExit();
            finish();
        } else if (v.getId() == ViewIds.code_login_btn) {
            submitCode();
        } else if (v.getId() == ViewIds.tvResend) {
            if (presenter != null) {
                presenter.resendCode();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.login_act_code);
        // Views are bound before the extras are read because readIntentExtras writes to the title
        // and tips text.
        bindViews();
        setListeners();
        readIntentExtras();
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(CodeLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCountdown(int second) {
        // The resend label becomes a grey countdown, e.g. 30 seconds left passes 30 into the
        // resend_code_in_s format string; showResendButton restores the normal text and colour.
        resendButton.setText(String.format(getString(StringRes.resend_code_in_s), second));
        resendButton.setTextColor(ContextCompat.getColor(this, ColorRes.color_9E9E9E));
    }

    @Override
    public void showResendButton() {
        resendButton.setText(StringRes.resend_code);
        resendButton.setTextColor(ContextCompat.getColor(this, ColorRes.resend_code_color));
    }

    @Override
    public void setAutoFilledCode(String code) {
        codeInput.setTextStr(code);
    }

    @Override
    public void showError(String errorMessage) {
        errorTipText.setText(errorMessage);
    }

    @Override
    public void hideLoading() {
        if (codeInput != null) {
            codeInput.hideLoading();
        }
    }

    @Override
    public void onLoginSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public final void reportExit() {
        // Same event either way, only the label differs: bind_phone in bind mode, login otherwise.
        if (bindPhone) {
            LoginEventTracker.reportOtpBackBtn("bind_phone");
        } else {
            LoginEventTracker.reportOtpBackBtn("login");
        }
    }

    public final void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String nationCode = intent.getStringExtra("nation_code");
        String phone = intent.getStringExtra("phone");
        String region = intent.getStringExtra("key");
        String mobileCountryCode = intent.getStringExtra("recaptcha");
        String token = intent.getStringExtra("token");
        String from = intent.getStringExtra("from");
        // Defaults to true when absent, so only an explicit false hides the skip option.
        boolean showSkip = intent.getBooleanExtra("show_skip", true);
        bindPhone = intent.getBooleanExtra("bind_phone", false);

        // Country code and number are joined with no separator before going into the prompt text.
        tipsText.setText(String.format(getString(StringRes.send_code_msg), nationCode + phone));

        // Matches the login screen: in bind mode without a skip option the title becomes the
        // verification title instead of the login title set in bindViews.
        if (!showSkip && bindPhone) {
            titleText.setText(StringRes.verify_account);
        }

        // The new instance is not kept here; the next line reads the presenter field, which in
        // this class only setPresenter assigns.
        if (null == presenter) {
            new CodeLoginPresenterImpl(this, this);
        }
        presenter.startCodeVerification(phone, nationCode, region, mobileCountryCode, bindPhone, token, from);
    }

    public final void setListeners() {
        backIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Length is checked on the untrimmed text; exactly four characters highlights the
                // button and submits at once, so the user need not tap it.
                final boolean isLegalCode = codeInput.getTextStr().length() == 4;
                if (isLegalCode) {
                    loginButton.setBackgroundResource(DrawableRes.bg_login_game_play_btn);
                    CodeActivity.this.submitCode();
                } else {
                    loginButton.setBackgroundResource(DrawableRes.bg_login_normal_amount_radio);
                    loginButton.setTextColor(CodeActivity.this.getResources().getColor(ColorRes.text_color_white));
                }
                CodeActivity.this.showError("");
            }
        });
    }

    public final void bindViews() {
        backIcon = findViewById(ViewIds.top_title_back);
        backIcon.setVisibility(View.VISIBLE);
        titleText = findViewById(ViewIds.top_title_text);
        titleText.setText(StringRes.login_title);
        tipsText = findViewById(ViewIds.tvTips);
        codeInput = findViewById(ViewIds.verifyCodeEt);
        errorTipText = findViewById(ViewIds.tvErrorTips);
        loginButton = findViewById(ViewIds.code_login_btn);
        resendButton = findViewById(ViewIds.tvResend);
    }

    public final void submitCode() {
        if (null != presenter) {
            // Trimmed before sending; the button click also lands here, so tapping can submit a
            // code of any length.
            final String code = codeInput.getTextStr().trim();
            presenter.verifyCode(code);
        }
    }
}
