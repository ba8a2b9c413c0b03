/*
 * Adapter for the specials banner. Each row shows a special's wide cover, sized to the screen
 * width. The adapter itself listens for row clicks: it looks up the clicked row's item through the
 * position stored in the row's view tag, reports a tag built from that position, and opens that
 * special.
 */
package app.specials.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.list.RecyclerDataAdapter;
import app.storage.prefs.ScreenUtils;
import app.stat2.StatisticsManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.biz.specials.bean.SpecialsPageItem;
import com.mobile.indiapp.biz.specials.bean.SpecialsPageListData;

public class SpecialsBannerAdapter extends RecyclerDataAdapter<SpecialsPageListData, SpecialsPageItem> implements
    View.OnClickListener {


  public SpecialsBannerAdapter(Context context, RequestManager requestManager) {
    super(context, requestManager);
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.entry_specials_page_head, parent, false);
    return new SpecialsBannerHolder(context, itemView, requestManager);
  }

  /**
   * Items with no app are ignored, because the app's category is passed to the detail screen. For
   * example, special id 42 at position 3 reports "55_00_42_21_3" under event "10010".
   */
  @Override public void onClick(View v) {
    Integer position = (Integer) v.getTag(R.id.app);
    if (position != null) {
      SpecialsPageItem item = items.get(position);
      if (item.app == null) {
        return;
      }
      String tag = "55_00_{specialId}_21_{index}".replace("{specialId}", String.valueOf(item.id))
          .replace("{index}", String.valueOf(position));
      StatisticsManager.getInstance()
          .report("10010", tag);

      SpecialDetailsActivity.startBySpecialId(context, item.id,item.app.getCategory(), tag);
    }
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    // The position is stored when the row is bound, so it matches items only while rows are
    // rebound after each list change.
    holder.itemView.setTag(R.id.app, position);
    holder.itemView.setOnClickListener(this);
    ((SpecialsBannerHolder) holder).bind(items.get(position));
  }

  public static class SpecialsBannerHolder extends ViewHolder {
    public Context context;
    public RequestManager requestManager;

    public ImageView iconView;

    public SpecialsBannerHolder(Context context, View itemView, RequestManager requestManager) {
      super(itemView);
      this.context = context;
      this.requestManager = requestManager;

      iconView = itemView.findViewById(R.id.icon);
    }

    /**
     * The height is set only when an icon URL exists: screen width × 346 / 720, so a 1080px-wide
     * screen gives 519px. With no URL, the wide placeholder is shown and the earlier height stays.
     */
    public void bind(SpecialsPageItem item) {
      if (!TextUtils.isEmpty(item.icon)) {

        int st = ScreenUtils.getScreenWidth(context);
        float height  = st * 1.0f / 720 * 346;
        ViewGroup.LayoutParams lp =  iconView.getLayoutParams();
        lp.height = (int) height;

        RequestOptions options = RequestOptions.placeholderOf(R.drawable.placeholder_special_wide_cover)
            .centerCrop();
        requestManager.asDrawable()
            .apply(options)
            .load(item.icon)
            .into(iconView);
      } else {
        iconView.setImageResource(R.drawable.placeholder_special_wide_cover);
      }
    }
  }
}
