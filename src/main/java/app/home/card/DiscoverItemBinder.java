/*
 * Binds one row of two DiscoverBanner items into a view that may start as a ViewStub, and handles
 * taps on them. bindItems inflates the stub when needed, looks up the child views, stores a
 * 1-based position on each banner and tags the item views with them. onClick reads the tag back.
 * For detail links it reports and opens the link with a code from buildTrackCode. Other links are
 * opened and reported through reportVisit. Each item gets its own placeholder colour while its
 * picture loads.
 */
package app.home.card;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import link.router.LinkIntents;
import link.router.UrlRouter;
import app.stat2.StatisticsManager;
import com.mobile.indiapp.bean.DiscoverBanner;

import java.util.List;
import com.gamefun.apk2v.R;

public class DiscoverItemBinder implements View.OnClickListener {

  public Context context;
  public View itemView;

  public ImageView firstIcon;
  public TextView firstTitle;

  public ImageView secondIcon;
  public TextView secondTitle;

  public int pageIndex;
  public int moduleType;

  public View firstItemView;
  public View secondItemView;

  public com.bumptech.glide.RequestManager glideRequests;

  public DiscoverItemBinder(Context context, View itemView, com.bumptech.glide.RequestManager glideRequests,
                            int moduleType) {
    init(context, itemView, glideRequests, moduleType);
  }

  public final void init(Context context, View itemView, com.bumptech.glide.RequestManager glideRequests, int moduleType) {
    this.moduleType = moduleType;
    this.glideRequests = glideRequests;
    this.itemView = itemView;
    this.context = context;
    // Child lookup waits for inflation, because a ViewStub has no children of its own.
    if (!(itemView instanceof ViewStub)) {
      bindViews(itemView);
    }
  }

  /**
   * Millisecond time of the last accepted tap. One value is shared by both items in the row.
   */
  public long lastClickTime;

  /**
   * 判断是否是快速点击
   */
  public final boolean isDoubleClick() {
    long currentTime = System.currentTimeMillis();
    long timeD = currentTime - lastClickTime;
    // With a gap between 1 and 199 ms the tap is dropped, and the timestamp stays at the earlier
    // accepted tap. A zero or negative gap passes.
    if (timeD < 200L && timeD > 0) {
      return true;
    }
    lastClickTime = System.currentTimeMillis();
    return false;
  }

  @Override
  public void onClick(View view) {
    if (isDoubleClick()) {
      return;
    }

    // Tags are set only by bindItems, so an unbound item view yields null and the tap is ignored.
    DiscoverBanner banner = (DiscoverBanner) view.getTag();
    if (banner != null && banner.newVersionContent != null) {
      if (LinkIntents.isDetailLink(banner.newVersionContent)) {
        // pageIndex is stored as given, so the code receives it plus one.
        String trackCode = buildTrackCode(banner, pageIndex + 1);
        reportClick(trackCode, banner.position);
        // For app-detail links the code sent with the URL gets the banner's position. reportClick
        // has already filled its own copy.
        if (trackCode != null && LinkIntents.isAppDetailLink(banner.newVersionContent)) {
          trackCode = trackCode.replace("{position}",
              String.valueOf(banner.position));
        }
        UrlRouter.openUrlWithLog(context, banner.newVersionContent, trackCode);
      } else {
        UrlRouter.openUrl(context, banner.newVersionContent);
        reportVisit(banner.id, moduleType);
      }
    }
  }

  public final void bindViews(View itemView) {
    // A null view leaves the six fields with their previous values.
    if (itemView == null) {
      return;
    }
    firstIcon = itemView.findViewById(R.id.first_icon);
    firstTitle = itemView.findViewById(R.id.first_title);
    firstItemView = itemView.findViewById(R.id.discover_item_first_item_view);
    secondIcon = itemView.findViewById(R.id.second_icon);
    secondTitle = itemView.findViewById(R.id.second_title);
    secondItemView = itemView.findViewById(R.id.discover_item_second_item_view);
  }

  public void bindItems(List<DiscoverBanner> discoverBanners, int rowId, int pageIndex) {
    // Fewer than two banners leave the row as it was, still a stub or still showing older data.
    if (discoverBanners == null || discoverBanners.size() < 2) {
      return;
    }

    if (itemView instanceof ViewStub) {
      // After inflation itemView refers to the inflated layout, so the stub is inflated only once
      // and hide affects the real view.
      itemView = ((ViewStub) itemView).inflate();
      bindViews(itemView);
    }

    itemView.setVisibility(View.VISIBLE);

    this.pageIndex = pageIndex;

    DiscoverBanner discoverBanner = discoverBanners.get(0);
    if (discoverBanner != null) {
      // Row 1 gives positions 3 and 4. The number is written onto the banner object that the tag
      // holds.
      discoverBanner.position = 2 * rowId + 1;
      glideRequests.asDrawable()
          .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.discover_placeholder_1)).load(discoverBanner.picture).into(firstIcon);
      if (firstTitle != null) {
        firstTitle.setText(discoverBanner.title);
      }
      if (firstItemView != null) {
        firstItemView.setOnClickListener(this);
        firstItemView.setTag(discoverBanner);
      }
    }

    discoverBanner = discoverBanners.get(1);
    if (discoverBanner != null) {
      discoverBanner.position = 2 * rowId + 2;
      glideRequests.asDrawable()
          .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.discover_placeholder_2)).load(discoverBanner.picture).into(secondIcon);
      if (secondTitle != null) {
        secondTitle.setText(discoverBanner.title);
      }
      if (secondItemView != null) {
        secondItemView.setOnClickListener(this);
        secondItemView.setTag(discoverBanner);
      }
    }
  }

  public void hide() {
    if (itemView != null) {
      itemView.setVisibility(View.GONE);
    }
  }

  public final void reportVisit(long resourceId, int resourceModule) {
    // 115(固定值)_{入口ID}_{位置}_{资源模块}_0
    String baseTrackCode = "115_{入口ID}_{位置}_{资源模块}_0";
    // Puts the banner id, the fixed value 4 and the module type into the template and reports it
    // under event 10001.
    String trackCode = baseTrackCode
        .replace("{入口ID}", String.valueOf(resourceId))
        .replace("{位置}", "4")
        .replace("{资源模块}", String.valueOf(resourceModule));
    StatisticsManager.getInstance().reportEvent("10001", trackCode);
  }

  public final void reportClick(String baseTrackCode, int position) {
    // A null code comes from an unmatched module type and is not reported.
    if (baseTrackCode == null) {
      return;
    }
    baseTrackCode = baseTrackCode.replace("{position}", String.valueOf(position));
    StatisticsManager.getInstance().reportEvent("10001", baseTrackCode);
  }

  public final String buildTrackCode(DiscoverBanner banner, int index) {
    // f1_f2_f3_f4_{position}
    String baseTrackCode = "55_f2_f3_f4_{position}";
    String trackCode = null;
    // Type 1 fills f2 with the banner id, f3 with specialId, f4 with 10 and {position} with index.
    // Types 2 and 3 fill only {moduleOrderIndex}, so pageIndex 0 with type 3 gives
    // 6_5_2_1_{position} followed by a space. There is no default branch, so other types return
    // null.
    switch (moduleType) {
      case 1:
        trackCode = baseTrackCode
            .replace("f2", String.valueOf(banner.id))
            .replace("f3", banner.specialId + "")
            .replace("f4", "10")
            .replace("{position}", String.valueOf(index));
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

}
