/*
 * Keeps the list of own ads for ad view controllers, filled from the local database and from a
 * throttled server request, and decides which ad may be shown now. refresh and bindAd drive
 * loadLocalAds and fetchOnlineAds. The request answers through onResponseSuccess or
 * onResponseFailure. onResponseSuccess merges server ads with adCache, rewrites ownAds, stores
 * changed ads and serves a controller that bindAd left waiting. getAvailableAd picks the first ad
 * in ownAds that shouldSkipAd lets through, and recordShow counts each display in showedTimes,
 * which packs the day of year from bit 10 up and the count in the low bits.
 */
package app.alvalix;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bumptech.glide.Glide;

import link.router.LinkIntents;
import app.net.BaseRequest;
import app.alvalix.cache.AlvaLixDao;
import app.alvalix.view.AlvaLixViewController;
import app.storage.prefs.PackageUtils;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.NetworkUtils;
import app.util2.PrefsStore;
import app.util2.ThreadPools;

import com.mobile.indiapp.biz.database.CommonDB;
import com.mobile.indiapp.biz.ownad.OwnAdBean;
import com.mobile.indiapp.common.NineAppsApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Filename: AlvaLixManager.java
 * Description: Manage own ads
 */
public class AlvaLixManager implements BaseRequest.Callback<List<OwnAdBean>> {

  /**
   * Single shared instance, created lazily by getInstance.
   */
  public static AlvaLixManager instance;

  /**
   * Ads in offer order; getAvailableAd scans it front to back. onResponseSuccess replaces it as a
   * whole, while loadLocalAds refills it in place on a pool thread.
   */
  public List<OwnAdBean> ownAds = new ArrayList<>();

  /**
   * Ads keyed by id, used by onResponseSuccess to find the stored copy of each server ad.
   */
  public SparseArray<OwnAdBean> adCache = new SparseArray<>();

  public AlvaLixDao adDao;

  /**
   * Controller waiting for an ad after bindAd found none; held weakly and cleared once served or
   * when the request fails.
   */
  public WeakReference<AlvaLixViewController> callback;

  public AlvaLixManager() {
    adDao = CommonDB.getInstance(NineAppsApplication.getAppContext()).getAlvaLixDao();
  }

  public static synchronized AlvaLixManager getInstance() {
    if (instance == null) {
      instance = new AlvaLixManager();
    }
    return instance;
  }

  /**
   * If loadLocalAds already sent a request, this second fetchOnlineAds finds the timestamp just
   * saved and returns at once.
   */
  public void refresh() {
    loadLocalAds();
    fetchOnlineAds();
  }

  /**
   * fetch ads from db
   */
  public void loadLocalAds() {
    ThreadPools.cachedThreadPool.submit(new Runnable() {
      @Override
      public void run() {
        // Runs on a pool thread; an empty result leaves ownAds and adCache as they were.
        List<OwnAdBean> cacheList = adDao.getAll();
        if (ListUtils.isListNotEmpty(cacheList)) {
          ownAds.clear();
          for (OwnAdBean a : cacheList) {
            ownAds.add(a);
            adCache.put(a.id, a);
          }
        }
      }
    });
    // The database read above is not awaited, so this sees ownAds as it stood before that read; an
    // empty list triggers a server fetch.
    if (ListUtils.isListEmpty(ownAds)) {
      fetchOnlineAds();
    }
  }

  public void fetchOnlineAds() {
    // Skips the request when one was sent within the last 5 × 60 × 1000 = 300000 ms; a stored 0
    // means no fetch was ever recorded.
    long lastFetchTime = PrefsStore.getLongFromAppPrefs(NineAppsApplication.getAppContext(), "LAST_ONLINE_FETCH", 0);
    // fetch interval limit
    if (lastFetchTime != 0 && (System.currentTimeMillis() - lastFetchTime) <= 5 * 60 * 1000) {
      return;
    }

    AlvaLixRequest.newRequest(this).send();

    // The time is saved when the request is sent, not when it is answered, so a failed request
    // still holds off another for five minutes.
    PrefsStore.putLongInAppPrefs(NineAppsApplication.getAppContext(), "LAST_ONLINE_FETCH", System.currentTimeMillis());
  }

  /**
   * Returns the first ad in list order that passes shouldSkipAd, or null. Checking an ad can reset
   * its daily count, because shouldSkipAd does so on a new day.
   */
  public OwnAdBean getAvailableAd() {
    if (ListUtils.isListNotEmpty(ownAds)) {
      for (OwnAdBean adBean : ownAds) {
        if (!shouldSkipAd(adBean)) {
          return adBean;
        }
      }
    }
    return null;
  }

