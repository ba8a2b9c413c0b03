/*
 * A dropdown picker with three fixed options. It shows a row holding the selected title, its icon
 * and an arrow, and tapping that row spins the arrow and opens a PopupWindow listing the options 4
 * dp below it. Tapping an option copies titles[index] and icons[index] into the row, passes the
 * index to the listener and closes the popup. Every dismissal of the popup, whatever causes it,
 * turns the arrow back through onDismiss. Call setText and setResid with at least three entries
 * each before any option can be tapped, because setClickData reads both arrays.
 */
package com.mobile.indiapp.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gamefun.apk2v.R;

import app.util2.DisplayUtil;
import app.util2.SystemUtils;

/**
 * One click handler serves the anchor row and all three option rows, told apart by view id; the
 * dismiss listener only animates the arrow.
 */
public class PullDownSpinnerView extends LinearLayout implements View.OnClickListener, PopupWindow.OnDismissListener {
    public View rootView;
    public LinearLayout anchorLayout;
    public Context context;
    public TextView selectedText;
    public ImageView arrowImage;
    public ImageView selectedIcon;
    public PopupWindow popupWindow;
    public TextView option2Text;
    public TextView option3Text;
    public TextView option1Text;
    public ImageView option2Icon;
    public ImageView option3Icon;
    public ImageView option1Icon;
    public RelativeLayout option2Layout;
    public RelativeLayout option3Layout;
    public RelativeLayout option1Layout;

    /**
     * May stay null; notifyItemSelected then only closes the popup.
     */
    public OnItemMenuClickListener itemClickListener;

    public PullDownSpinnerView(Context context) {
        this(context, null);
    }

    public PullDownSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * createPopup must run before bindListeners, because bindListeners registers clicks on the
     * option rows and the popup that createPopup builds.
     */
    public final void initViews() {
        this.context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches view_spinner's views directly under this
        // LinearLayout, so the lookups below search the returned root.
        rootView = inflater.inflate(R.layout.view_spinner, this);
        selectedText = rootView.findViewById(R.id.view_spinner_selected_text);
        arrowImage = rootView.findViewById(R.id.view_spinner_arrow_img);
        selectedIcon = rootView.findViewById(R.id.view_spinner_icon);
        anchorLayout = rootView.findViewById(R.id.view_spinner_content);
        createPopup(inflater);
        bindListeners();
    }

    public final void bindListeners() {
        anchorLayout.setOnClickListener(this);
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        popupWindow.setOnDismissListener(this);
    }

    public final void createPopup(LayoutInflater inflater) {
        // The popup's width comes from a dimension resource and its height wraps the three rows;
        // the final true makes the popup focusable, so key events reach its content view.
        int width = (int) context.getResources().getDimension(R.dimen.popup_spinner_width);
        View contentView = inflater.inflate(R.layout.popup_spinner, null, false);
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        option1Text = popupWindow.getContentView().findViewById(R.id.popup_spinner_option1_text);
        option2Text = popupWindow.getContentView().findViewById(R.id.popup_spinner_option2_text);
        option3Text = popupWindow.getContentView().findViewById(R.id.popup_spinner_option3_text);
        option1Icon = popupWindow.getContentView().findViewById(R.id.popup_spinner_option1_icon);
        option2Icon = popupWindow.getContentView().findViewById(R.id.popup_spinner_option2_icon);
        option3Icon = popupWindow.getContentView().findViewById(R.id.popup_spinner_option3_icon);
        option1Layout = popupWindow.getContentView().findViewById(R.id.popup_spinner_option1);
        option2Layout = popupWindow.getContentView().findViewById(R.id.popup_spinner_option2);
        option3Layout = popupWindow.getContentView().findViewById(R.id.popup_spinner_option3);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty bitmap drawable gives the popup a transparent background; PopupWindow needs
        // some background set for outside touches and the back key to close it on older platform
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // The content view must be focusable for the menu-key listener below to receive key
        // events.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        // The menu key closes the popup.
        popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Only the first ACTION_DOWN of a menu press is acted on; repeats and the key-up
                // fall through and return false.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    PullDownSpinnerView.dismissPopupWindow(PullDownSpinnerView.this);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_spinner_content:
                // The arrow turns from 0 to -180 degrees over 300 ms; onDismiss continues from
                // -180 to -360, so after a full open and close it points the original way again.
                ObjectAnimator.ofFloat(arrowImage, "rotation", 0, -180).setDuration(300).start();
                showPopup(v);
                break;
            case R.id.popup_spinner_option1:
                setClickData(0);
                break;
            case R.id.popup_spinner_option2:
                setClickData(1);
                break;
            case R.id.popup_spinner_option3:
                setClickData(2);
                break;
        }
    }

    @Override
    public void onDismiss() {
        ObjectAnimator.ofFloat(arrowImage, "rotation", -180, -360).setDuration(300).start();
    }


    /**
     * Guarded so that calling it while the popup is already closed does nothing.
     */
    public final void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public final void showPopup(View v) {
        // The popup is not shown when SystemUtils reports the context's activity as not alive.
        if (!SystemUtils.isActivityAlive(context))
            return;
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Drops down under the tapped row with no horizontal shift and a 4 dp vertical gap,
        // converted to pixels.
        popupWindow.showAsDropDown(v, 0, DisplayUtil.dp2px(context, 4.0F));
    }

    public void setClickData(int index) {
        // index is 0, 1 or 2 from onClick; titles and icons must already be set with an entry at
        // that index. The row is updated first, then the listener is told, then the popup closes.
        selectedText.setText(titles[index]);
        selectedIcon.setImageResource(icons[index]);
        notifyItemSelected(index);
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemMenuClickListener {
        public void onMenuItemClick(int position);
    }

    /**
     * The listener runs while the popup is still showing; hidePopup closes it afterwards.
     */
    public final void notifyItemSelected(int position) {
        if (itemClickListener != null) {
            this.itemClickListener.onMenuItemClick(position);
        }
        hidePopup();
    }

    public String[] titles;
    public int[] icons;

    /**
     * Needs at least three titles; the first also becomes the displayed selection, and entries
     * beyond the third are stored but never shown.
     */
    public void setText(final String[] titles) {
        this.titles = titles;
        selectedText.setText(titles[0]);
        option1Text.setText(titles[0]);
        option2Text.setText(titles[1]);
        option3Text.setText(titles[2]);
    }

    /**
     * Takes drawable resource ids and follows the same layout as setText: at least three, the
     * first shown as the current selection.
     */
    public void setResid(int[] icons){
        this.icons = icons;
        selectedIcon.setImageResource(icons[0]);
        option1Icon.setImageResource(icons[0]);
        option2Icon.setImageResource(icons[1]);
        option3Icon.setImageResource(icons[2]);
    }

    /**
     * Lets the anonymous key listener close the popup; it has the same effect as hidePopup.
     */
    public static void dismissPopupWindow(final PullDownSpinnerView spinner) {
        spinner.hidePopup();
    }


}
