/*
 * Phone-number login screen that also offers Facebook and Google sign-in and doubles as the
 * bind-phone screen when launched in bind mode. onCreate shrinks the layout on short screens,
 * wires listeners, reads the launch extras into the mode fields, creates the LoginPresenter and
 * helpers, and asks a countdown timer for saved SMS details. The presenter answers through
 * LoginView callbacks: it supplies regions, fills the phone, reports errors and calls
 * openCodePage, which starts CodeActivity with request code 444 and closes this screen. A region
 * picked in the popup flows through areaSelectListener into the presenter.
 */
package com.belsanex.login.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.prefs.ScreenUtils;
import app.login2.ColorRes;
import app.login2.DrawableRes;
import app.login2.LayoutRes;
import app.login2.StringRes;
import app.login2.ViewIds;
import app.login.adapter.PhoneAreaAdapter;
import app.crypto.util.TextWatcherAdapter;
import app.crypto.util.ViewUtils;
import app.loginevent.LoginEventTracker;
import account.api.ConfigResponse;
import c.f.a.login.phone.LoginPresenter;
import c.f.a.login.phone.LoginPresenterImpl;
import c.f.a.login.phone.LoginView;
import app.thirdlogin.FacebookLoginHelper;
import app.thirdlogin.GoogleLoginHelper;
import app.thirdlogin.ThirdLoginManager;
import app.report.CountdownTimer;
import login.session.UserMgr;

import com.belsanex.login.base.BaseSaveInfoActivity;
import com.belsanex.login.ui.code.CodeActivity;
import com.belsanex.login.widget.WrapContentLinearLayoutManager;

import java.util.List;

public class LoginActivity extends BaseSaveInfoActivity implements LoginView, View.OnClickListener {
    /**
     * Read from the debug extra and passed on unchanged when onPhoneUnbound relaunches this
     * screen.
     */
    public boolean debug;

    public LoginPresenter presenter;
    /**
     * bindPhone and showSkip keep these defaults when the Intent lacks the extras; they decide the
     * title, tip text, skip link and back icon state and are forwarded to CodeActivity.
     */
    public boolean bindPhone = false;
    public boolean showSkip = true;
    public ImageView backIcon;
    public TextView titleText, areaCodeText, areaImageText, phoneErrorText;
    public TextView getCodeButton, policyText, rightText, phoneTipText;
    public EditText phoneEdit;

    public RelativeLayout facebookButton, googleButton, menuLayout;
    public ImageView   phoneClearIcon;
    /**
     * Region list supplied by the presenter through showRegions; the popup and the default-region
     * fallback both read it and do nothing while it is null or empty.
     */
    public List<ConfigResponse.ConfigItem> areaCodes;
    /**
     * Built on the first showPopup call and reused afterwards.
     */
    public PopupWindow areaPopup;
    public PhoneAreaAdapter.OnAreaSelectListener areaSelectListener = new PhoneAreaAdapter.OnAreaSelectListener() {
        @Override
        public void onAreaSelected(ConfigResponse.ConfigItem item) {
            if (null != presenter) {
                presenter.selectRegion(item);
            }
            if (null != item) {
                areaCodeText.setText(String.format("%s %s", item.getName(), item.getMobileCountryCode()));
                if (null != areaPopup) {
                    areaPopup.dismiss();
                }
            }
        }
    };
    public FacebookLoginHelper facebookLogin;
    public GoogleLoginHelper googleLogin;
    public String from;
    public String token;
    /**
     * Stored in onCreate before bindViews because adjustLayout, called from bindViews, compares it
     * with 480.
     */
    public int    screenHeight;

