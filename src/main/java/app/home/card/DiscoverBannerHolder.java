/*
 * Shows the banners of one BannerGroup as up to three rows of two inside a RecyclerView item. init
 * finds three row views and wraps each in a DiscoverItemBinder that shares the context, Glide
 * manager and module type. bindGroup splits the group's banner list into consecutive pairs with
 * sublistPage, binds pair i to row i and hides rows that get no full pair.
 */
package app.home.card;

import android.content.Context;
import android.view.View;

import com.mobile.indiapp.bean.BannerGroup;
import com.mobile.indiapp.bean.DiscoverBanner;

import java.util.List;
import com.gamefun.apk2v.R;

public class DiscoverBannerHolder extends BaseTrackHolder {

  public View rowOneView;
  public View rowTwoView;
  public View rowThreeView;

  public DiscoverItemBinder rowOne;

  public DiscoverItemBinder rowTwo;

  public DiscoverItemBinder rowThree;

  public BannerGroup bannerGroup;

  public Context context;

  public com.bumptech.glide.RequestManager glideRequests;

  public DiscoverBannerHolder(Context context, View itemView, com.bumptech.glide.RequestManager glideRequests,
                              int moduleType) {
    super(itemView);
    init(context, glideRequests, moduleType);
  }

  public final void init(Context context, com.bumptech.glide.RequestManager glideRequests, int moduleType) {
    this.glideRequests = glideRequests;
    this.context = context;

    rowOneView = itemView.findViewById(R.id.discover_banner_row_one_view);
    rowTwoView = itemView.findViewById(R.id.discover_banner_row_two_view);
    rowThreeView = itemView.findViewById(R.id.discover_banner_row_three_view);

    rowOne = new DiscoverItemBinder(this.context, rowOneView, this.glideRequests, moduleType);
    rowTwo = new DiscoverItemBinder(this.context, rowTwoView, this.glideRequests, moduleType);
    rowThree = new DiscoverItemBinder(this.context, rowThreeView, this.glideRequests, moduleType);
  }

  public final DiscoverItemBinder rowAt(int pos) {
    switch (pos) {
      case 0:
        return rowOne;
      case 1:
        return rowTwo;
      case 2:
        return rowThree;
      default:
        return null;
    }
  }

  public void bindGroup(BannerGroup bannerGroup, int index) {
    // Calling bindGroup again with the same group instance does nothing, so images are not
    // reloaded for unchanged data.
    if (bannerGroup == null || this.bannerGroup == bannerGroup) {
      return;
    }

    this.bannerGroup = bannerGroup;

    List<DiscoverBanner> banners = bannerGroup.getBannerList();

    // Single leftover banners are dropped: 7 banners give 3 rows, 3 banners give 1 row, and an
    // empty list hides all three rows.
    int rows = Math.min(banners.size() / 2, 3);

    for (int i = 0; i < 3; i++) {
      DiscoverItemBinder row = rowAt(i);
      if (row == null) {
        continue;
      }

      if (i < rows) {
        List<DiscoverBanner> temp = sublistPage(banners, i);
        row.bindItems(temp, i, index);
      } else {
        row.hide();
      }
    }
  }

  public List<DiscoverBanner> sublistPage(List<DiscoverBanner> data, int row) {
    // Row 2 maps to indices 4 and 5. bindGroup only asks for rows below size/2, so the range it
    // gets always holds two banners.
    int start = row << 1;
    int end = start + 2;
    return data.subList(start, Math.min(end, data.size()));
  }

}
