/*
 * Renders an ad call-to-action as a FrameLayout holding a label and an optional icon, and paints
 * its own rounded background that can turn into a download progress bar. The constructor reads
 * styled attributes and then builds one of two child layouts: a centered icon-and-text row (style
 * 0) or an inflated flat layout (style 1). When showProgress is set, startProgressTimer polls the
 * ad SDK config for the ad link's download state on a Timer thread. It posts UI changes to the
 * main looper, which set showingProgress, animate progress and rewrite the label; onDraw then
 * paints a track plus a proportional fill, and resetState restores the normal look. A one-time
 * shine animation can fade the fill in and sweep animView across the button. onButtonClick decides
 * whether a repeated click during an unfinished download is intercepted to show an interstitial.
 */
package com.fennovo.ad.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdSdkManager;
import app.ads.AdUtils;
import app.ads.AdLog2;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressButton
  extends FrameLayout
{
  /**
   * Notified only when onButtonClick intercepts a click.
   */
  public ProgressButton.ClickInterceptListener clickInterceptListener;
  /**
   * Incremented on every onButtonClick and never reset, so interception can happen only from the
   * second call on.
   */
  public int clickCount;

  public TextView button;
  public ImageView iconView;
  public float cornerRadius;
  public Paint paint;
  public int viewWidth;
  public int viewHeight;
  /**
   * Fill percentage from 0 to 100. It starts at 100, so the first real value is lower and
   * animateProgress applies it at once instead of animating backwards.
   */
  public float progress = 100.0F;
  public Timer progressTimer;
  public String interstitialPlacementId;
  /**
   * Set by startProgressTimer and cleared by stopProgress; a second start while this is true does
   * nothing.
   */
  public boolean timerRunning = false;
  public boolean attachedToWindow = false;
  public RectF bounds, progressRect;
  public ValueAnimator progressAnimator;
  /**
   * Remembered once polling starts, so onAttachedToWindow restarts polling after the view is
   * attached again.
   */
  public boolean progressRequested;
  public AdPluginObject adObject;
  public ImageView animView;
  public boolean showAnimation;
  public boolean animating;
  /**
   * Makes onDraw start playAnimation at most once.
   */
  private boolean animationScheduled;
  /**
   * Minimum and maximum width in pixels; -1 means the attribute was not given and onMeasure
   * ignores it.
   */
  public int maxWidth;
  public int minWidth;
  /**
   * Multiplier from 0 to 1 that applyAlpha uses on drawn fill colors. It is set by setAlpha and
   * also driven from 0 to 1 by the shine animation.
   */
  public float alphaValue = 1f;
  /**
   * Starts at -1 so the setStyle(0) call in initPaint is not skipped by the same-style check.
   */
  public int style = -1;
  /**
   * Switches onDraw to progress-bar drawing. The main-thread update from the timer sets it, and
   * resetState clears it.
   */
  public boolean showingProgress = false;
  /**
   * A format with one string slot that receives the integer percent; empty means the plain "N%"
   * label.
   */
  public String progressCtaFormat;

  public int textColor;
  public float textSize;
  public int iconColor;
  public int buttonColor;
  public int progressColor;
  public int progressBgColor;

  public boolean showIcon;
  public boolean showProgress;
  public String btText;

  private static final int RESOURCE_PADDING = 12;
  private static final int PADDING_ICON_MARGIN = 3;

  public void setOnBtnClickInterceptListener(ClickInterceptListener listener) {
    this.clickInterceptListener = listener;
  }

  public interface ClickInterceptListener {
    void onClickIntercepted();
  }

  public ProgressButton(Context context) {
    this(context, null);
  }

  public ProgressButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Attributes must be read before initPaint, because initPaint builds the child views that use
   * textColor, textSize, iconColor and showAnimation.
   */
  public ProgressButton(Context c, AttributeSet attrs, int defStyle) {
    super(c, attrs, defStyle);
    TypedArray a = c.obtainStyledAttributes(attrs, com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton, defStyle, 0);
    showIcon = a.getBoolean(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_show_icon, false);
    showProgress = a.getBoolean(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_show_progress, false);
    showAnimation = a.getBoolean(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_show_animation, false);
    textColor = a.getColor(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_text_color, Color.WHITE);
    iconColor = a.getColor(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_icon_color, Color.WHITE);
    buttonColor = a.getColor(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_button_color, 0xff0099ff);
    progressColor = a.getColor(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_progress_color, 0xff0099ff);
    progressBgColor = a.getColor(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_progress_bg_color, 0x800099ff);
    // getDimension returns pixels, which is why the text views later apply this with
    // COMPLEX_UNIT_PX.
    textSize = a.getDimension(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_text_size, AdUtils.dpToSp(c, 16));
    maxWidth = a.getDimensionPixelSize(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_android_maxWidth, -1);
    minWidth = a.getDimensionPixelSize(com.ixnobex.feature.ad.sdk.R.styleable.ProgressButton_android_minWidth, -1);
    a.recycle();
    initPaint();
  }

  public final void initPaint() {
    // A ViewGroup skips onDraw by default, and the custom background needs it.
    setWillNotDraw(false);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeWidth(dipToPx(getContext(), 1));
    cornerRadius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2,
        getResources().getDisplayMetrics());
    // Builds the normal layout; this call works only because style starts at -1.
    setStyle(0);
  }

  public void setShowProgress(boolean showProgress) {
    this.showProgress = showProgress;
  }

  public boolean getNeedShowProgress() {
    return showProgress;
  }

  /**
   * Clearing btText gives the ad's own button label priority, with "GO" as the fallback when that
   * label is empty.
   */
  public void setOriginAd(AdPluginObject adObject) {
    btText = null;
    this.adObject = adObject;
    getButton().setText(getSafeBtn());
    setIcon(AdUtils.isBrowserAction(adObject));
  }

  /**
   * Clearing adObject makes getSafeBtn use this text. It also makes a running progress timer stop
   * on its next tick.
   */
  public void setBtText(String btText) {
    adObject = null;
    this.btText = btText;
    getButton().setText(getSafeBtn());
  }

  /**
   * Does nothing when showIcon is false. Otherwise it needs a layout already built, so that
   * iconView exists.
   */
  public void setIcon(boolean isBrowser) {
    if (!showIcon) return;
    iconView.setVisibility(VISIBLE);
    if (isBrowser) {
      iconView.setImageResource(com.ixnobex.feature.ad.sdk.R.drawable.btn_ad_go);
    } else {
      iconView.setImageResource(com.ixnobex.feature.ad.sdk.R.drawable.btn_ad_install);
    }
    iconView.setColorFilter(iconColor);
    updatePadding();
  }

  public void hideIcon() {
    iconView.setVisibility(GONE);
  }

  /**
   * Pads only the outer ends: the text on the right when the icon shows, and both sides of the
   * text otherwise. The icon's rightMargin keeps the gap between icon and text.
   */
  public final void updatePadding() {
    if (button != null) {
      int padding = AdUtils.dpToPx(getContext(), RESOURCE_PADDING);
      // With a visible icon, the padding sits between icon and text
      if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
        //right
        button.setPadding(0, 0, padding, 0);
        // Gives the icon left padding so the icon-and-text group is inset as much as the text is
        // on the right.
        iconView.setPadding(padding, 0, 0, 0);
      } else {
        //both
        button.setPadding(padding, 0, padding, 0);
      }
    }
  }

  /**
   * @param style 0 normal style, 1 flat style
   */
  public void setStyle(int style) {
    // Calling again with the current style keeps the existing children and their text.
    if (style == this.style) return;
    this.style = style;
    if (style == 0) {
      // Each rebuild removes all children and replaces the button and iconView references, so a
      // label set earlier must be set again.
      initTextLayout();
    } else {
      initFlatLayout();
    }
  }

  /**
   * Runs on the main thread when a download ends or is not running. For the flat style it puts
   * back the left gravity that the progress update changed to CENTER, and it resets progress to
   * 100 so the next download jumps straight to its first value.
   */
  public void resetState() {
    if (style == 1) {
      button.setGravity(Gravity.LEFT);
    }
    //Recover icon
    setIcon(AdUtils.isBrowserAction(adObject));
    getButton().setText(getSafeBtn());
    showingProgress = false;
    progress = 100f;
    invalidate();
  }

  /**
   * Order of choice: the ad's non-empty button label, then a non-empty btText, then "GO".
   */
  private String getSafeBtn() {
    if (adObject != null && !TextUtils.isEmpty(adObject.getAd_btn())) {
      return adObject.getAd_btn();
    }
    if (TextUtils.isEmpty(btText)){
      return "GO";
    }
    return btText;
  }

  /**
   * The inflated layout must contain views with the ids textView and imageView; both references
   * are read from it.
   */
  public final void initFlatLayout() {
    removeAllViews();
    inflate(getContext(), R.layout.layout_progress_button_flat, this);
    button = findViewById(R.id.textView);
    button.setTextColor(textColor);
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    iconView = findViewById(R.id.imageView);
    iconView.setColorFilter(iconColor);
    initAnimView();
  }

  public final void initTextLayout() {
    removeAllViews();
    // The row wraps its content and is centered in the frame, so the icon and text stay together
    // in the middle.
    LinearLayout container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.HORIZONTAL);
    FrameLayout.LayoutParams containerlp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    containerlp.gravity = Gravity.CENTER;

    iconView = new ImageView(getContext());
    // The icon starts hidden; setIcon shows it only when showIcon is true.
    iconView.setVisibility(GONE);
    iconView.setImageResource(com.ixnobex.feature.ad.sdk.R.drawable.btn_ad_go);
    iconView.setColorFilter(iconColor);
    LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    imagelp.gravity = Gravity.CENTER_VERTICAL;
    imagelp.rightMargin = AdUtils.dpToPx(getContext(), PADDING_ICON_MARGIN);
    container.addView(iconView, imagelp);

    button = new TextView(getContext());
    LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    textlp.gravity = Gravity.CENTER_VERTICAL;
    button.setTextColor(textColor);
    button.setGravity(Gravity.CENTER);
    // One line, ellipsized at the end, so a long label cannot make the button taller.
    button.setMaxLines(1);
    button.setEllipsize(TextUtils.TruncateAt.END);
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    button.setText("GO");
    button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
    container.addView(button, textlp);

    //初始化padding(icon和text)
    updatePadding();

    addView(container, containerlp);
    // Added after the row, so the shine image is drawn above the label in FrameLayout order.
    initAnimView();
  }

  public final void initAnimView() {
    // Without showAnimation, animView stays null; playAnimation is reached only from the onDraw
    // branch that needs showAnimation.
    if (!showAnimation) return;
    animView = new ImageView(getContext());
    animView.setBackgroundDrawable(getResources().getDrawable(com.ixnobex.feature.ad.sdk.R.drawable.nav_ad_anim_bac));
    animView.setVisibility(View.GONE);
    animView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // The width wraps the background drawable and the height matches the button; the view stays
    // hidden until the sweep starts.
    FrameLayout.LayoutParams imagelp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    addView(animView, imagelp);
  }

  public TextView getButton() {
    return button;
  }

  @Override
  public void setAlpha(float alpha) {
    // Does not call super, so the View's own alpha is unchanged. The value is clamped and stored
    // for applyAlpha and the text view: 1.5 becomes 1 and -0.2 becomes 0.
    this.alphaValue = Math.max(0, Math.min(1, alpha));
    if (getButton() != null) {
      getButton().setAlpha(alphaValue);
    }
  }

  public void startProgress() {
    startProgressTimer(false);
  }

  /**
   * Reports whether the polling timer runs, not whether a bar is being drawn.
   */
  public boolean isInProgress() {
    return timerRunning;
  }

  /**
   * May run on the Timer thread, from the task, or on the main thread. The listener is read once
   * into a local and its callback is always posted to the main looper.
   */
  public final void stopProgress() {
    if (progressTimer != null) {
      progressTimer.purge();
      progressTimer.cancel();
      progressTimer = null;
    }
    timerRunning = false;
    final StopProgressListener listener = stopProgressListener;
    if (listener != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          listener.onProgressStopped();
        }
      });
    }
  }

  /**
   * Ignores targets outside 0 to 100 or equal to the current value. A decrease is applied at once;
   * an increase animates for 1000 ms from the current value, after cancelling any running
   * animator. Example: at 40, a target of 55 animates 40 to 55 over one second, while a target of
   * 20 sets 20 at once.
   */
  public void animateProgress(final float to, boolean atOnce) {
    if (to == progress || to > 100 || to < 0) {
      return;
    }
    if (to < progress) {
      atOnce = true;
    }
    if (atOnce) {
      this.progress = to;
      invalidate();
    } else {
      if (progressAnimator != null && progressAnimator.isRunning())
        progressAnimator.cancel();
      progressAnimator = ValueAnimator.ofFloat(progress, to);
      progressAnimator.setDuration(1000);
      progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          progress = (Float) valueAnimator.getAnimatedValue();
          invalidate();
        }
      });
      progressAnimator.start();
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    attachedToWindow = true;
    // Passing true makes this polling stop once the download is no longer reported. startProgress
    // passes false, so its polling keeps running.
    if (progressRequested) {
      startProgressTimer(true);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The timer task reads this flag and stops itself on its next tick while the view is detached.
    attachedToWindow = false;
  }

  @Override
  public void onDraw(Canvas canvas) {
    paint.setStyle(Paint.Style.FILL);
    // bounds is normally created in onSizeChanged; this covers a draw before any size change.
    if (bounds == null)
      bounds = new RectF(0, 0, getWidth(), getHeight());

    // The three non-progress phases: while the fill fades in, draw the faded fill and a full-color
    // outline; before the shine, draw only the outline; without a shine, draw a plain fill.
    if (!showingProgress) {
      // 三阶段，正常状态，2闪光的绘制，3.闪光绘制完毕
      if (animating) {
        //闪光绘制中
        paint.setColor(applyAlpha(buttonColor));
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        paint.setColor(buttonColor);
        paint.setStyle(Paint.Style.STROKE);
        float half = dipToPx(getContext(), 0.5f);
        // Insets the outline by half a dp so the 1 dp stroke set in initPaint stays inside the
        // view. This changes the shared bounds, and the plain-fill branch sets it back to full
        // size.
        bounds.set(half, half, viewWidth - half, viewHeight - half);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
      } else {
        if (showAnimation) {
          //draw normal
          button.setTextColor(buttonColor);
          // Before the shine, the label takes the button color, and playAnimation later switches
          // it back to textColor.
          paint.setColor(buttonColor);
          paint.setStyle(Paint.Style.STROKE);
          float half = dipToPx(getContext(), 0.5f);
          bounds.set(half, half, viewWidth - half, viewHeight - half);
          canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

          //start anim
          if (!animationScheduled) {
            // Set before the call, so redraws during the animation's start delay do not start
            // another one.
            animationScheduled = true;
            playAnimation();
          }
        } else {
          bounds.set(0, 0, viewWidth, viewHeight);
          paint.setColor(applyAlpha(buttonColor));
          canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
      }

    } else {
      // The fill's right edge is width times progress over 100: a 300 px wide view at 40 gives
      // 120.
      if (progressRect == null) {
        progressRect = new RectF(0f, 0f, getWidth() * progress / 100f, getHeight());
      } else {
        progressRect.right = getWidth() * progress / 100f;
      }
      // The track is drawn over the full bounds first, then the fill is drawn over it.
      paint.setColor(applyAlpha(progressBgColor));
      canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

      paint.setColor(applyAlpha(progressColor));
      canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
    }
  }

  /**
   * 对颜色设置透明度
   *
   * @param color
   */
  public final int applyAlpha(int color) {
    // Only alpha is scaled and the RGB values are kept. With progressBgColor 0x800099ff and
    // alphaValue 0.5, alpha 128 becomes 64.
    int alpha = Float.valueOf(Color.alpha(color) * alphaValue).intValue();
    int red = Float.valueOf(Color.red(color)).intValue();
    int green = Float.valueOf(Color.green(color)).intValue();
    int blue = Float.valueOf(Color.blue(color)).intValue();
    return Color.argb(alpha, red, green, blue);
  }


  /**
   * Runs in sequence: after a 1 s delay, alphaValue rises from 0 to 1 over 750 ms and fades the
   * fill in through onDraw's animating branch; then animView sweeps across for 800 ms. The fade
   * leaves alphaValue at 1 whatever setAlpha had set.
   */
  public final void playAnimation() {
    ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
    alphaAnim.setStartDelay(1000);
    alphaAnim.setDuration(750);
    alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      private boolean started;

      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        alphaValue = (float) valueAnimator.getAnimatedValue();
        // Once the fill passes 0.3 opacity, the label switches from the button color back to
        // textColor, and the started flag makes this happen only once.
        if (alphaValue > 0.3 && !started) {
          started = true;
          getButton().setTextColor(textColor);
        }
        invalidate();
      }
    });
    alphaAnim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        // Clearing showAnimation keeps onDraw from returning to the outline-only branch after the
        // fade.
        showAnimation = false;
        animating = true;
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        animating = false;
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });

    final AnimatorSet set = new AnimatorSet();
    // The image starts 48 dp left of the view's left edge and ends at viewWidth, past the right
    // edge.
    ObjectAnimator tslAnim = ObjectAnimator.ofFloat(animView, "translationX", -dipToPx(getContext(), 48), viewWidth);
    tslAnim.setDuration(800);
    tslAnim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        animView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animator) {

      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });

    set.playSequentially(alphaAnim, tslAnim);
    set.start();
  }

  /**
   * Returns early when progress display is off or a timer is already running. The first tick comes
   * after 500 ms and later ticks every 1000 ms on the Timer's thread, so every view change inside
   * the task is posted to the main looper.
   */
  public final void startProgressTimer(final boolean stopAfterProgressEnd) {
    if (!showProgress) {
      return;
    }
    if (timerRunning) return;
    timerRunning = true;
    progressRequested = true;
    if (progressTimer != null) {
      progressTimer.purge();
      progressTimer.cancel();
    }
    progressTimer = new Timer();

    progressTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // Detached or without an ad, polling stops at once.
        if (!attachedToWindow) {
          stopProgress();
          return;
        }
        if (adObject == null) {
          stopProgress();
          return;
        }

        // When the link is not downloading, the normal look is restored. With stopAfterProgressEnd
        // false, polling continues and repeats resetState each second until a download starts.
        if (!AdSdkManager.getInstance().getConfig().isDownloading(adObject.getLink())) {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              resetState();
            }
          });
          if (stopAfterProgressEnd) {
            stopProgress();
          }
          return;
        }

        // The percent is truncated to an int, so 42.9 becomes 42.
        int percent = (int) AdSdkManager.getInstance().getConfig().getDownloadProgress(adObject.getLink());
        // On completion the bar is animated to 100 and the normal state is restored. The timer is
        // stopped right away from this thread while the posted update is still queued.
        if (percent >= 100) {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              animateProgress(100, false);
              resetState();
            }
          });
          stopProgress();
        } else {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              // Enters progress mode: hides the icon and shows the percent text, which is centered
              // in the flat style until resetState.
              showingProgress = true;
              hideIcon();
              animateProgress(percent, false);
              updateProgressText(percent);
              if (style == 1){
                getButton().setGravity(Gravity.CENTER);
              }
            }
          });
        }
      }
    }, 500, 1000);
  }

  /**
   * Counts every call. It returns true only when the ad link has a download task below 100
   * percent, this is at least the second click and progress display is on; it then shows an
   * interstitial with the "ad_click" key and notifies the intercept listener. It reads adObject
   * without a null check, so an ad must be set first.
   */
  public Boolean onButtonClick() {
    ++clickCount;
    if (AdSdkManager.getInstance().getConfig().hasDownloadTask(adObject.getLink())
        && AdSdkManager.getInstance().getConfig().getDownloadProgress(adObject.getLink()) < 100.0f) {
      if (clickCount > 1 && getNeedShowProgress()) {
        AdSdkManager.getInstance().getConfig().showInterstitial(getContext(), "ad_click", interstitialPlacementId);
        if (null != clickInterceptListener) {
          clickInterceptListener.onClickIntercepted();
        }
        return true;
      }
    }
    return false;
  }

  public void setInterstitialPlacementId(String id) {
    this.interstitialPlacementId = id;
  }

  public final void updateProgressText(float to) {
    // Example: the format "Downloading %s" with 42.0 gives "Downloading 42". An empty format gives
    // "42%". A format that throws, such as "%d" given a String, is logged and falls back to "42%".
    int val = Float.valueOf(to).intValue();
    String text;
    if (TextUtils.isEmpty(progressCtaFormat)) {
      //Default behaviour
      text = val + "%";
    } else {
      try {
        // The format gets the percentage as a string argument
        text = String.format(progressCtaFormat, String.valueOf(val));
      } catch (Throwable t) {
        AdLog2.e("format error", t);
        text = val + "%";
      }
    }
    getButton().setText(text);
  }

  public interface StopProgressListener {
    void onProgressStopped();
  }

  /**
   * Called on the main thread each time stopProgress runs.
   */
  public StopProgressListener stopProgressListener;

  public void setStopProgressListener(ProgressButton.StopProgressListener onProgressStopped) {
    this.stopProgressListener = onProgressStopped;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Clamps the size from the spec and keeps its mode. With a size of 400 and maxWidth 300 the
    // width becomes 300; with minWidth 120 and a size of 80 it becomes 120. An unset minWidth of
    // -1 never raises the width.
    if (maxWidth != -1 || minWidth != -1) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      if (maxWidth != -1 && width > maxWidth) {
        width = maxWidth;
      }
      if (width < minWidth) {
        width = minWidth;
      }
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Caches the size for onDraw and playAnimation, and rebuilds progressRect for the current
    // progress.
    this.bounds = new RectF(0, 0, getWidth(), getHeight());
    this.viewHeight = getHeight();
    this.viewWidth = getWidth();
    progressRect = new RectF(0f, 0f, getWidth() * progress / 100f, getHeight());
  }

  /**
   * Stores the format; the label updates at once only while progress is shown, otherwise on the
   * next progress update.
   */
  public void setActFormat(String format) {
    try {
      this.progressCtaFormat = format;
      if (!showingProgress) return;
      updateProgressText(progress);
    } catch (Throwable ignore) {

    }
  }

  /**
   * Same behavior as setActFormat.
   */
  public void setProgressCtaTextFormat(String format) {
    try {
      this.progressCtaFormat = format;
      if (!showingProgress) return;
      updateProgressText(progress);
    } catch (Throwable ignore) {

    }
  }

  public static int dipToPx(Context context, float dipValue) {
    DisplayMetrics metrics = null;
    try {
      metrics = context.getResources().getDisplayMetrics();
    } catch (Exception ignore) {

    }
    // Adding 0.5 before truncation rounds to the nearest pixel: 0.5 dp at density 3 gives 1.5 plus
    // 0.5, which is 2. Without display metrics a density of 2 is assumed, and that path is
    // truncated without rounding.
    return (int) ((metrics != null) ? dipValue * metrics.density + 0.5f : dipValue * 2.0f);
  }

}
