/*
 * Feeds the home screen list by keeping a list of HomeDataItem and turning each entry into a
 * holder. resolveViewType reads the item's numeric type, and for some types a nested field, to
 * pick a view type. onCreateViewHolder builds the matching holder and layout for that view type,
 * and onBindViewHolder gives that holder the one field of the item it reads. setItems replaces the
 * whole list and may update the tracking batch id. addItem and updateItem edit single entries and
 * shift their notifications by the header rows of the HomeRecyclerView. Because getItemViewType,
 * isPersonalized and isSpecial all share resolveViewType, the view type numbers there and in
 * onCreateViewHolder must stay in step.
 */
package app.home.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.track.base.BaseTrackAdapter;
import app.track.TrackHelper;
import app.stat.StatUrlBuilder;
import app.home.card.AgilityBannerHolder;
import app.home.card.DiscoverBannerHolder;
import app.home.card.DiscoverSingleHolder;
import app.home.card.FeedbackHolder;
import app.home.card.PersonalizedHolder;
import app.home.card.RecommendHolder;
import app.home.card.SpecialAppsHolder;
import app.home.card.SpecialCardHolder;
import app.home.card.SpecialCardHolder2;
import app.home.card.UpdateCardHolder;
import app.home.card.VarietyBannerHolder;
import app.home.card.SpecialAppsHolder.HomeRecommendListener;
import app.home.holder.SpecialAppsHolder2;
import app.home.holder.SpecialFeaturedHolder;
import app.home.holder.SpecialHeaderHolder;
import app.home.holder.SpecialHorizontalHolder;

import app.contentcard.holder.CardBindable;
import app.contentcard.holder.app.AppCardViewHolder;
import app.contentcard.holder.app.AvatarCardViewHolder;
import app.contentcard.holder.app.BannerCardViewHolder;
import app.contentcard.holder.app.ContentCardItemHolder;
import com.bumptech.glide.RequestManager;

