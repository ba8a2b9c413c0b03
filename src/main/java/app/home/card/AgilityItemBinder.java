/*
 * Binds one row of two Agility items into a view that may still be a ViewStub, and handles taps on
 * them. bindItems inflates the stub on first use, looks up the child views, and tags each item
 * view with its Agility after writing a 1-based position into it. onClick reads that tag back. For
 * detail links it builds a code with buildTrackCode, reports it through reportClick and opens the
 * link with the code. Other links are opened directly and reported through reportVisit.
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
import com.mobile.indiapp.bean.Agility;

import java.util.List;
import com.gamefun.apk2v.R;

public class AgilityItemBinder implements View.OnClickListener {

  public Context context;
  public View itemView;

  public View firstItemView;
  public ImageView firstIcon;
  public TextView firstTitle;

  public View secondItemView;
  public ImageView secondIcon;
  public TextView secondTitle;

  public int moduleType;
  public int moduleIndex;

  public com.bumptech.glide.RequestManager glideRequests;

  public AgilityItemBinder(Context context, View itemView, com.bumptech.glide.RequestManager glideRequests,
                           int moduleType) {
    init(context, itemView, glideRequests, moduleType);
  }

  public final void init(Context context, View itemView, com.bumptech.glide.RequestManager glideRequests, int moduleType) {
    this.moduleType = moduleType;
    this.glideRequests = glideRequests;
    this.itemView = itemView;
    this.context = context;
    // A ViewStub has no children yet, so the lookup waits until bindItems has inflated it.
    if (!(itemView instanceof ViewStub)) {
      bindViews(itemView);
    }
  }

  /**
   * Time of the last accepted click in milliseconds, shared by both items of this row.
   */
  public long lastClickTime;

  /**
   * 判断是否是快速点击
   */
  public final boolean isDoubleClick() {
    long currentTime = System.currentTimeMillis();
    long timeD = currentTime - lastClickTime;
    // A tap 150 ms after the last accepted one is ignored and leaves lastClickTime unchanged. A
    // gap of 0 or less counts as a new click.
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

    // The tag is set by bindItems, so an item that was never bound has a null tag and the tap does
    // nothing.
    Agility agility = (Agility) view.getTag();
    if (agility != null && agility.content != null) {
      if (LinkIntents.isDetailLink(agility.content)) {
        String trackCode = buildTrackCode(agility, moduleIndex + 1);
        // reportClick fills {position} in its own copy. The local code keeps the placeholder
        // unless the app-detail branch below replaces it.
        reportClick(trackCode, agility.position);
        if (trackCode != null && LinkIntents.isAppDetailLink(agility.content)) {
          trackCode = trackCode.replace("{position}",
              String.valueOf(agility.position));
        }
        UrlRouter.openUrlWithLog(context, agility.content, trackCode);
      } else {
        UrlRouter.openUrl(context, agility.content);
        reportVisit(agility.id, moduleType);
      }
    }
  }

  public final void bindViews(View itemView) {
    firstItemView = itemView.findViewById(R.id.first_item_view);
    firstIcon = itemView.findViewById(R.id.agility_item_first_icon);
    firstTitle = itemView.findViewById(R.id.first_title);
    secondItemView = itemView.findViewById(R.id.second_item_view);
    secondIcon = itemView.findViewById(R.id.agility_item_second_icon);
    secondTitle = itemView.findViewById(R.id.second_title);
  }

  public void bindItems(List<Agility> agilityList, int rowId, int moduleIndex) {
    // A row needs a full pair. A shorter list leaves the row untouched, possibly still an
    // uninflated stub.
    if (agilityList == null || agilityList.size() < 2) {
      return;
    }

    if (itemView instanceof ViewStub) {
      // inflate swaps the stub for the real layout. itemView then points at the inflated view, so
      // later calls skip this step and hide acts on the real view.
      itemView = ((ViewStub) itemView).inflate();
      bindViews(itemView);
    }

    itemView.setVisibility(View.VISIBLE);

    this.moduleIndex = moduleIndex;

    Agility agility = agilityList.get(0);
    if (agility != null) {
      // Positions run across the whole block: row 0 gives 1 and 2, and row 2 gives 5 and 6. The
      // value is stored on the Agility itself, and onClick later reads it from the tag.
      agility.position = rowId * 2 + 1;
      glideRequests.asDrawable()
          .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_default_agility)).load(agility.iconUrl).into(firstIcon);
      if (firstTitle != null) {
        firstTitle.setText(agility.title);
      }
      if (firstItemView != null) {
        firstItemView.setTag(agility);
        firstItemView.setOnClickListener(this);
      }
    }

    agility = agilityList.get(1);
    if (agility != null) {
      agility.position = rowId * 2 + 2;
      glideRequests.asDrawable()
          .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_default_agility)).load(agility.iconUrl).into(secondIcon);
      if (secondTitle != null) {
        secondTitle.setText(agility.title);
      }
      if (secondItemView != null) {
        secondItemView.setTag(agility);
        secondItemView.setOnClickListener(this);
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
    // Fills the three braced fields with the item id, the fixed value 3 and the module type, then
    // reports the result under event 10001.
    String trackCode = baseTrackCode
        .replace("{入口ID}", String.valueOf(resourceId))
        .replace("{位置}", "3")
        .replace("{资源模块}", String.valueOf(resourceModule));
    StatisticsManager.getInstance().reportEvent("10001", trackCode);
  }

  public final void reportClick(String baseTrackCode, int position) {
    // buildTrackCode returns null for module types other than 1, 2 and 3, and such clicks go
    // unreported.
    if (baseTrackCode == null) {
      return;
    }
    baseTrackCode = baseTrackCode.replace("{position}", String.valueOf(position));
    StatisticsManager.getInstance().reportEvent("10001", baseTrackCode);
  }

  public final String buildTrackCode(Agility agility, int index) {
    // f1_f2_f3_f4_{position}
    String baseTrackCode = "55_f2_f3_f4_{position}";
    String trackCode = null;
    // Type 1 fills f2 with the id, f3 with 0, f4 with 13 and the position slot with index, leaving
    // no placeholder. Types 2 and 3 switch templates and only put index into {moduleOrderIndex}.
    // For example, type 2 with index 3 gives 6_4_2_3_{position}. Any other type returns null.
    switch (moduleType) {
      case 1:
        trackCode = baseTrackCode
            .replace("f2", String.valueOf(agility.id))
            .replace("f3", 0 + "")
            .replace("f4", "13")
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
      default:
        break;
    }
    return trackCode;
  }

}