  @Override
  public void onResponseFailure(Exception e, Object tag) {
    // Drops a waiting controller so that a later successful response shows no ad into it.
    if (callback != null) {
      callback = null;
    }
  }

  /**
   * check if current ad is available
   *
   * @param bean own ad
   * @return whether the ad should be skipped
   */
  public final boolean shouldSkipAd(OwnAdBean bean) {
    // An ad without a picture or title cannot be displayed and is always skipped.
    if (TextUtils.isEmpty(bean.picture) || TextUtils.isEmpty(bean.title)) {
      LogUtils.logVerbose("LOCKER", " 数据缺失 " + bean.title);
      return true;
    }

    // 检查展示次数
    Calendar calendar = Calendar.getInstance();
    int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
    // showedTimes holds the day of year from bit 10 up and the show count in the low nine bits.
    // Day 45 with 3 shows is (45 << 10) + 3 = 46083, so 46083 >> 10 = 45 and 46083 & 0x1FF = 3.
    int recordDay = bean.showedTimes >> 10;
    // The show limit applies only on the recorded day.
    if (currentDay == recordDay && (bean.showedTimes & 0x1FF) >= bean.invalidLimit) {
      LogUtils.logVerbose("LOCKER", " 超出展示次数 " + bean.title);
      return true;
    } else if (currentDay != recordDay) {
      // On a new day the count restarts at zero under today's stamp; this writes the bean, so the
      // check has a side effect.
      bean.showedTimes = currentDay << 10;
    }

    // 检查展示时间
    long beginTime = bean.beginTime;
    long endTime = bean.endTime;
    long currentTime = Calendar.getInstance().getTimeInMillis();
    // An empty or inverted window (end not after begin) always skips. Otherwise the current time
    // must lie between begin and end, both inclusive, in milliseconds.
    if (endTime <= beginTime || currentTime < beginTime || currentTime > endTime) {
      LogUtils.logVerbose("LOCKER", " 不在展示时间 " + bean.title);
      return true;
    }

    // 是否需要过滤已安装的应用
    if (bean.isFilterApp == 1 && LinkIntents.isAppDetailLink(bean.newVersionContent)
        && !TextUtils.isEmpty(bean.packageName)) {
      // Only ads that link to an app detail page and name a package are hidden, and only once that
      // package is installed.
      if (PackageUtils.isPackageInstalled(NineAppsApplication.getAppContext(), bean.packageName)) {
        return true;
      }
    }

    return false;
  }

