/*
 * Shows the user's download tasks in a list and fills a recommendation header above it. After the
 * activity is created, it builds the list, reads the non-silent tasks from the download manager,
 * takes the first task with resource type 0 as the seed package and sends a related-apps request.
 * A non-empty related-apps response adds the header, merges ad entries into the recommendations
 * and chains a second request for the same package, whose response binds another block. Download
 * callbacks inherited from the base class then either refresh the whole adapter or update a single
 * task.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.download.manager.DownloadManager2;
import app.home.list.DownloadListAdapter;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.DownloadU2iRequest;
import app.net.request.RelatedAppsRequest;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import app.update.DownloadController;
import app.util2.ListUtils;
import app.util2.SystemUtils;
import androidx.collection.ArrayMap;
import okhttp3.Call;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.widget.RecommendView;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseAppFragment implements BaseRequest.Callback {
  public XRecyclerView recyclerView;
  public DownloadListAdapter adapter;
  /**
   * Filled in onActivityCreated and read by requestRecommendations and cancelDownloads; null
   * before then.
   */
  public ArrayMap<String, DownloadTaskInfo> downloadTasks;
  public RecommendView recommendView;

  /**
   * Running sum of every vertical scroll delta since the listener was added; it is never reset.
   */
  public int scrollY;

  public static DownloadFragment newInstance() {
    return new DownloadFragment();
  }

  public ToolbarView toolbarView;
  /**
   * Seed package for both requests; stays null when no task qualifies, and null is then sent as
   * is.
   */
  public String packageName = null;

  /**
   * Grows across both responses and includes the fetched ads, so the second ad fetch is handed the
   * first batch plus its ads.
   */
  public List<AppDetails> recommendApps = new ArrayList<AppDetails>();

  /**
   * Both request types report here and are told apart by the tag's type; once the fragment is no
   * longer alive, late responses are ignored and no view is touched.
   */
  @Override public void onResponseSuccess(Object entry, Object requestTag, boolean fromCache) {
    if (SystemUtils.isFragmentAlive(this)) {
      if (requestTag instanceof RelatedAppsRequest) {
        RecommendAppData data = (RecommendAppData) entry;
        if (data != null && ListUtils.isListNotEmpty(data.recommendApps)) {
          // The header is added only when the first response has items; an empty or failed first
          // response also means the second request is never sent.
          recyclerView.addHeaderView(recommendView);
          recommendApps.addAll(data.recommendApps);
          // recommend fetch
          String slotId = "download_page_recommand_ads";
          // The ad count comes from remote config for this slot, defaulting to 0, and the
          // recommendations gathered so far are passed along.
          List<AppDetails> adsRecommendData = AdLoader.fetchAds(slotId, "", AdRemoteConfigManager.INSTANCE.getConfigValue(slotId, 0),recommendApps);
          recommendApps.addAll(adsRecommendData);
          // recommend insert
          if (!adsRecommendData.isEmpty()){
            AdListUtils.applyBatchId(data.recommendApps, adsRecommendData);
            // Ads are merged into data.recommendApps, the same list bound to the view below, so
            // this must happen before setRecommendData.
            AdListUtils.insertAds(slotId, data.recommendApps, adsRecommendData, 0);
          }

          recommendView.setRecommendData(data, 100, null);
          adapter.notifyDataSetChanged();

          // Chained here so it is sent only after a non-empty first response; it is bound to this
          // fragment's canceller like the first request.
          Call request =
              DownloadU2iRequest.create(packageName, "download",
                  this).send();
          RequestCanceller.from(this).bindCancel(request);
        }
      }
      if (requestTag instanceof DownloadU2iRequest) {
        RecommendAppData data = (RecommendAppData) entry;
        // An empty second response leaves the view as it is and tracks nothing.
        if (data == null || !ListUtils.isListNotEmpty(data.recommendApps)) {
          return;
        }
        recommendApps.addAll(data.recommendApps);
        // recommend fetch
        String slotId = "download_page_recommand_ads";
        List<AppDetails> recommendAds = AdLoader.fetchAds(slotId, "", AdRemoteConfigManager.INSTANCE.getConfigValue(slotId, 0),recommendApps);
        recommendApps.addAll(recommendAds);
        // recommend insert
        if (!recommendAds.isEmpty()){
          AdListUtils.applyBatchId(data.recommendApps, recommendAds);
          AdListUtils.insertAds(slotId, data.recommendApps, recommendAds, 0);
        }

        recommendView.inflateAndBind(data, "91_8_0_0_0");
        adapter.notifyDataSetChanged();
        StatisticsManager.getInstance()
            .trackEvent("10010", "91_8_0_0_0", "");
      }
    }
  }

  /**
   * Failures are ignored, so the list simply shows no recommendations.
   */
  @Override public void onResponseFailure(Exception error, Object tag) {

  }

  @Override public View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_download, null);
    return view;
  }

  public void bindViews(View view) {
    recyclerView = view.findViewById(R.id.recycle_view);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }

  @Override public BaseCardView createPresenter(Context context) {
    toolbarView = new ToolbarView(context);
    toolbarView.setDismissed(true);
    return toolbarView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    toolbarView.hideDownloadNotice();
    toolbarView.getStringRes(R.string.download_fragment_title);
    recyclerView.setPullRefreshEnabled(false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    // A zero change duration makes frequent per-task updates redraw in place instead of
    // cross-fading.
    recyclerView.getItemAnimator().setChangeDuration(0L);
    adapter = new DownloadListAdapter(getActivity(), Glide.with(this), getTrackInfo());
    recommendView = new RecommendView(getActivity());
    recommendView.getViewSpace().setVisibility(View.VISIBLE);
    recommendView.setTrackInfo(getTrackInfo());
    // The header slot is prepared before the adapter is attached; the recommend view itself is
    // added only once data arrives.
    recyclerView.prepareHeader();

    recyclerView.setAdapter(adapter);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollY += dy;
      }
    });
    // Read before requestRecommendations, which picks its seed package from these tasks.
    downloadTasks = DownloadManager2.getInstance().getNonSilentTasks();

    requestRecommendations();

    StatisticsManager.getInstance()
        .trackEventWithParams("10001", "14_2_0_0_0", null, null);
  }

  public final void requestRecommendations() {
    // Takes the first entry in map iteration order whose resource type is 0, skipping null
    // entries.
    if (downloadTasks != null && downloadTasks.size() > 0) {
      for (String key : downloadTasks.keySet()) {
        DownloadTaskInfo item = downloadTasks.get(key);
        if (item == null || item.getResType() != 0) {
          continue;
        }
        packageName = item.getPackageName();
        break;
      }
    }
    Call request =
        RelatedAppsRequest.create(packageName, 12,
            "download", this).send();
    RequestCanceller.from(this).bindCancel(request);
  }

  /**
   * Cancels every listed task through the download controller; it does nothing before
   * onActivityCreated has filled the map.
   */
  public void cancelDownloads() {
    if (downloadTasks == null) {
      return;
    }
    for (DownloadTaskInfo task : downloadTasks.values()) {
      DownloadController.getInstance().cancel(task);
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The adapter is null when the view is destroyed before onActivityCreated ran.
    if (adapter != null) {
      adapter.unregisterListener();
    }
  }

  @Override public void onSpeedChanged(DownloadTaskInfo task, int previous) {
    super.onSpeedChanged(task, previous);
    // Only a previous value of 8 triggers a full refresh; every other speed change is ignored.
    if (8 == previous) {
      adapter.refresh();
    }
  }

  @Override public void onTaskSizeChanged(DownloadTaskInfo task, long oldTotal) {
    super.onTaskSizeChanged(task, oldTotal);
    // A size change reuses the per-task state path, passing the task's current state as the second
    // argument.
    adapter.onTaskStateChanged(task, task.getState());
  }

  @Override public void onTaskStateChanged(DownloadTaskInfo task, int previous, int code) {
    super.onTaskStateChanged(task, previous, code);
    // A completed task refreshes the whole list; any other transition updates just that task.
    boolean downloadCompete = task.isCompleted(previous);
    if (downloadCompete) {
      adapter.refresh();
    } else {
      adapter.onTaskStateChanged(task, previous);
    }
  }

  @Override public void onProgress(DownloadTaskInfo task, int old) {
    super.onProgress(task, old);
    // Only an old value of 3 triggers a full refresh; other progress ticks change nothing here.
    if (3 == old) {
      adapter.refresh();
    }
  }
}