import com.prinerel.ad.viewholder.AdSingleBigCardViewHolder;
import com.prinerel.viewmodel.special.SpecialViewModel;
import com.gamefun.apk2v.R;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.bean.Variety;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.xrecycler.HomeRecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {
  public LayoutInflater inflater;
  public RequestManager requestManager;
  public List<HomeDataItem> items;
  /**
   * Held weakly and read only by addItem and updateItem to offset notifications by its header
   * count; once cleared, the offset is zero.
   */
  public WeakReference<HomeRecyclerView> recyclerView;
  public Context context;
  /**
   * The adapter never dereferences this reference; it passes it as is to the holders of view types
   * 1 and 15.
   */
  public WeakReference<HomeRecommendListener> itemListener;
  /**
   * Passed as a weak reference to the holders of view types 14 and 15, so the adapter does not
   * keep the view model from being collected.
   */
  public WeakReference<SpecialViewModel> viewModel;

  /**
   * True when the item resolves to view type 8, which comes from item type 20 and is shown by a
   * PersonalizedHolder.
   */
  public boolean isPersonalized(int position) {
    return getItemViewType(position) == 8;
  }

  /**
   * True only for view type 1, that is item type 1 whose special is neither daily3 nor has a next
   * page; views 14 and 15 do not count.
   */
  public boolean isSpecial(int position) {
    return getItemViewType(position) == 1;
  }

  public HomeAdapter(Context context, RequestManager requestManager, TrackInfo trackInfo,
      SpecialViewModel viewModel) {
    super(trackInfo);
    // The inflater is made once from this context and reused by every onCreateViewHolder call,
    // while trackInfo goes to the base class and is read back with getTrackInfo for each holder.
    inflater = LayoutInflater.from(context);
    this.requestManager = requestManager;
    this.context = context;
    this.viewModel = new WeakReference<>(viewModel);
  }

  /**
   * Must be called before addItem or updateItem, since both call get() on this reference.
   */
  public void setRecyclerView(HomeRecyclerView view) {
    this.recyclerView = new WeakReference<>(view);
  }
  public void setItemListener(HomeRecommendListener homeRecommendListener) {
    itemListener = new WeakReference<>(homeRecommendListener);
  }


  public void setItems(List<HomeDataItem> items, String key) {
    // A null list is ignored, so the current list and batch id stay as they were and no
    // notification is sent.
    if (items == null) return;

    // Tracking info comes from the base adapter and may be null, in which case the batch id step
    // is skipped.
    TrackInfo info = getTrackInfo();

    // take over the given batch id for tracking
    if (!TextUtils.isEmpty(key) && info != null && !TextUtils.equals(info.getBatchId(), key)) {
      info.setBatchId(key);
    }
    // The given list object itself is stored, so later addItem and updateItem calls change the
    // caller's list as well.
    this.items = items;

    // A full refresh is used because the new list may differ in size and order from the old one.
    notifyDataSetChanged();
  }

  /**
   * Positions 0 through size are accepted, so a position equal to size appends; a null item, no
   * list or an out-of-range position does nothing.
   */
  public void addItem(HomeDataItem item, int position) {
    if (items == null || item == null || position > items.size() || position < 0) return;
    items.add(position, item);
    HomeRecyclerView view = recyclerView.get();
    // The items list is indexed without headers, but the notification is shifted by the
    // HomeRecyclerView header count; with 2 headers, inserting at 3 notifies 5.
    notifyItemInserted(position + (view != null ? view.getHeadersCount() : 0));
  }

  public void updateItem(HomeDataItem item, int position) {
    // Unlike addItem, the position must be below size, because set replaces an existing entry.
    if (items == null || item == null || position >= items.size() || position < 0) return;
    items.set(position, item);
    HomeRecyclerView view = recyclerView.get();
    notifyItemChanged(position + (view != null ? view.getHeadersCount() : 0));
  }

  /**
   * Returns null for a position outside the list or when no list is set; resolveViewType and
   * onBindViewHolder check for null instead of catching exceptions.
   */
  public HomeDataItem getItem(int position) {
    if (items == null || position >= items.size() || position < 0) return null;
    return items.get(position);
  }

  @Override
  public int getItemViewType(int position) {
    return resolveViewType(position);
  }

  // maps the type of a HomeDataItem to the view type of its holder
  public final int resolveViewType(int position) {
    HomeDataItem item = getItem(position);

    // A missing item gets view type 0, which onCreateViewHolder turns into an EmptyHolder.
    if (item == null) return 0;

    // Stays 0 for an item type not listed below, and for types 5 and 12 when their required field
    // is null, so these items also get an EmptyHolder.
    int viewType = 0;
    if (item.type == 1) {

      // The daily3 check comes first, so a daily3 special that also has a next page still gets
      // view 14 (SpecialCardHolder2) rather than 15 (SpecialHeaderHolder).
      if (item.special != null && item.special.isDaily3()) {
        viewType = 14;
      } else if (item.special != null && item.special.getPageNext()!= null) {
        viewType = 15;
      } else {
        viewType = 1;
      }
    } else if (item.type == 2) {

      viewType = 2;
    } else if (item.type == 5 && item.bannerGroup != null) {

      // A banner group is required here because the DiscoverBannerHolder is bound with
      // item.bannerGroup.
      viewType = 3;
    } else if (item.type == 13) {

      viewType = 4;
    } else if (item.type == 11) {

      viewType = 5;
    } else if (item.type == 12 && null != item.variety) {
      // A varietyType of 1 gives the VarietyBannerHolder (view 7) and 2 gives the UpdateCardHolder
      // (view 6); any other varietyType leaves the view type at 0.
      if (item.variety.varietyType == 1) {
        viewType = 7;
      } else if (item.variety.varietyType == 2) {
        viewType = 6;
      }

    } else if (item.type == 22) {

      viewType = 9;
    } else if (item.type == 20) {

      viewType = 8;
    } else if (item.type == 28) {

      viewType = 10;
    } else if (item.type == 40) {

      viewType = 12;
    } else if (item.type == 41) {

      viewType = 13;
    } else if (item.type == 29) {

      viewType = 11;
    } else if (item.type == 403) {
      // Item types 403, 52, 101 and 100 map to views 16, 18, 19 and 17, shown by the
      // RecommendHolder, SpecialHorizontalHolder, SpecialAppsHolder2 and SpecialFeaturedHolder.
      viewType = 16;
    } else if (item.type == 52) {
      viewType = 18;
    } else if (item.type == 101) {
      viewType = 19;
    } else if (item.type == 100) {
      viewType = 17;
    } else if(item.type == -1){
      // The negative item types -1 and -2 map to views 20 and 21, which are built by the ad card
      // factory and by the compact factory of the holder-package SpecialAppsHolder.
      viewType = 20;
    }else if(item.type == -2){
      viewType = 21;
    }

    return viewType;
  }

  @Override public int getItemCount() {
    // Counts list entries only; the HomeRecyclerView header rows are not part of this count.
    return items == null ? 0 : items.size();
  }

  @SuppressWarnings("unchecked") @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Uses the same unshifted position as resolveViewType, so each holder is bound with the item
    // whose type chose it.
    HomeDataItem item = getItem(position);

    if (item == null) return;

    // The first matching instanceof branch wins, and each branch passes only the HomeDataItem
    // field that holder reads; a holder that matches no branch, such as EmptyHolder, stays
    // unbound.
    if (holder instanceof SpecialCardHolder2) {
      ((SpecialCardHolder2) holder).bind(item.special, position);

    } else if (holder instanceof SpecialAppsHolder) {
      ((SpecialAppsHolder) holder).bind(item.special, position);

    } else if (holder instanceof SpecialHeaderHolder) {
      ((SpecialHeaderHolder) holder).bind(item.special, position);
    } else if (holder instanceof DiscoverSingleHolder) {
      ((DiscoverSingleHolder) holder).bind(item.banner, position);
    } else if (holder instanceof DiscoverBannerHolder) {
      ((DiscoverBannerHolder) holder).bindGroup(item.bannerGroup, position);
    } else if (holder instanceof AgilityBannerHolder) {
      ((AgilityBannerHolder) holder).bindAgilities(item.agility, position);
    } else if (holder instanceof SpecialCardHolder) {
      ((SpecialCardHolder) holder).bindData(2, item.special, position);
    } else if (holder instanceof UpdateCardHolder) {
      ((UpdateCardHolder) holder).bindUpdates();
    } else if (holder instanceof VarietyBannerHolder) {
      ((VarietyBannerHolder) holder).bind(item.variety);
    } else if (holder instanceof FeedbackHolder) {
      ((FeedbackHolder) holder).bindData(item.feedback, position);
    } else if (holder instanceof PersonalizedHolder) {
      ((PersonalizedHolder) holder).bindData(item.personalized, position);
    } else if (holder instanceof CardBindable) {
      ((CardBindable) holder).bind(item.contentCard, position);
      // Content card holders get fixed tracking parameters only when they also implement
      // TrackParamsListener.
      if (holder instanceof CardBindable.TrackParamsListener) {
        ((CardBindable.TrackParamsListener) holder).setTrackParams("9Apps_homepage_card", "16");
      }
    } else if (holder instanceof RecommendHolder) {
      ((RecommendHolder) holder).bindData(item.homeDownloadRecWrapData, position);
    } else if (holder instanceof SpecialAppsHolder2) {
      ((SpecialAppsHolder2) holder).bind(item.special, position);
    }else if (holder instanceof SpecialHorizontalHolder) {
      ((SpecialHorizontalHolder) holder).bind(item.special, position);
    }else if (holder instanceof SpecialFeaturedHolder) {
      ((SpecialFeaturedHolder) holder).bind(item.special, position);
    }else if (holder instanceof AdSingleBigCardViewHolder) {
      // The ad card needs at least one app in the special; without one the holder is returned
      // unbound.
      if (item.special == null || item.special.getApps().size() == 0) {
        return;
      }

      // Only the first app's ad plugin info decides the track code.
      AdPluginObject adPluginObject = item.special.getApps().get(0).getAdPluginInfo();

      String trackCode;
      // The placement id home_page_carousel_ads selects -2, and any other or missing plugin info
      // selects -1; for example, at position 4 with that placement the stat is built from 0,
      // new-page-tpl, -2 and 4, then passed through appendNewAdType.
      if (adPluginObject != null && "home_page_carousel_ads".equals(adPluginObject.getPlacement_id())) {
        trackCode = TrackHelper.appendNewAdType(
          StatUrlBuilder.buildTypedStat(0L, "new-page-tpl", "-2", position));
      } else {
        trackCode = TrackHelper.appendNewAdType(
          StatUrlBuilder.buildTypedStat(0L, "new-page-tpl", "-1", position));
      }

      ((AdSingleBigCardViewHolder) holder).bindSpecialCard(item.special, trackCode, position);
    } else if (holder instanceof app.home.holder.SpecialAppsHolder) {
      // This holder always gets -2, with no placement check.
      String trackCode = TrackHelper.appendNewAdType(
        StatUrlBuilder.buildTypedStat(0L, "new-page-tpl", "-2", position));

      ((app.home.holder.SpecialAppsHolder) holder).bindSpecial(item.special, trackCode);
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View item;
    if (viewType == 1) {
      // Layouts are inflated with the parent for layout params but not attached, because
      // RecyclerView attaches the view itself.
      item = inflater.inflate(R.layout.item_home_special_unit, parent, false);
      SpecialAppsHolder holder = new SpecialAppsHolder(context, item, requestManager, getTrackInfo());
      holder.setListener(itemListener);
      return holder;
    } else if (viewType == 15) {
      item = inflater.inflate(R.layout.item_home_special_header, parent, false);
      // The header holder gets the weak view model reference in its constructor and the weak
      // listener reference through setCallbackRef.
      SpecialHeaderHolder headerHolder = new SpecialHeaderHolder(context, item, requestManager, getTrackInfo(), viewModel);
      headerHolder.setCallbackRef(itemListener);
        return headerHolder;
    } else if (viewType == 14) {
      item = inflater.inflate(R.layout.item_home_special_parent_unit2, parent, false);
      SpecialCardHolder2 holder = new SpecialCardHolder2(context, item, requestManager, getTrackInfo(), viewModel);
      return holder;
    }
    else if (viewType == 2) {
      // Views 2 and 7 share the simple discover layout but use different holders, and views 1 and
      // 8 likewise share the special unit layout.
      item = inflater.inflate(R.layout.project_discover_item_simple, parent, false);

      DiscoverSingleHolder holder = new DiscoverSingleHolder(context, item, requestManager, 1);

      return holder;
    } else if (viewType == 3) {
      item = inflater.inflate(R.layout.project_discover_item_group, parent, false);

      DiscoverBannerHolder holder = new DiscoverBannerHolder(context, item, requestManager, 1);

      return holder;

    } else if (viewType == 4) {
      item = inflater.inflate(R.layout.discover_item_agility, parent, false);

      AgilityBannerHolder holder = new AgilityBannerHolder(context, item, requestManager, 1);

      return holder;
    } else if (viewType == 6) {
      item = inflater.inflate(R.layout.item_home_update, parent, false);

      return new UpdateCardHolder(context, item, requestManager);
    } else if (viewType == 7) {
      item = inflater.inflate(R.layout.project_discover_item_simple, parent, false);

      VarietyBannerHolder holder = new VarietyBannerHolder(context, item, requestManager);

      return holder;
    } else if (viewType == 5) {
      item = inflater.inflate(R.layout.item_home_special_parent_unit, parent, false);

      SpecialCardHolder holder = new SpecialCardHolder(context, item, requestManager, getTrackInfo());

      return holder;
    } else if (viewType == 9) {
      item = inflater.inflate(R.layout.feedback_item_layout, parent, false);
      FeedbackHolder holder = new FeedbackHolder(context, item, requestManager, 1);
      return holder;
    } else if (viewType == 8) {
      item = inflater.inflate(R.layout.item_home_special_unit, parent, false);
      PersonalizedHolder holder =
          new PersonalizedHolder(context, item, requestManager, getTrackInfo());

      return holder;
    } else if (viewType == 12) {
      // Views 12 and 13 use the same banner layout with banner and avatar holders respectively.
      item = inflater.inflate(R.layout.item_recommend_home_banner, parent, false);
      BannerCardViewHolder holder =
          new BannerCardViewHolder(context, item, requestManager, getTrackInfo());

      return holder;
    } else if (viewType == 13) {
      item = inflater.inflate(R.layout.item_recommend_home_banner, parent, false);
      AvatarCardViewHolder holder =
          new AvatarCardViewHolder(context, item, requestManager, getTrackInfo());

      return holder;
    } else if (viewType == 10) {
      item = inflater.inflate(R.layout.item_recommend_feed, parent, false);
      ContentCardItemHolder holder =
          new ContentCardItemHolder(context, item, requestManager, getTrackInfo());

      return holder;
    } else if (viewType == 11) {
      item = inflater.inflate(R.layout.item_app_card, parent, false);
      AppCardViewHolder holder =
          new AppCardViewHolder(context, item, requestManager, getTrackInfo());

      return holder;
    } else if (viewType == 16) {
      item = inflater.inflate(R.layout.home_download_rec_layout, parent, false);
      RecommendHolder recommendHolder = new RecommendHolder(context, item, requestManager, getTrackInfo());
      return recommendHolder;
    }else if (viewType == 17) {
      item = inflater.inflate(R.layout.item_home_special_unit2, parent, false);

      SpecialFeaturedHolder holder =  new SpecialFeaturedHolder(item, requestManager, getTrackInfo());
      return holder;
    }else if (viewType == 18) {
      item = inflater.inflate(R.layout.home_special_parent_unit2, parent, false);

      SpecialHorizontalHolder holder = new SpecialHorizontalHolder(item, requestManager,getTrackInfo());

      return holder;
    }else if (viewType == 20) {
      // Views 20 and 21 come from holder factories that inflate their own layouts.
      return AdSingleBigCardViewHolder.Companion.createCard(inflater, parent, getTrackInfo());
    } else if (viewType == 21) {
      return app.home.holder.SpecialAppsHolder.FACTORY.createCompact(parent, requestManager, getTrackInfo());
    } else if(viewType == 19){
      item = inflater.inflate(R.layout.home_special_apps_unit2, parent, false);
      SpecialAppsHolder2 specialAppsHolder = new SpecialAppsHolder2(item, requestManager,getTrackInfo());
      return specialAppsHolder;
    }
    // Fallback for view type 0 and for any type without a branch above, so an unknown item takes
    // an empty row instead of failing.
    return new EmptyHolder(inflater.inflate(R.layout.item_empty, parent, false));
  }

  /**
   * Has no binding: onBindViewHolder matches none of its branches, so the empty layout stays as
   * inflated.
   */
  public static class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(View itemView) {
      super(itemView);
    }
  }

}
