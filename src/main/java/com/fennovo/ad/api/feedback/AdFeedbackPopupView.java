/*
 * Popup menu offering three ad feedback actions: not interested, report, and remove ads. Its
 * buttons are wired once inflation finishes. Each click passes an action code 1, 2 or 3 to the
 * registered OnActionListener and logs an event through AdFeedbackHelper. Codes 1 and 2 first open
 * a dialog listing one check item per FeedbackOption, whose submit button sends the checked
 * indices and any typed reason through FeedbackReporter together with reqId and adPluginObject, so
 * those two setters must be called before a click. Code 3 opens the remove-ads flow and sends its
 * feedback at once.
 */
package com.fennovo.ad.api.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ToastUtils;
import ad.feedback.AdFeedbackHelper;
import ad.feedback.FeedbackDialog;
import ad.feedback.FeedbackReporter;

import app.ads.AdSdkManager;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class AdFeedbackPopupView extends LinearLayout implements View.OnClickListener{

    public OnActionListener listener;
    public String reqId;
    public AdPluginObject adPluginObject;

    public AdFeedbackPopupView(Context context) {
        this(context, null);
    }

    public AdFeedbackPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdFeedbackPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so the lookups must happen here rather than in a
        // constructor.
        initViews();
    }

    public final void initViews(){
        TextView notInterestedButton = findViewById(R.id.tv_not_interested);
        TextView reportButton = findViewById(R.id.tv_report);
        TextView removeAdsButton = findViewById(R.id.tv_remove_ads);

        boolean supportRemoveAds = false;
        try{
           // Any failure reading the config leaves the remove-ads button hidden.
           supportRemoveAds = AdSdkManager.getInstance().getConfig().isRemoveAdsSupported();
        }catch (Throwable e){}
        removeAdsButton.setVisibility(supportRemoveAds? View.VISIBLE : View.GONE);

        if (notInterestedButton != null){
            notInterestedButton.setOnClickListener(this);
        }
        if (reportButton != null){
            reportButton.setOnClickListener(this);
        }
        if (removeAdsButton != null){
            removeAdsButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_not_interested){
            // The dialog is opened before the listener runs, since the icon view's listener
            // dismisses the popup hosting this view.
            showFeedbackDialog(1, notInterestedOptions);
            if (listener != null) {
                listener.onAction(1);
            }
            AdFeedbackHelper.reportFeedback("not_interested","");
        }else if (v.getId() == R.id.tv_report){
            showFeedbackDialog(2, reportOptions);
            if (listener != null) {
                listener.onAction(2);
            }
            AdFeedbackHelper.reportFeedback("report","");
        }else if (v.getId() == R.id.tv_remove_ads){
            if (listener != null) {
                listener.onAction(3);
            }
            try {
                // Failures from the remove-ads flow are swallowed so the feedback below is still
                // sent.
                AdSdkManager.getInstance().getConfig().openRemoveAds(getContext());
            } catch (Throwable throwable) {
            }

            // Here both the reason and the index string carry the literal "remove", since no
            // dialog collects them.
            FeedbackReporter.sendFeedback("remove", 3,
                    reqId, "remove", adPluginObject);
            AdFeedbackHelper.reportFeedback("remove", "");
        }
    }

    public void setReqId(String reqId){
        this.reqId = reqId;
    }

    public void setAdPluginObject(AdPluginObject adPluginObject) {
        this.adPluginObject = adPluginObject;
    }

    /**
     * One selectable line in the feedback dialog: its text resource, whether it starts checked,
     * and whether it is the free-text "other" choice.
     */
    public static class FeedbackOption{
        public boolean checkedByDefault;
        public int textRes;
        public boolean isOther;
        public FeedbackOption(boolean checked, boolean isOther, int res) {
            this.checkedByDefault = checked;
            this.textRes = res;
            this.isOther = isOther;
        }

        public static boolean isOther(FeedbackOption option) {
            return option.isOther;
        }

        public static int getTextRes(FeedbackOption option) {
            return option.textRes;
        }

        public static boolean isChecked(FeedbackOption option) {
            return option.checkedByDefault;
        }
    }

    /**
     * Array order matters: submit reports options by their index here and treats the last entry as
     * the "other" choice, so that entry must stay last.
     */
    public static final FeedbackOption[] notInterestedOptions = {
            new FeedbackOption(true, false, R.string.ad_feedback_repetition),
            new FeedbackOption(false, false, R.string.ad_feedback_not_interested),
            new FeedbackOption(false, true, R.string.ad_feedback_others)
    };

    /**
     * Index 0 is checked by default; the final entry is the "other" choice that the submit logic
     * relies on being last.
     */
    public static final FeedbackOption[] reportOptions = {
            new FeedbackOption(true, false, R.string.ad_feedback_porn),
            new FeedbackOption(false, false, R.string.ad_feedback_religion),
            new FeedbackOption(false, false, R.string.ad_feedback_politics),
            new FeedbackOption(false, false, R.string.ad_feedback_violence),
            new FeedbackOption(false, false, R.string.ad_feedback_drugs),
            new FeedbackOption(false, false, R.string.ad_feedback_gambling),
            new FeedbackOption(false, true, R.string.ad_feedback_others),
    };

    /**
     * Builds a fresh dialog on each call from the given options; action 1 selects the
     * not-interested title and event names, and any other value selects the report ones.
     */
    public final void showFeedbackDialog(final int action, final FeedbackOption[] options){
        final Dialog feedbackDialog = new FeedbackDialog(getContext(), R.style.AdFeedbackTransparentDialog);
        feedbackDialog.setContentView(R.layout.dialog_ad_feedback_layout);
        final TextView titleTextView = feedbackDialog.findViewById(R.id.tv_title);
        final TextView cancelButton = feedbackDialog.findViewById(R.id.btn_cancel);
        final TextView submitButton = feedbackDialog.findViewById(R.id.btn_submit);
        final EditText reasonInput = feedbackDialog.findViewById(R.id.et_other);
        LinearLayout listLayout = feedbackDialog.findViewById(R.id.layout_list);
        titleTextView.setText(action == 1 ? R.string.ad_feedback_not_interested_title : R.string.ad_feedback_report_title);

        final List<AdFeedbackCheckItem> list = new ArrayList<>();

        // Item i in list matches options[i], which is how submit maps checked items back to
        // indices.
        for (FeedbackOption option: options) {
            final AdFeedbackCheckItem checkItem = new AdFeedbackCheckItem(getContext());
            checkItem.setIsOther(FeedbackOption.isOther(option));
            checkItem.setText(FeedbackOption.getTextRes(option));
            list.add(checkItem);
            listLayout.addView(checkItem);
            // The reason field's enabled state follows newStatus, and it takes focus when an item
            // becomes checked; the listener is attached before the default checked state is
            // applied.
            checkItem.setListener(new AdFeedbackCheckItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean newStatus) {
                    reasonInput.setEnabled(newStatus);
                    if (newStatus){
                        reasonInput.requestFocus();
                    }
                }
            });
            checkItem.setChecked(FeedbackOption.isChecked(option));
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
                AdFeedbackHelper.reportFeedback(action == 1 ? "feedback_interested" : "feedback_report",
                        "close");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reason equal to the placeholder text counts as empty.
                String fillString = reasonInput.getText() == null? "" : reasonInput.getText().toString();
                if (fillString.equals(getResources().getString(R.string.ad_feedback_fill_reason))){
                    fillString = "";
                }
                StringBuilder boolChecks = new StringBuilder();
                // With items 0 and 2 checked this builds "0,2,", and the trailing comma is cut
                // below to give "0,2"; with none checked the string stays empty.
                for (int i=0; i<list.size(); i++){
                    if (list.get(i).getChecked()){
                        boolChecks.append(i);
                        boolChecks.append(",");
                    }
                    // 最后一项是"其他"，未选中时不上传填写的原因
                    if (i == list.size()-1 && !list.get(i).getChecked()){
                        fillString = "";
                    }
                }
                String s = boolChecks.toString();
                s = s.length() > 0 ? s.substring(0, s.length()-1) : s;
                // The action code is sent as the feedback type, so 1 and 2 here match the popup's
                // not-interested and report buttons.
                FeedbackReporter.sendFeedback(fillString, action, reqId, s, adPluginObject);
                feedbackDialog.dismiss();
                ToastUtils.show(AdSdkManager.getInstance().getConfig().getContext(), R.string.thanks_report);
                AdFeedbackHelper.reportFeedback(action == 1 ? "feedback_interested" : "feedback_report",
                        "submit");
            }
        });

        feedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resets the static activeListener shared by the check item class once this dialog
                // closes.
                AdFeedbackCheckItem.activeListener = null;
            }
        });

        try {
            // If showing fails, the exception is swallowed and no dialog appears.
            feedbackDialog.show();
        } catch (Exception e) {
        }
    }

    public void setLinstener(OnActionListener listener){
        this.listener = listener;
    }

    /**
     * actionType is 1 for not interested, 2 for report and 3 for remove ads.
     */
    public interface OnActionListener{
        void onAction(int actionType);
    }
}