    /**
     * Plain startActivity, so no result comes back to the caller; a null context is ignored.
     */
    public static void launch(Context context, boolean isDebug, boolean bindPhone, boolean showSkip, String from, String token) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("debug", isDebug);
        i.putExtra("bind_phone", bindPhone);
        i.putExtra("show_skip", showSkip);
        i.putExtra("from", from);
        i.putExtra("token", token);
        context.startActivity(i);
     }

    public final void updateSkipView() {
        // With skip shown, bind mode hides the back icon but keeps its space (INVISIBLE), leaving
        // skip as the way out; without skip the right text leaves the layout and bind mode shows
        // the verification title.
        if (showSkip) {
            rightText.setVisibility(View.VISIBLE);
            if (bindPhone) {
                backIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            rightText.setVisibility(View.GONE);
            if (bindPhone) {
                titleText.setText(StringRes.verify_account);
            }
        }
    }

    public final void updatePhoneTip() {
        if (bindPhone) {
            // Bind mode hides the bottom menu and swaps the phone label for the bind wording.
            menuLayout.setVisibility(View.GONE);
            phoneTipText.setText(StringRes.phone_number_for_bind);
        } else {
            phoneTipText.setText(StringRes.phone_number);
        }
    }

    public final void showPopup() {
        if (null == areaCodes || areaCodes.isEmpty()) {
            return;
        }
        // Five dp of vertical offset below the area label, used both for the first show and for
        // later re-shows.
        int offset = ScreenUtils.dp2px(LoginActivity.this, 5);
        if (null == areaPopup) {
            // The adapter is built from areaCodes as they stand on this first call; later calls
            // only re-show the existing popup.
            final View contentView = LayoutInflater.from(LoginActivity.this).inflate(LayoutRes.login_view_phone_area, null);
            final RecyclerView recyclerView = contentView.findViewById(ViewIds.phone_area_list);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(LoginActivity.this));
            PhoneAreaAdapter adapter = new PhoneAreaAdapter(LoginActivity.this, areaCodes);
            adapter.setListener(areaSelectListener);
            recyclerView.setAdapter(adapter);
            areaPopup = ViewUtils.showPopup(areaCodeText, contentView, ScreenUtils.dp2px(LoginActivity.this, 249), ScreenUtils.dp2px(LoginActivity.this, 350), offset);
        } else {
            areaPopup.showAsDropDown(areaCodeText, 0, offset);
        }
    }

    @Override
    public void onPhoneUnbound() {
        // Relaunches this screen in bind mode with skip shown and source login_btn, using the
        // current user's token, then closes this instance.
        final String token = UserMgr.getInstance().getGameCenterUser().getToken();
        launch(LoginActivity.this, debug, true, true, "login_btn", token);
        finish();
    }

    @Override
    public void onCountryEmpty() {
        googleButton.setVisibility(View.GONE);
    }

    @Override
    public void onDefaultRegionMissing() {
        // Falls back to the first region in the list, going through the same listener so the
        // presenter and label update exactly as for a manual pick.
        if (null != areaCodes && !areaCodes.isEmpty() && null != areaSelectListener) {
            ConfigResponse.ConfigItem item = areaCodes.get(0);
            areaSelectListener.onAreaSelected(item);
        }
    }

    @Override
    public void onNicknameEmpty() {
        facebookButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to each helper that exists, whatever the request code.
        if (null != facebookLogin) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (null != googleLogin) {
            googleLogin.onActivityResult(requestCode, resultCode, data);
        }
        // 444 is the request code openCodePage uses; an OK result there means CodeActivity
        // finished with a successful verification.
        if (requestCode == 444 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.top_title_back) {
            closePage();
        } else if (v.getId() == ViewIds.login_phone_area_tv) {
            showPopup();
        } else if (v.getId() == ViewIds.login_get_code_btn) {
            if (null != presenter) {
                final String phone = phoneEdit.getText().toString().trim();
                presenter.requestCode(phone);
            }
        } else if (v.getId() == ViewIds.login_btn_with_facebook_btn) {
            // The Facebook helper is created on first tap; the Google helper normally already
            // exists from initLoginHelpers.
            if (null == facebookLogin) {
                facebookLogin = new FacebookLoginHelper(this);
            }
            this.facebookLogin.loginWithFacebook();
            LoginEventTracker.reportLoginFacebookBtn(from);
        } else if (v.getId() == ViewIds.login_btn_with_google_btn) {
            if (null == googleLogin) {
                googleLogin = new GoogleLoginHelper(this);
            }
            googleLogin.signIn();
            LoginEventTracker.reportLoginGoogleBtn(from);
        } else if (v.getId() == ViewIds.login_btm_policy) {
            ThirdLoginManager.getInstance().refreshAccount();
        } else if (v.getId() == ViewIds.top_title_right_text) {
            // Skip is tracked with the source before the page closes.
            LoginEventTracker.reportBindPhoneSkip(from);
            closePage();
        } else if (v.getId() == ViewIds.login_phone_clear) {
            clearPhone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.login_act_login);
        screenHeight = ScreenUtils.getScreenHeight(this);

        bindViews();
        setListeners();
        readIntentExtras();
        // When the timer reports success with saved SMS details, the code page opens directly with
        // them, which also finishes this screen.
        CountdownTimer.getInstance().checkSmsInfo((success, nationCode, phone, region, mobileCountryCode, token)->{
            if (success) {
                openCodePage(nationCode, phone, region, mobileCountryCode, token);
            }
            return null;
        });
    }

    @Override
    public void onDestroy() {
        if (null != googleLogin) {
            googleLogin.release();
        }
        if (null != facebookLogin) {
            facebookLogin.release();
        }
        if (null != presenter) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public final void clearPhone() {
        // The phone watcher also fires on this change and, for empty text, hides the icon as well.
        phoneEdit.setText("");
        phoneClearIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void fillPhone(String phone) {
        phoneEdit.setText(phone);
    }

    @Override
    public void showRegions(List<ConfigResponse.ConfigItem> items) {
        areaCodes = items;
    }


    public final void closePage() {
        this.finish();
    }

    @Override
    public void openCodePage(String nationCode, String phone, String key, String recaptcha, String token) {
        // Passes 444 so onActivityResult can recognise the code page's result, along with the mode
        // flags and source; this screen then finishes.
        CodeActivity.launch(this, 444, nationCode, phone, key, recaptcha, bindPhone, showSkip, token, from);
        finish();
    }

    @Override
    public void showError(String errorMsg) {
        phoneErrorText.setText(errorMsg);
    }

    public final void adjustLayout() {
        // Only heights of 480 or less are adjusted. For example a height of 400 gives changeRate
        // 400 / 480 ≈ 0.83, so the 180 dp get-code width, 270 px at density 1.5, shrinks to 225
        // px.
        if (screenHeight > 480) {
            return;
        }
        float changeRate = (screenHeight / 480.0f);

        float dpInitW = (float) ViewUtils.dpToPx(180, this);
        int getFloatW = (int) (changeRate * (dpInitW));
        FrameLayout getMagBtn = findViewById(ViewIds.login_get_code_fl);
        ViewGroup.LayoutParams getCodeParams = getMagBtn.getLayoutParams();
        // Without layout params there is nothing to resize, so the whole adjustment, including the
        // buttons below, is skipped.
        if (null == getCodeParams) {
            return;
        }
        getCodeParams.width = getFloatW;
        getMagBtn.setLayoutParams(getCodeParams);

        TextView bottomTip = findViewById(ViewIds.login_btm_tip);
        ViewGroup.MarginLayoutParams btTipParams = (ViewGroup.MarginLayoutParams) bottomTip.getLayoutParams();
        // Margins set here are raw pixels, not dp.
        btTipParams.bottomMargin = 5;
        bottomTip.setLayoutParams(btTipParams);

        int dpInit = ViewUtils.dpToPx(150, this);
        int dpInitInHeight = ViewUtils.dpToPx(40, this);

        ViewGroup.MarginLayoutParams facebookParams = (ViewGroup.MarginLayoutParams) facebookButton.getLayoutParams();
        int widthFloat = (int) (dpInit * changeRate);
        // Height uses the fixed 150 / 180 width ratio rather than changeRate: at density 1.5 that
        // is 60 × (225 / 270) = 50 px, while width is 225 × changeRate. Both social buttons get
        // the same size.
        int heightFloat = (int) (dpInitInHeight * (dpInit / dpInitW));

        facebookParams.width = widthFloat;
        facebookParams.height = heightFloat;
        facebookParams.bottomMargin = 10;
        facebookButton.setLayoutParams(facebookParams);

        ViewGroup.MarginLayoutParams googleParams = (ViewGroup.MarginLayoutParams) googleButton.getLayoutParams();
        googleParams.width = widthFloat;
        googleParams.height = heightFloat;
        googleParams.bottomMargin = 5;
        googleButton.setLayoutParams(googleParams);

    }

    public final void bindViews() {
        backIcon = findViewById(ViewIds.top_title_back);
        if (backIcon != null) {
            backIcon.setVisibility(View.VISIBLE);
        }
        titleText = findViewById(ViewIds.top_title_text);

        titleText.setText(StringRes.login_title);
        areaCodeText = findViewById(ViewIds.login_phone_area_tv);
        areaImageText = findViewById(ViewIds.login_phone_area_img_tv);
        areaImageText.setVisibility(View.GONE);

        phoneEdit = findViewById(ViewIds.login_phone_edit_et);

        phoneClearIcon = findViewById(ViewIds.login_phone_clear);
        phoneErrorText = findViewById(ViewIds.login_phone_err_msg_tv);

        getCodeButton = findViewById(ViewIds.login_get_code_btn);
        facebookButton = findViewById(ViewIds.login_btn_with_facebook_btn);
        googleButton = findViewById(ViewIds.login_btn_with_google_btn);

        policyText = findViewById(ViewIds.login_btm_policy);
        policyText.setText(ViewUtils.fromHtml(getResources().getString(StringRes.login_btm_policy)));

        rightText = findViewById(ViewIds.top_title_right_text);

        menuLayout = findViewById(ViewIds.login_btm_menu_rl);

        phoneTipText = findViewById(ViewIds.login_phone_text_tip);
        // Runs only after every view above is found, since it resizes the social buttons.
        adjustLayout();
    }

    public final void setListeners() {
        backIcon.setOnClickListener(this);
        areaCodeText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        policyText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        phoneClearIcon.setOnClickListener(this);

        // Recomputes state on every edit: highlighted button when the presenter accepts the
        // trimmed number, normal background with white text otherwise; the clear icon follows
        // whether text is present, and any error message is cleared.
        phoneEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                final String phone = phoneEdit.getText().toString().trim();
                final boolean isPhoneValid = presenter.isPhoneValid(phone);
                if (isPhoneValid) {
                    getCodeButton.setBackgroundResource(DrawableRes.bg_login_game_play_btn);
                } else {
                    getCodeButton.setBackgroundResource(DrawableRes.bg_login_normal_amount_radio);
                    getCodeButton.setTextColor(LoginActivity.this.getResources().getColor(ColorRes.text_color_white));
                }
                if (!TextUtils.isEmpty(phone)) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
                LoginActivity.this.showError("");
            }
        });
    }

    public final void readIntentExtras() {
        final Intent intent = getIntent();
        // With no Intent the mode fields keep their defaults.
        if (intent != null) {
            debug = intent.getBooleanExtra("debug", false);
            bindPhone = intent.getBooleanExtra("bind_phone", false);
            showSkip = intent.getBooleanExtra("show_skip", true);
            from = intent.getStringExtra("from");
            token = intent.getStringExtra("token");
        }

        // Runs after the extras are read because both views depend on bindPhone and showSkip.
        updatePhoneTip();
        updateSkipView();

        // The instance is not stored; presenter on the next line is the field, which in this class
        // only setPresenter assigns.
        new LoginPresenterImpl(this, this);
        presenter.init(bindPhone, from, token);

        initLoginHelpers();
    }

    public final void initLoginHelpers() {
        if (null == googleLogin) {
            googleLogin = new GoogleLoginHelper(this);
        }
        // The Google button is hidden when Play services are reported unavailable; the presenter
        // check runs afterwards either way.
        if (!googleLogin.isGooglePlayAvailable()) {
            googleButton.setVisibility(View.GONE);
        }

        if (null != presenter) {
            presenter.checkLoginInfo();
        }
    }

    @Override
    public void onPhoneBound() {
        finish();
    }
}
