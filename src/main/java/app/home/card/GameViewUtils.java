package app.home.card;

import android.view.View;
import android.widget.TextView;

import com.prinerel.model.h5game.MiniGame;
import com.mobile.indiapp.bean.AppDetails;

/**
 * Helpers that switch views between H5 mini-game items and ordinary app items.
 */
public final class GameViewUtils {

  /**
   * H5 items hide every given view and other items show them. Null views are skipped, but app must
   * be non-null.
   */
  public static final void setViewsVisibility(final AppDetails app, View ...views) {
    if (app.getIsH5()) {
      for (View view : views) {
        if (view != null) {
          view.setVisibility(View.GONE);
        }
      }
    } else {
      for (View view : views) {
        if (view != null) {
          view.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  public static final void bindGameInfo(final AppDetails app, TextView gameDescTv,
      TextView scoreTv,
      TextView sizeTv, TextView nameTv) {
    if (app.getIsH5()) {
      MiniGame h5Body = app.getH5Body();
      // Without an H5 body, all four views keep their earlier text and visibility.
      if (h5Body != null) {
        gameDescTv.setText(h5Body.getDesc());
        nameTv.setText(h5Body.getTitle());
        gameDescTv.setVisibility(View.VISIBLE);

        // 隐藏评分和大小
        scoreTv.setVisibility(View.GONE);
        sizeTv.setVisibility(View.GONE);
      }
    } else {
      // 显示评分和大小
      gameDescTv.setVisibility(View.GONE);
      scoreTv.setVisibility(View.VISIBLE);
      sizeTv.setVisibility(View.VISIBLE);
    }
  }

  /**
   * For rows whose first text shows the download count: an H5 game shows its description there and
   * hides the score and the other views; any other app shows the score and the other views.
   */
  public static final void bindGameInfo(final AppDetails app, TextView gameDescTv, TextView scoreTv,
      View... otherViews) {
    if (app.getIsH5()) {
      MiniGame h5Body = app.getH5Body();
      if (h5Body != null) {
        gameDescTv.setText(h5Body.getDesc());
        gameDescTv.setVisibility(View.VISIBLE);
        scoreTv.setVisibility(View.GONE);
        setViewsVisibility(app, otherViews);
      }
    } else {
      scoreTv.setVisibility(View.VISIBLE);
      setViewsVisibility(app, otherViews);
    }
  }
}