  public final void preloadImages(final OwnAdBean alvaLix) {
    // Preloading runs only on Lollipop and later.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    ThreadPools.cachedThreadPool.submit(new Runnable() {
      @Override
      public void run() {
        if (!TextUtils.isEmpty(alvaLix.picture)) {
          // Downloads go into Glide's cache on a pool thread; the returned futures are not waited
          // on, so later loads of the same URL can hit the cache.
          Glide.with(NineAppsApplication.getAppContext()).download(alvaLix.picture).submit();
        }
        if (!TextUtils.isEmpty(alvaLix.appIconUrl)) {
          Glide.with(NineAppsApplication.getAppContext()).download(alvaLix.appIconUrl).submit();
        }
      }
    });
  }

  public void recordShow(final OwnAdBean bean) {
    // The count is bumped first. An ad never stamped (high part 0) then gets today's day of year
    // added, e.g. 1 becomes (45 << 10) + 1 on day 45.
    bean.showedTimes += 1;
    if (bean.showedTimes >> 10 == 0) {
      Calendar calendar = Calendar.getInstance();
      int hourOfDay = calendar.get(Calendar.DAY_OF_YEAR);
      bean.showedTimes += (hourOfDay << 10);
    }
    // Writes go through the serial executor, so updates for successive shows land in order;
    // nothing is written while the database is closed.
    ThreadPools.getSerialExecutor().execute(new Runnable() {
      @Override
      public void run() {
        if (CommonDB.getInstance(NineAppsApplication.getAppContext()).isOpen()) {
          if (adDao == null) {
            adDao = CommonDB.getInstance(NineAppsApplication.getAppContext()).getAlvaLixDao();
          }
          adDao.update(bean);
        }
      }
    });
  }

  @Override
  public void onResponseSuccess(final List<OwnAdBean> ruleList, Object tag, boolean fromCache) {
    LogUtils.logVerbose("LOCKER", " 请求接口成功 ");
    // Restamping on success makes the five-minute throttle also count from the answer.
    PrefsStore.putLongInAppPrefs(NineAppsApplication.getAppContext(), "LAST_ONLINE_FETCH", System.currentTimeMillis());
    // 跟缓存的数据对比
    if (ListUtils.isListNotEmpty(ruleList)) {
      LogUtils.logVerbose("LOCKER", " 过滤数据 " + ruleList.size() + "个");
      Iterator<OwnAdBean> itr = ruleList.iterator();
      List<OwnAdBean> offered = new ArrayList<>();
      int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
      while (itr.hasNext()) {
        OwnAdBean newBean = itr.next();
        OwnAdBean oldBean = adCache.get(newBean.id);
        // 遍历接口返回的数据 每个数据与缓存的数据进行比较
        if (oldBean != null) {
          // 数据库中存在的 需要检查updateTime
          if (oldBean.updateTime < newBean.updateTime && !shouldSkipAd(oldBean)) {
            // shouldSkipAd has just restamped a stale day, so a count carried over here belongs to
            // today.
            int recordDay = oldBean.showedTimes >> 10;
            if (recordDay == currentDay) {
              newBean.showedTimes = oldBean.showedTimes;
            } else {
              newBean.showedTimes = currentDay << 10;
            }
            adCache.put(newBean.id, newBean);
          } else {
            // Stale or skipped cached ads leave ruleList, so they are neither stored again nor
            // handed to a waiting controller.
            itr.remove();
          }
        } else {
          adCache.put(newBean.id, newBean);
          // A first-seen ad keeps the server's showedTimes and has its images preloaded.
          preloadImages(newBean);
        }
        // Offered in the server's order: the cached ad where it stays, else the new one.
        offered.add(adCache.get(newBean.id));
      }
      LogUtils.logVerbose("LOCKER", " 过滤数据后剩 " + ruleList.size() + "个");
      if (ListUtils.isListNotEmpty(ruleList)) {
        // Copied to an array before the pool thread runs, so the insert uses this snapshot.
        final OwnAdBean[] array = ruleList.toArray(new OwnAdBean[ruleList.size()]);
        ThreadPools.cachedThreadPool.submit(new Runnable() {
          @Override
          public void run() {
            if (CommonDB.getInstance(NineAppsApplication.getAppContext()).isOpen()) {
              if (adDao == null) {
                adDao = CommonDB.getInstance(NineAppsApplication.getAppContext()).getAlvaLixDao();
              }
              adDao.insert(array);
            }
          }
        });
        // ownAds becomes the server's ads. Cached ads removed above are not stored again but stay
        // offered.
        ownAds = offered;
        // A controller left waiting by bindAd gets the first updated or new ad and is released.
        // The weak reference does not keep it alive.
        if (callback != null) {
          AlvaLixViewController alvaLixViewController = callback.get();
          if (alvaLixViewController != null) {
            LogUtils.logVerbose("LOCKER", " 绑定广告 " + ruleList.get(0).title);
            alvaLixViewController.showAd(ruleList.get(0));
            callback = null;
          }
        }
      }
    }
  }

  /**
   * bind ad to AlvaLixViewController
   *
   * @param alvaLixViewController ad view controller
   * @return whether bind immediately
   */
  public boolean bindAd(AlvaLixViewController alvaLixViewController) {
    LogUtils.logVerbose("LOCKER", " 获取自家广告");
    // Returns what showAd reports when an ad is ready. Otherwise it returns false, after leaving
    // the controller for the next successful response if the network is up.
    OwnAdBean ow = getAvailableAd();
    if (ow != null) {
      LogUtils.logVerbose("LOCKER", " 绑定广告 " + ow.title);
      return alvaLixViewController.showAd(ow);
    } else {
      LogUtils.logVerbose("LOCKER", " 没有广告 ");
      if (NetworkUtils.isNetworkAvailable(NineAppsApplication.getAppContext())) {
        LogUtils.logVerbose("LOCKER", " 请求接口 ");
        // If fetchOnlineAds is throttled, no request goes out and the controller waits for
        // whichever response comes next.
        callback = new WeakReference<>(alvaLixViewController);
        fetchOnlineAds();
      } else {
        LogUtils.logVerbose("LOCKER", " 没有网络 ");

      }
    }
    return false;
  }
}
