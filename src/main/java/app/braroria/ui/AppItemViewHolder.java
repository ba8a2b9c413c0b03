/*
 * Binds one recommended-app row. It loads the app icon with Glide and works out the tracking f
 * value from the given statF and the app's ad plugin info. When the holder has track info, it
 * gives the download button its own TrackInfo built from that info and the app details. It then
 * binds the button to the app and shows the title. A row click opens the app detail screen with
 * the icon as the transition view and logs a recommend-click event tied to the post.
 */
package app.braroria.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.home.card.BaseTrackHolder;
import app.sp.hook.EventTracker;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.prinerel.model.video.GamePostItem;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

public final class AppItemViewHolder extends BaseTrackHolder {

  public AppItemViewHolder(@NonNull View itemView) {
    super(itemView);
  }

  public final void bind(final GamePostItem item, final AppDetails details, final String statF) {
    Glide.with(itemView)
        .asDrawable()
        .apply(RequestOptions.placeholderOf(R.drawable.ic_app_default))
        .load(details.getIcon())
        .into((ImageView) itemView.findViewById(R.id.iv_app_icon));

    // The same f is used both for the TrackInfo built below and for bindApp, so the button's
    // tracking and its download binding carry one value.
    String f = TrackHelper.getF(statF, details.getAdPluginInfo());

    // Without holder track info no TrackInfo is set on the button here; bindApp and the rest of
    // the row still run.
    if (getHolderTrackInfo() != null) {
      // Builds a TrackInfo from the holder's info plus these details, then fills it from the
      // details and stamps it with the computed f.
      TrackInfo trackInfoCopy = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), details);
      trackInfoCopy.assignFrom(details);
      trackInfoCopy.setFParam(f);
      ((DownloadButton) itemView.findViewById(R.id.btn_download)).setTrackInfo(trackInfoCopy);
    }

    ((DownloadButton) itemView.findViewById(R.id.btn_download)).bindApp(details, f, null);
    ((DownloadButton) itemView.findViewById(R.id.btn_download)).setOnLogClickListener(
        new DownloadButton.OnLogClickListener() {
        });

    ((TextView) itemView.findViewById(R.id.tv_app_name)).setText(details.getTitle());
    // Tags the row view with its AppDetails.
    itemView.setTag(details);
    itemView.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View it) {
        // The cast relies on the clicked view being the row root, which is a ViewGroup; the icon
        // inside it is passed along for the transition.
        ViewGroup vg = (ViewGroup) it;
        AppDetailActivity.startDetailWithTransitionAndMap(vg.getContext(), details, vg,
            it.findViewById(R.id.iv_app_icon), statF, null);
        // Logged after the detail screen is started, with both the app and the post it was
        // recommended for.
        EventTracker.trackPostEvent("group_detail_recommend_click", details, item);
      }
    });
  }
}
