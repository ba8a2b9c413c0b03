/*
 * Shows one DiscoverBanner picture in a RecyclerView item and opens its link on tap. bind stores
 * the banner and its adapter position, loads the picture through Glide and sets this holder as the
 * image's click listener. onClick handles detail links by building a code with buildTrackCode,
 * reporting it and opening the link with it. It opens other links directly and reports them
 * through reportVisit. The position used in every code is position plus one.
 */
package app.home.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import link.router.LinkIntents;
import link.router.UrlRouter;
import app.stat2.StatisticsManager;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.gamefun.apk2v.R;

public class DiscoverSingleHolder extends BaseTrackHolder implements View.OnClickListener {

  public Context context;
  public ImageView imageView;
  public DiscoverBanner banner;
  public int position;

  /**
   * The default of 1 is always replaced, because the constructor calls init with its argument.
   */
  public int moduleType = 1;
  public com.bumptech.glide.RequestManager glideRequests;

  public DiscoverSingleHolder(Context context, View itemView, com.bumptech.glide.RequestManager glideRequests,
                              int moduleType) {
    super(itemView);
    init(context, glideRequests, moduleType);
  }

  public final void init(Context context, com.bumptech.glide.RequestManager glideRequests, int moduleType) {
    imageView = itemView.findViewById(R.id.image_view);
    this.glideRequests = glideRequests;
    this.moduleType = moduleType;
    this.context = context;
  }

  /**
   * Type 1 fills f2, f3 and f4 but, unlike the row binders, leaves {position} in place for
   * reportClick and onClick to fill. Types 2 and 3 put index into {moduleOrderIndex}, and other
   * types give null.
   */
  public final String buildTrackCode(DiscoverBanner banner, int index) {
    // f1_f2_f3_f4_{position}
    String baseTrackCode = "55_f2_f3_f4_{position}";
    String trackCode = null;
    switch (moduleType) {
      case 1:
        trackCode = baseTrackCode
            .replace("f2", String.valueOf(banner.id))
            .replace("f3", banner.specialId + "")
            .replace("f4", "9");
        break;
      case 2:
        baseTrackCode = "6_4_2_{moduleOrderIndex}_{position}";
        trackCode = baseTrackCode
            .replace("{moduleOrderIndex}", String.valueOf(index));
        break;
      case 3:
        baseTrackCode = "6_5_2_{moduleOrderIndex}_{position} ";
        trackCode = baseTrackCode
            .replace("{moduleOrderIndex}", String.valueOf(index));
        break;
    }
    return trackCode;
  }


  @Override
  public void onClick(View view) {
    if (banner != null) {
      if (banner.newVersionContent != null) {
        if (LinkIntents.isDetailLink(banner.newVersionContent)) {
          // Position 0 makes both the order index and the reported position 1.
          String trackCode = buildTrackCode(banner, position + 1);
          reportClick(trackCode, position + 1);
          if (trackCode != null && LinkIntents.isAppDetailLink(banner.newVersionContent)) {
            trackCode = trackCode.replace("{position}",
                String.valueOf(position + 1));
          }
          UrlRouter.openUrlWithLog(context, banner.newVersionContent, trackCode);
        } else {
          UrlRouter.openUrl(context, banner.newVersionContent);
          reportVisit(banner.id, moduleType);
        }
      }
    }
  }

  public void bind(DiscoverBanner banner, int position) {
    // The same banner instance is not rebound, so the stored position also stays from its first
    // bind.
    if (banner == null || this.banner == banner) {
      return;
    }
    this.banner = banner;
    this.position = position;

    glideRequests.load(banner.picture).placeholder(
        R.drawable.ic_default_banner).into(imageView);

    // The listener is attached only after a banner is stored. onClick also checks for a null
    // banner.
    imageView.setOnClickListener(this);
  }


  public final void reportVisit(long resourceId, int resourceModule) {
    // 115(固定值)_{入口ID}_{位置}_{资源模块}_0
    String baseTrackCode = "115_{入口ID}_{位置}_{资源模块}_0";
    // Builds the visit code with the banner id, the fixed value 5 and the module type, and reports
    // it as event 10001.
    String trackCode = baseTrackCode
        .replace("{入口ID}", String.valueOf(resourceId))
        .replace("{位置}", "5")
        .replace("{资源模块}", String.valueOf(resourceModule));
    StatisticsManager.getInstance().reportEvent("10001", trackCode);
  }

  public final void reportClick(String baseTrackCode, int position) {
    // Codes that came back null from buildTrackCode are not reported.
    if (baseTrackCode == null) {
      return;
    }
    baseTrackCode = baseTrackCode.replace("{position}", String.valueOf(position));
    StatisticsManager.getInstance().reportEvent("10001", baseTrackCode);
  }
}
