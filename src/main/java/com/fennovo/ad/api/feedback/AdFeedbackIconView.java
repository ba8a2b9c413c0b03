/*
 * Shows a small info icon that, when tapped, opens a feedback popup placed at the icon's own
 * window position. A click inflates the popup layout and measures it up front, so its size can
 * decide whether to flip the popup left or up when it would run past the screen edge. The click
 * then hands the request id and plugin object to the popup view and shows it. The popupShowing
 * flag, set on click and cleared by onDismiss, keeps a second tap from opening another popup while
 * one is up.
 */
package com.fennovo.ad.api.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import app.ads.AdUtils;
import ad.feedback.AdFeedbackHelper;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;

public class AdFeedbackIconView extends AppCompatImageView implements View.OnClickListener, PopupWindow.OnDismissListener {

    public String reqId;
    public boolean popupShowing;
    public AdPluginObject adPluginObject;

    public AdFeedbackIconView(Context context) {
        this(context, null, 0);
    }

    public AdFeedbackIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Chains through the one-argument constructor, so init runs before reqId and adPluginObject
     * are set.
     */
    public AdFeedbackIconView(Context context, String reqId, AdPluginObject adPluginObject) {
        this(context);
        this.reqId = reqId;
        this.adPluginObject = adPluginObject;
    }

    public AdFeedbackIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init(){
        setImageResource(R.drawable.ad_info);
        setScaleType(ScaleType.CENTER);
        setOnClickListener(this);
    }

    // 超出屏幕时向左/向上翻转
    public final int computeX(View contentView, int x){
        // If the popup's right edge would pass the screen width, it is placed to the left of x
        // instead; e.g. screen 1080, x 900, width 300 gives 1200 > 1080, so 600 is used.
        return x + contentView.getMeasuredWidth() > AdUtils.getScreenWidth(contentView.getContext())?
                x - contentView.getMeasuredWidth() : x;
    }

    /**
     * Same rule vertically: the popup opens above y when its bottom would pass the screen height.
     */
    public final int computeY(View contentView, int y){
        return y + contentView.getMeasuredHeight() > AdUtils.getScreenHeight(contentView.getContext())?
                y - contentView.getMeasuredHeight() : y;
    }

    @Override
    public void onClick(View v) {
        if (!popupShowing){
            popupShowing = true;
            PopupWindow popupWindow = new PopupWindow(getContext());
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_ad_feedback, null);
            // Measuring before show is needed so computeX and computeY read real sizes; an
            // unmeasured view reports 0 and would never flip.
            contentView.measure(measureSpec(popupWindow.getWidth()), measureSpec(popupWindow.getHeight()));
            if(contentView instanceof AdFeedbackPopupView) {
                AdFeedbackPopupView feedbackView = (AdFeedbackPopupView) contentView;
                feedbackView.setReqId(reqId);
                feedbackView.setAdPluginObject(adPluginObject);
                ((AdFeedbackPopupView) contentView).setLinstener(new AdFeedbackPopupView.OnActionListener() {
                    @Override
                    public void onAction(int action) {
                        popupWindow.dismiss();
                    }
                });
                ((AdFeedbackPopupView) contentView).setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                //关闭弹窗
                                popupWindow.dismiss();
                            }
                        }
                        // Returning false leaves the back key unconsumed after the popup is
                        // dismissed.
                        return false;
                    }
                });
            }
            popupWindow.setContentView(contentView);
            // Routes dismissal to onDismiss, which clears popupShowing; without it the icon would
            // ignore every tap after the first popup.
            popupWindow.setOnDismissListener(this);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 设置好参数之后再show
            popupWindow.setTouchable(true);

            // Focus lets the content view receive key events, which the back-key listener above
            // depends on.
            popupWindow.setFocusable(true);
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int[] location = new int[2];
            // The window coordinates of the icon's top-left corner become the popup's default
            // position.
            getLocationInWindow(location);
            popupWindow.showAtLocation(AdFeedbackIconView.this, Gravity.NO_GRAVITY, computeX(contentView, location[0]),
                    computeY(contentView, location[1]));
            AdFeedbackHelper.reportFeedback("report_ads_iclick","");
        }
    }

    public final int measureSpec(int param) {
        int mode;
        if (param == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = MeasureSpec.UNSPECIFIED;
        } else {
            mode = MeasureSpec.EXACTLY;
        }
        int size = MeasureSpec.getSize(param);
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    @Override
    public void onDismiss() {
        popupShowing = false;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

}
