/*
 * Builds a toolbar card from the card_toolbar layout with a title, three icon slots, a button, a
 * download count text and an overlay view. onViewCreated binds the views and tints the back icon.
 * Until then every view field is null, so most setters check for null, while hideOverlay,
 * showOverlay and showHighlight do not. Clicks are routed by view id: the first icon goes to
 * viewCallback, or else triggers back on an Activity context, and the others go to their
 * listeners. The dark and light themes replace all three icons with tinted variants.
 */
package app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.DrawableFactory;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.widget.DownloadTextView;

public class ToolbarView extends BaseCardView implements View.OnClickListener {
    public View overlay;
    public DownloadTextView downloadText;
    public TextView titleView;
    public ImageView firstIcon;
    public ImageView secondIcon;
    public ImageView thirdIcon;
    public Button actionButton;
    public RelativeLayout rootLayout;
    /**
     * Second icon clicks go to actionListener, third icon clicks to imageListener and button
     * clicks to buttonListener; if the matching listener is not set, the click is ignored.
     */
    public ActionListener actionListener;
    public ImageListener imageListener;
    public ButtonListener buttonListener;

    public interface ActionListener {
        void onAction(View v);
    }

    public interface ImageListener {
        void onImageClick(View v);
    }

    public interface ButtonListener {
        void onButtonClick(View v);
    }

    public ToolbarView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_toolbar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        // The back icon is built by DrawableFactory from two parallel arrays, codes and ARGB grey
        // colors.
        firstIcon.setImageDrawable(DrawableFactory.loadWrappedDrawable(
            context,
            R.drawable.action_bar_back_icon,
            new int[]{1, 2},
            new int[]{0xff828282, 0xffcccccc}
        ));
    }

    /**
     * Finds each view by id and registers this card for clicks on the three icons and the button.
     * The overlay, title, download text and root are kept only for later calls.
     */
    public final void bindViews(View root) {
        firstIcon = root.findViewById(R.id.toolbar_first_icon);
        titleView = root.findViewById(R.id.toolbar_title);
        secondIcon = root.findViewById(R.id.second_toolbar_icon);
        downloadText = root.findViewById(R.id.home_download_text_view);
        FrameLayout framebtn = root.findViewById(R.id.framebtn);
        thirdIcon = root.findViewById(R.id.third_toolbar_icon);
        actionButton = root.findViewById(R.id.toolbar_button);
        overlay = root.findViewById(R.id.overlay);
        rootLayout = root.findViewById(R.id.root);

        firstIcon.setOnClickListener(this);
        secondIcon.setOnClickListener(this);
        thirdIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    public void applyDarkTheme() {
        // Returns quietly when called before the views are bound. The dark theme uses near-black
        // and mid-grey colors with two codes, and also darkens the title.
        if (firstIcon == null || secondIcon == null || thirdIcon == null) return;
        firstIcon.setImageDrawable(DrawableFactory.loadWrappedDrawable(
            context,
            R.drawable.action_bar_back_icon,
            new int[]{1, 2},
            new int[]{0xff060606, 0xff9d9d9d}
        ));
        secondIcon.setImageDrawable(DrawableFactory.loadWrappedDrawable(
            context,
            R.drawable.action_bar_list_icon_overflow,
            new int[]{1, 2},
            new int[]{0xff060606, 0xff9d9d9d}
        ));
        thirdIcon.setImageDrawable(DrawableFactory.loadWrappedDrawable(
            context,
            R.drawable.home_setting_icon,
            new int[]{1, 2},
            new int[]{0xff060606, 0xff9d9d9d}
        ));
        setTitleColor(Color.parseColor("#ff060606"));
    }

    public void applyLightTheme() {
        // The light theme passes one code with light grey colors and leaves the title color
        // unchanged.
        if (firstIcon == null || secondIcon == null || thirdIcon == null) return;
        firstIcon.setImageDrawable(DrawableFactory.loadWrappedDrawable(
            context,
            R.drawable.action_bar_back_icon,
            new int[]{2},
            new int[]{0xffcccccc}
        ));
        secondIcon.setImageDrawable(DrawableFactory.loadWrappedDrawable(
            context,
            R.drawable.action_bar_list_icon_overflow,
            new int[]{2},
            new int[]{0xffe6e6e6}
        ));
        thirdIcon.setImageDrawable(DrawableFactory.loadWrappedDrawable(
            context,
            R.drawable.home_setting_icon,
            new int[]{2},
            new int[]{0xffe6e6e6}
        ));
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The base card receives the title too; the title view is updated only once it is bound.
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void getStringRes(int stringRes) {
        super.getStringRes(stringRes);
        if (titleView != null) {
            titleView.setText(stringRes);
        }
    }

    public void setIconTintRes(int drawableRes) {
        // Loads the drawable through ContextCompat and shows it in the second slot, as setIconTint
        // does.
        setIconTint(androidx.core.content.ContextCompat.getDrawable(context, drawableRes));
    }

    /**
     * Shows the tinted icon in the second slot.
     */
    public void setIconTint(Drawable icon) {
        if (secondIcon != null) {
            secondIcon.setImageDrawable(icon);
        }
    }

    /**
     * Alpha is scaled by 0.6, so 1.0 gives a 0.6 black filter and 0.5 gives 0.3. SRC_ATOP tints
     * only the opaque pixels of each icon, keeping its shape.
     */
    public void setIconAlpha(float alpha) {
        if (firstIcon == null || secondIcon == null || thirdIcon == null) return;
        alpha *= 0.6f;

        int color = ColorUtils.withAlpha(alpha, Color.BLACK);
        firstIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        secondIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        thirdIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_first_icon: // First icon
                // A viewCallback from the base card takes priority. Otherwise an Activity context
                // gets a back press, and any other context leaves the click unused.
                if (viewCallback != null) {
                    viewCallback.onViewReady(v);
                } else if (context != null && context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
                break;

            case R.id.second_toolbar_icon: // Second icon
                if (actionListener != null) {
                    actionListener.onAction(v);
                }
                break;

            case R.id.third_toolbar_icon: // Third icon
                if (imageListener != null) {
                    imageListener.onImageClick(v);
                }
                break;

            case R.id.toolbar_button: // Button
                if (buttonListener != null) {
                    buttonListener.onButtonClick(v);
                }
                break;
        }
    }

    public void setFirstIconDrawable(Drawable drawable) {
        if (firstIcon != null) {
            firstIcon.setImageDrawable(drawable);
        }
    }

    public void setSecondIconDrawable(Drawable drawable) {
        if (secondIcon != null) {
            secondIcon.setImageDrawable(drawable);
        }
    }

    public void setSecondIconVisible(boolean visible) {
        if (secondIcon != null) {
            secondIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setThirdIconDrawable(Drawable drawable) {
        if (thirdIcon != null) {
            thirdIcon.setImageDrawable(drawable);
        }
    }

    public void setThirdIconVisible(boolean visible) {
        if (thirdIcon != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            thirdIcon.setVisibility(visibility);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    public void hideDownloadNotice() {
        // Does nothing when the download text is not found in the layout or not yet bound.
        if (downloadText != null)
            downloadText.setDownloadCountNotice(false);
    }

    /**
     * Sets the root background to the H1 color and shows the overlay; like hideOverlay, it needs
     * the views to be bound first.
     */
    public void showHighlight() {
        rootLayout.setBackgroundResource(R.color.H1);
        overlay.setVisibility(View.VISIBLE);
    }

    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }
}
