/*
 * Shows a popup whose titles, body, highlighted number and confirm label come from a
 * TimingDialogConfig, with close, confirm and share buttons and a checkbox whose state is saved to
 * preferences. onCreate inflates the layout, sends a share-info request, then binds and fills the
 * views; any empty config text hides its view. Sharing has two paths. If the share data has not
 * arrived, a click shows a progress dialog and sets waitingForShare, and onResponseSuccess shares
 * when the data lands; if the data is already held, the click shares at once. Clicks, the checkbox
 * and opening all log statistics events.
 */
package app.ui.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.core2.AppPrefKeys;
import link.router.UrlRouter;
import app.net.BaseRequest;
import app.net.request.FansShareRequest;
import share.param.ShareHelper;
import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import app.util2.PrefsStore;
import app.util2.ProgressDialogs;
import app.util2.SpanUtil;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.NineNineShareBean;
import com.mobile.indiapp.bean.TimingDialogConfig;

public class TimingDialog extends Dialog
        implements View.OnClickListener, BaseRequest.Callback {

    public TextView titleBig;
    public TextView titleSmall;
    public TextView contentText;
    public TextView numberText;
    public Button confirmButton;
    public Button shareButton;
    public CheckBox noRemindCheckBox;

    public TimingDialogConfig config;
    public NineNineShareBean shareBean;

    /**
     * True while a share click waits for the share-info response; it blocks duplicate requests and
     * tells onResponseSuccess to share when the data arrives.
     */
    public boolean waitingForShare = false;
    public ProgressDialog progressDialog;

    public TimingDialog(Context context, TimingDialogConfig config) {
        super(context, R.style.BasicDialog);
        this.config = config;
    }

    /**
     * Builds up to two styled segments: the number at 20dp in one color, then the number text at
     * 14dp in another, with a space before the text only when a number precedes it. Example:
     * number 5 and text "coins" give "5 coins". Returns null when the number is not positive and
     * the text is empty.
     */
    public final SpannableStringBuilder buildNumberText(TimingDialogConfig config) {

        SpanUtil.SpanSegment numberSegment = null;

        if (config.getPopNumber() > 0) {
            numberSegment = new SpanUtil.SpanSegment();
            numberSegment.spans = new CharacterStyle[]{
                    SpanUtil.absoluteSizeSpan(DisplayUtil.dp2px(getContext(), 20.0F)),
                    SpanUtil.foregroundColorSpan(0xFFE62B30)
            };
            numberSegment.text = "" + config.getPopNumber();
        }

        SpanUtil.SpanSegment numberTextSegment = null;
        if (!TextUtils.isEmpty(config.getPopNumberText())) {
            numberTextSegment = new SpanUtil.SpanSegment();
            numberTextSegment.spans = new CharacterStyle[]{
                    SpanUtil.absoluteSizeSpan(DisplayUtil.dp2px(getContext(), 14.0F)),
                    SpanUtil.foregroundColorSpan(0xFF828282)
            };
            if (numberSegment != null) {
                numberTextSegment.text = " " + config.getPopNumberText();
            } else {
                numberTextSegment.text = config.getPopNumberText();
            }
        }

        if (numberSegment == null && numberTextSegment == null) {
          //nothing
        } else {
            SpanUtil.SpanSegment[] segments = null;
            if (numberSegment == null) {
                segments = new SpanUtil.SpanSegment[] { numberTextSegment };
            } else {
                if (numberTextSegment == null) {
                    segments = new SpanUtil.SpanSegment[] { numberSegment };
                } else {
                    segments = new SpanUtil.SpanSegment[]{numberSegment, numberTextSegment};
                }
            }
            return SpanUtil.buildSpannable(segments);
        }

        return null;
    }

    public final void bindViews() {

        titleBig = findViewById(R.id.title_1);
        titleSmall = findViewById(R.id.title_2);
        contentText = findViewById(R.id.content);
        numberText = findViewById(R.id.number);
        confirmButton = findViewById(R.id.ok);
        shareButton = findViewById(R.id.share);
        noRemindCheckBox = findViewById(R.id.checkbox);

        findViewById(R.id.close).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        noRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logs an event on every change and stores the checked state under
                // timingDialogDailyShowCheckBox, which onDetachedFromWindow reads back.
                StatisticsManager.getInstance().logEvent("10001", "140_0_0_0_{D}".replace("{D}", "1"));
                PrefsStore.putBoolean(getContext(), AppPrefKeys.timingDialogDailyShowCheckBox, isChecked);
            }
        });
    }

    /**
     * Must run after bindViews because it writes to the bound view fields; each text is parsed as
     * HTML.
     */
    public final void populateViews() {
        if (config == null) {
            return;
        }

        if (!TextUtils.isEmpty(config.getPopTitleBig())) {
            titleBig.setText(Html.fromHtml(config.getPopTitleBig()));
        } else {
            titleBig.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(config.getPopTitleSmall())) {
            titleSmall.setText(Html.fromHtml(config.getPopTitleSmall()));
        } else {
            titleSmall.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(config.getPopText())) {
            contentText.setText(Html.fromHtml(config.getPopText()));
        } else {
            contentText.setVisibility(View.GONE);
        }
        // Any exception while building the number text hides the number view instead of failing
        // onCreate; for example, a null number text makes isHighlighted throw.
        try {
            // Number text containing both '<' and '>' is treated as HTML. With a positive number,
            // it is formatted through the timing_dialog_desc_text resource with the number and the
            // text as arguments; otherwise, the text alone is rendered. Any other text goes
            // through buildNumberText, and a null result hides the view.
            if (isHighlighted(config)) {
                if (config.getPopNumber() > 0) {
                    String text = getContext().getResources().getString(R.string.timing_dialog_desc_text);
                    numberText.setText(Html.fromHtml(String.format(text, "" + config.getPopNumber(), config.getPopNumberText())));
                } else {
                    numberText.setText(Html.fromHtml(config.getPopNumberText()));
                }
            } else {
                SpannableStringBuilder spannableStringBuilder = buildNumberText(config);
                if (spannableStringBuilder == null) {
                    numberText.setVisibility(View.GONE);
                } else {
                    numberText.setText(spannableStringBuilder);
                }
            }
        } catch (Exception e) {
            numberText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(config.getPopButtonText())) {
            confirmButton.setText(Html.fromHtml(config.getPopButtonText()));
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    public final void requestShareInfo() {
        // The response arrives at this dialog's onResponseSuccess or onResponseFailure.
        FansShareRequest.buildRequest(this, "2", "").send();
    }

    public final void showProgress() {
        progressDialog = ProgressDialogs.showStyledProgress(getContext());
        // Any key event on the progress dialog dismisses it, and returning false lets the key
        // continue to normal handling. waitingForShare stays set, so a later response still
        // triggers the share.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dismissProgress();
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            StatisticsManager.getInstance().logEvent("10001", "140_4_0_0_1");
            // Clears the activity's static isActive flag before dismissing.
            MainActivity.isActive = false;
            dismiss();
        } else if (id == R.id.ok) {
            // Confirm opens the configured link and logs an event only when a link exists; the
            // dialog stays open either way.
            if (config != null && !TextUtils.isEmpty(config.getPopLink())) {
                UrlRouter.openUrl(getContext(), config.getPopLink());
                StatisticsManager.getInstance().logEvent("10001", "140_{A}_0_0_1".replace("{A}", "1"));
            }

        } else if (id == R.id.share) {
            // 分享
            if (shareBean == null) {
                // Further clicks while waiting only log, so each wait creates one progress dialog
                // and one request.
                if (!waitingForShare) {
                    waitingForShare = true;
                    showProgress();
                    requestShareInfo();
                }
            } else {
                shareContent(shareBean);
            }
            // Logged on every share click, whether it shared, started waiting or was ignored.
            StatisticsManager.getInstance().logEvent("10001", "140_{A}_0_0_1".replace("{A}", "2"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timing_dialog);
        // Share info is fetched up front so a later click can share without waiting; because no
        // click is waiting yet, the response is only stored.
        requestShareInfo();
        waitingForShare = false;
        StatisticsManager.getInstance().logEvent("10010",
                "140_0_0_0_{D}".replace("{D}", "0"));
        // Views must be bound before populateViews writes to them.
        bindViews();
        populateViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Defaults to true when the key was never stored, so the event is logged only after the
        // checkbox has saved false.
        boolean goToNineNineAtOnce = PrefsStore.getBoolean(getContext(), AppPrefKeys.timingDialogDailyShowCheckBox, true);

        if (!goToNineNineAtOnce) {
            StatisticsManager.getInstance().logEvent("10001", "140_0_0_0_2");
        }
    }

    @Override
    public void onResponseFailure(Exception error, Object request) {
        // A failure clears the wait and the progress dialog; shareBean stays null, so the next
        // share click sends the request again.
        waitingForShare = false;
        dismissProgress();
    }

    @Override
    public void onResponseSuccess(Object response, Object request, boolean isCache) {
        // Every non-null NineNineShareBean response is stored, but sharing happens only when a
        // click is waiting.
        if (request instanceof FansShareRequest) {
            if (response != null) {
                if (response instanceof NineNineShareBean) {
                    shareBean = (NineNineShareBean) response;
                    if (waitingForShare) {
                        waitingForShare = false;
                        dismissProgress();
                        shareContent(shareBean);
                    }
                }
            }

        }
    }

    @Override
    public void show() {
        // Shows the dialog only when SystemUtils.isActivityAlive returns true for the context;
        // otherwise the call does nothing.
        if (SystemUtils.isActivityAlive(getContext())) {
            super.show();
        }
    }

    public final boolean isHighlighted(TimingDialogConfig config) {
        return config.getPopNumberText().contains("<") && config.getPopNumberText().contains(">");
    }

    public final void shareContent(NineNineShareBean shareBean) {
        final String imgUrl = shareBean.getImgUrl();
        // Title and description are joined with no separator, and the image URL is passed for both
        // image arguments.
        final String shareText = shareBean.getTitle() + shareBean.getDesc();
        Context context = getContext();
        ShareHelper.shareAndCache(context, imgUrl, imgUrl, shareText, "140_3_{A}_0_1"
                , shareBean.getShareJsonArrString(), true);
    }

    public void dismissProgress() {
        // Returns without action when no progress dialog was created or it is already hidden, so
        // the key listener and both response handlers can all call it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }
}
