/*
 * Adapter for the special detail list. The runtime class of each item's payload picks a view type,
 * the view type picks a holder layout, and binding casts the payload back to the class that holder
 * expects. setData supplies the items, plus the source tag and extra parameters that app rows
 * receive when they are created.
 */
package app.specials.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.RequestManager;

import specials.holder.SpecialRecommendViewHolder;
import specials.holder.SpecialShareViewHolder;
import specials.holder.SpecialTitleViewHolder;
import app.track.base.BaseTrackAdapter;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.specials.bean.SpecialDetail;
import com.mobile.indiapp.biz.specials.bean.SpecialDetailItem;
import com.mobile.indiapp.biz.specials.bean.SpecialRecommendData;
import com.mobile.indiapp.holder.SingleAppViewHolder;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.List;

public class SpecialDetailAdapter extends BaseTrackAdapter<ViewHolder> {
  public List<SpecialDetailItem> items;
  public String sourceTag;
  public HashMap<String, String> extraParams;
  public LayoutInflater inflater;
  public RequestManager requestManager;

  public Context context;

  public SpecialDetailAdapter(Context context, RequestManager requestManager, TrackInfo trackInfo) {
    super(trackInfo);

    inflater = LayoutInflater.from(context);
    this.requestManager = requestManager;
    this.context = context;
  }

  /**
   * A null list returns early and leaves the earlier items, tag and parameters in place. Otherwise
   * all three are replaced and the whole list is refreshed.
   */
  public void setData(SpecialDetail specialDetail, List<SpecialDetailItem> items, String sourceTag, HashMap<String, String> extraParams) {
    if (items == null) {
      return;
    }
    this.items = items;

    this.sourceTag = sourceTag;
    this.extraParams = extraParams;
    notifyDataSetChanged();
  }

  @Override public int getItemViewType(int position) {
    return resolveItemType(position);
  }

  /**
   * Each payload class maps to a view type: AppDetails gives 1, SpecialRecommendData gives 2,
   * SpecialDetail gives 3, and anything else, including a null payload, gives 4. Type 4 becomes a
   * title row whose payload binding casts to String, so such payloads must be Strings or null.
   */
  public final int resolveItemType(int position) {
    SpecialDetailItem item = items.get(position);
    Object dataItem = item.getData();
    if (dataItem instanceof AppDetails) {
      return 1;
    } else if (dataItem instanceof SpecialDetail) {
      return 3;
    } else if (dataItem instanceof SpecialRecommendData) {
      return 2;
    } else {
      return 4;
    }
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 1:
        View view = inflater.inflate(R.layout.entry_single_app, parent, false);
        // sourceTag and extraParams reach app rows only here, when the holder is created;
        // onBindViewHolder does not pass them again.
        SingleAppViewHolder holder = new SingleAppViewHolder( context, view, requestManager, sourceTag, extraParams,
            getTrackInfo());
        holder.downloadButton.setFromTag("SpecialDetailAdapter");
        return holder;

      case 2:
        return new SpecialRecommendViewHolder(context, inflater.inflate(R.layout.item_special_recommend, parent, false), requestManager);
      case 3:
        return new SpecialShareViewHolder(context, inflater.inflate(R.layout.item_share_special, parent, false));
      case 4:
        return new SpecialTitleViewHolder(context, inflater.inflate(R.layout.item_special_title_small, parent, false));
      // View types outside 1–4 get an empty placeholder row.
      default:
        return new PlaceholderHolder(inflater.inflate(R.layout.entry_placeholder, parent, false));
    }
  }

  /**
   * A null list counts as zero rows, so before the first successful setData, getItemViewType and
   * onBindViewHolder are never called and never read items.
   */
  @Override public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  /**
   * Binding checks the holder's class, not the view type. Each cast is valid only because
   * resolveItemType chose that holder for that payload. Placeholder rows get no binding.
   */
  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    Object dataItem = items.get(position).getData();
    if (holder instanceof SingleAppViewHolder) {
      ((SingleAppViewHolder) holder).bind((AppDetails) dataItem, position);
    } else if (holder instanceof SpecialShareViewHolder) {
      ((SpecialShareViewHolder)holder).bind((SpecialDetail) dataItem);
    } else if (holder instanceof SpecialRecommendViewHolder) {
      ((SpecialRecommendViewHolder)holder).bind((SpecialRecommendData) dataItem);
    } else if (holder instanceof SpecialTitleViewHolder) {
      ((SpecialTitleViewHolder)holder).bindTitle((String) dataItem);
    }
  }

  public static class PlaceholderHolder extends ViewHolder {
    public PlaceholderHolder(View itemView) {
      super(itemView);
    }
  }
}
