/*
 * A panel view whose content initMenu inflates from a layout. The content slides up when shown and
 * slides down on a back press or a settings click. When the slide-down ends, the panel asks
 * FloatBallManager to remove it. The settings button also opens the settings route and reports an
 * event, and setData passes app details to the bottom section. initMenu must run before hideMenu,
 * onClick or setData can act, since they use the views and animations it creates.
 */
package app.ui.floatball;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.cleaner.floatball.FloatBallManager;
import app.stat2.StatisticsManager;
import link.router.UrlRouter;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.cleaner.floatball.widget.MenuBottomLayout;

import java.util.List;

/**
 * Float ball board
 */

public class FloatMenuLayout extends RelativeLayout implements View.OnClickListener, View.OnKeyListener {

    public MenuBottomLayout menuBottom;
    public Context menuContext;
    public ImageView settingsButton;
    public LinearLayout contentLayout;
    public TranslateAnimation showAnimation;
    public TranslateAnimation hideAnimation;

    public FloatMenuLayout(Context context) {
        super(context);
    }

    public final void initMenu() {
        menuContext = getContext();
        // Clears earlier children so reinitMenu rebuilds the content instead of stacking a second
        // copy; inflating without attaching and adding afterwards leaves a single child.
        removeAllViews();
        View contentView = LayoutInflater.from(menuContext).inflate(R.layout.float_ball_menu_layout, this, false);
        contentLayout = contentView.findViewById(R.id.menu_content_layout);
        settingsButton = contentView.findViewById(R.id.menu_settings_button);
        settingsButton.setOnClickListener(this);
        // Offsets are fractions of the content's own height. Show moves Y from 1 (one full height
        // below) to 0 over 500 ms, hide from 0 to 1 over 300 ms, and fillAfter keeps the end
        // position.
        showAnimation =
            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(500);
        showAnimation.setFillAfter(true);
        hideAnimation =
            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the panel only once the slide-down ends lets the animation play out
                // first.
                FloatBallManager.getInstance(contextOf(FloatMenuLayout.this)).removePanel();
            }
        });
        // setAnimation attaches the show slide so it plays when the layout is next drawn, rather
        // than starting it here.
        contentLayout.setAnimation(showAnimation);
        menuBottom = contentView.findViewById(R.id.menu_bottom_layout);
        addView(contentView);
        // Focus in touch mode lets this view receive key events, so the back key reaches onKey.
        setFocusableInTouchMode(true);
        setOnKeyListener(this);
        setBackgroundColor(getResources().getColor(R.color.float_ball_menu_background));
    }

    public static Context contextOf(FloatMenuLayout floatMenuLayout) {
        return floatMenuLayout.menuContext;
    }

    public final void hideMenu() {
        contentLayout.startAnimation(hideAnimation);
    }

    public void reinitMenu() {
        initMenu();
    }

    public void onClick(View view) {
        // Clicks are ignored until initMenu has set menuContext.
        if (menuContext != null) {
            if (view.getId() == R.id.menu_settings_button) {
                hideMenu();
                UrlRouter.openUrl(menuContext, "nineapps://Setting");
                StatisticsManager.getInstance().reportEvent("10001", "199_3_4_0_0");
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        super.onDetachedFromWindow();
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A back press hides the menu and consumes the event; other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            hideMenu();
            return true;
        }
        return false;
    }

    public void setData(List<AppDetails> data) {
        // contentLayout serves as the check that initMenu ran; menuBottom is set in that same
        // call.
        if (contentLayout != null) {
            menuBottom.setData(data);
        }
    }

    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
    }

    public void clearViews() {
        removeAllViews();
    }
}
