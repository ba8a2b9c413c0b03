/*
 * Shows up to three rows of two Agility items inside one RecyclerView item. The constructor looks
 * up three row views and wraps each in an AgilityItemBinder that shares the holder's context,
 * Glide request manager and module type. bindAgilities cuts the list into consecutive pairs with
 * sublistPage, gives pair i to row i and hides each row that gets no full pair.
 */
package app.home.card;

import android.content.Context;
import android.view.View;

import com.mobile.indiapp.bean.Agility;

import java.util.List;
import com.gamefun.apk2v.R;

public class AgilityBannerHolder extends BaseTrackHolder {

  public View rowOneView;
  public View rowTwoView;
  public View rowThreeView;

  public AgilityItemBinder rowOne;
  public AgilityItemBinder rowTwo;
  public AgilityItemBinder rowThree;

  public List<Agility> agilities;

  public Context context;

  public com.bumptech.glide.RequestManager glideRequests;

  public AgilityBannerHolder(Context context, View itemView, com.bumptech.glide.RequestManager glideRequests,
                             int moduleType) {
    super(itemView);
    init(context, glideRequests, moduleType);
  }

  public final void init(Context context, com.bumptech.glide.RequestManager glideRequests, int moduleType) {
    this.context = context;
    this.glideRequests = glideRequests;

    rowOneView = itemView.findViewById(R.id.row_one_view);
    rowTwoView = itemView.findViewById(R.id.row_two_view);
    rowThreeView = itemView.findViewById(R.id.row_three_view);

    rowOne = new AgilityItemBinder(this.context, rowOneView, this.glideRequests, moduleType);
    rowTwo = new AgilityItemBinder(this.context, rowTwoView, this.glideRequests, moduleType);
    rowThree = new AgilityItemBinder(this.context, rowThreeView, this.glideRequests, moduleType);
  }

  public List<Agility> sublistPage(List<Agility> data, int row) {
    // Row r covers indices 2r and 2r+1, so row 1 gives subList(2, 4), with the end clamped to the
    // list size.
    int start = row << 1;
    int end = start + 2;
    return data.subList(start, Math.min(end, data.size()));
  }

  public final AgilityItemBinder rowAt(int pos) {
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

  public void bindAgilities(List<Agility> agilities, int index) {
    // The same list instance is not bound twice, so repeated calls with unchanged data do not
    // reload images.
    if (agilities == null || this.agilities == agilities) {
      return;
    }

    this.agilities = agilities;

    // Only full pairs make rows, and there are at most three: 5 items give 2 rows, and 8 items
    // give 3 rows with the last two items unused.
    int rows = Math.min(agilities.size() / 2, 3);

    for (int i = 0; i < 3; i++) {
      AgilityItemBinder row = rowAt(i);
      if (row == null) {
        continue;
      }

      if (i < rows) {
        List<Agility> temp = sublistPage(agilities, i);
        row.bindItems(temp, i, index);
      } else {
        row.hide();
      }
    }
  }

}
