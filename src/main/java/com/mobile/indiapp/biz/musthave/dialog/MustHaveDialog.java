/*
 * Shows recommended apps as a full-screen dialog of paged columns, mixes popup ads into each
 * column, pre-selects some apps and, on the last page, starts downloads for the selected ones once
 * storage permission is held. onCreate reads the column data from the intent, then initViews
 * merges ads, fills the initial selection through selectDefaultApps and builds the pager. The
 * selection lives in selectedApps, keyed by package name; isChecked, isDisabled and
 * onSelectionChanged read and change it, and installSelectedApps consumes and clears it.
 * reportedApps keeps exposure reports from repeating when pages are revisited.
 */
package com.mobile.indiapp.biz.musthave.dialog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.musthave.AppSelectionListener;
import app.musthave.SelectableMarker;
import app.musthave.adapter.MustHavePagerAdapter;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.stat.report.DownloadStatReporter;
import app.stat.report.ReportStubExtra;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.track.TrackHelper;
import app.download.DownloadTaskHelper;
import app.util2.AppInstallHelper;
import app.util2.PrefsStore;
import app.update.GpProxyDownloader;
import app.update.MustHaveManager;
import app.update.PortalConfigManager;
import com.gyf.immersionbar.ImmersionBar;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.musthave.bean.MustHaveBean;
import com.mobile.indiapp.biz.musthave.bean.MustHaveColumnBean;
import com.mobile.indiapp.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MustHaveDialog extends BaseActivity implements View.OnClickListener, SelectableMarker, AppSelectionListener {
   /**
    * Column data parsed from the "KEY_MUST_HAVE_BEAN" intent extra; when absent, initViews skips
    * ad merging and pager setup.
    */
   public MustHaveBean mustHaveBean;
   public TextView installButton;
   public MustHavePagerAdapter pagerAdapter;
   /**
    * Keyed by package name, so the same package reached through two columns or an ad counts once,
    * and the install label shows this map's size.
    */
   public final HashMap<String, AppDetails> selectedApps = new HashMap();
   /**
    * Apps already included in a page exposure report; membership relies on AppDetails' equals and
    * hashCode.
    */
   public Set<AppDetails> reportedApps = new HashSet();
   public ViewPager viewPager;
   public ViewPagerIndicator viewPagerIndicator;

   /**
    * Runs after the regular downloads have been started: each ad app reports its download through
    * its own ad statistics helper, together with its plugin info.
    */
   public void downloadAdApps(List<AppDetails> adApps) {
      Iterator adIterator = adApps.iterator();

      while (adIterator.hasNext()) {
         AppDetails details = (AppDetails) adIterator.next();
         details.getAdStaticsHelper().reportDownload(this, details.getAdPluginInfo());
      }

   }

   public final void initViews() {
      viewPager = this.findViewById(R.id.view_pager);
      viewPagerIndicator = this.findViewById(R.id.indicator);
      installButton = this.findViewById(R.id.install);
      installButton.setOnClickListener(this);
      this.findViewById(R.id.close).setOnClickListener(this);
      // Collects the packages of every column handled so far, so an ad whose package already
      // appears in an earlier column is not shown again.
      Set<String> packageNames = new HashSet<String>();
      if (this.mustHaveBean != null) {
         Iterator columnIterator = this.mustHaveBean.getColumns().iterator();

         while (columnIterator.hasNext()) {
            MustHaveColumnBean column = (MustHaveColumnBean) columnIterator.next();
            // A fresh ad list is requested for each column; once a request returns nothing, the
            // loop stops and the remaining columns get no ads.
            List ads = AdLoader.fetchAds("recommand_popup_ads",
                    "", AdRemoteConfigManager.INSTANCE
                            .getConfigValue("recommand_popup_ads", 0), new ArrayList());
            if (ads.isEmpty()) {
               break;
            }

            // Drop ads whose package was already placed in an earlier column
            Iterator ads_iterator = ads.iterator();
            while (ads_iterator.hasNext()) {
               if (packageNames.contains(((AppDetails) ads_iterator.next()).getPackageName())) {
                  ads_iterator.remove();
               }
            }

            // Ads are merged into the column's own app list, so the packages recorded below
            // include the inserted ads.
            AdListUtils.applyBatchId(column.getApps(), ads);
            AdListUtils.insertAds("recommand_popup_ads", column.getApps(), ads, 0);
            Iterator app_iterator = column.getApps().iterator();

            while (app_iterator.hasNext()) {
               AppDetails app = (AppDetails) app_iterator.next();
               packageNames.add(app.getPackageName());
            }
         }

         // Must follow the ad merge because ads are pre-selected, and precede the adapter so pages
         // show the initial checks.
         this.selectDefaultApps();
         this.pagerAdapter = new MustHavePagerAdapter(this.getSupportFragmentManager());
         this.pagerAdapter.setColumns(this.mustHaveBean.getColumns());
         this.viewPager.setAdapter(this.pagerAdapter);
         this.viewPagerIndicator.bindViewPager(this.viewPager, this.mustHaveBean.getColumns().size());
         // On the last page the button turns into install with the selection count, otherwise it
         // reads next; every selected page gets an exposure report.
         this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
               if (position == pagerAdapter.getCount() - 1) {
                  installButton.setText(MustHaveDialog.this.getString(R.string.install) + "(" + selectedApps.size() + ")");
               } else {
                  installButton.setText(MustHaveDialog.this.getString(R.string.next));
               }

               reportPageExposure(position);
            }
         });
         this.installButton.setOnClickListener(this);
      }

      // Visit event with the code "23_1_0_0_0"; page 0 is reported by hand because onPageSelected
      // does not fire for the page shown first.
      StatisticsManager statisticsManager = StatisticsManager.getInstance();
      StringBuilder visitFrom = new StringBuilder();
      visitFrom.append("23_1_0_0_");
      visitFrom.append(0);
      statisticsManager.reportEvent("10010", visitFrom.toString());
      this.reportPageExposure(0);
      ReportStubExtra.noopReportTriple("visit", null, null);
      // Marks the dialog as shown and stores the current version code.
      PrefsStore.putBooleanInAppPrefs(this, "key_recommend_app", true);
      PrefsStore.putBooleanInAppPrefs(this, app.core2.AppPrefKeys.hadShowMustHaveDialog, true);
      PrefsStore.putInt(this, "key_app_version_code", SystemInfo.getVersionCode(this));
   }

   /**
    * Sorts the selection, starts one proxied download per app with tracking info, reports the ad
    * apps afterwards and empties the selection; does nothing when nothing is selected.
    */
   public final void installSelectedApps(String from) {
      if (!this.selectedApps.isEmpty()) {
         List sortedApps = new ArrayList(this.selectedApps.values());
         // Apps with pack type 2 go first
         Collections.sort(sortedApps, new Comparator<AppDetails>() {
            @Override
            public int compare(AppDetails first, AppDetails second) {
               // Type-2 apps move ahead of all others; every other pair compares equal, so
               // Collections.sort, being stable, keeps their map order, e.g. types [1, 2, 3]
               // become [2, 1, 3].
               int firstPackType = first.getPackType();
               byte preferredType = 2;
               if (firstPackType == preferredType && second.getPackType() == preferredType) {
                  return 0;
               } else {
                  return first.getPackType() == preferredType ? -1 : (second.getPackType() == preferredType ? 1 : 0);
               }
            }
         });
         ArrayList adApps = new ArrayList();
         Iterator appIterator = sortedApps.iterator();

         // The nested loops walk the sorted list, skipping null entries; only running out of
         // elements leaves them, through the return below.
         while (true) {
            while (true) {
               AppDetails details;
               do {
                  if (!appIterator.hasNext()) {
                     // Ad downloads are reported and the selection cleared only after every app
                     // has been started.
                     this.downloadAdApps(adApps);
                     this.selectedApps.clear();
                     return;
                  }

                  details = (AppDetails) appIterator.next();
               } while (details == null);

               if (details.getAdPluginInfo() != null) {
                  adApps.add(details);
               }

               // The source code gets the ad plugin type appended for ad apps and tags both the
               // download URL and every report below.
               String trackedFrom = TrackHelper.appendAdPluginType(from, details.getAdPluginInfo());
               // The download address is rewritten with tracking parameters only when the app has
               // a non-empty APK URL.
               if (!TextUtils.isEmpty(details.getApkDownloadUrl())) {
                  details.setDownloadAddress(DownloadTaskHelper.appendTrackingParams(details.getApkDownloadUrl(), trackedFrom));
               }

               HashMap params = new HashMap();
               // Gzip-packed apps also report that fact and the saved size alongside the file
               // size.
               if (details.getGzInfo() != null) {
                  params.put("isGzip", "1");
                  params.put("saveSize", String.valueOf(details.getSaveSize()));
               }

               params.put("fileSize", String.valueOf(details.getFileSize()));
               params.put("apkType", details.isXapk() ? "xapk" : "apk");
               // The same event id "10003" is used for the download start and for the statistics
               // reports that follow.
               GpProxyDownloader.getInstance().startDefaultProxyDownload(details, 0, null, trackedFrom, "10003");
               StatisticsManager.getInstance().reportDownload("10003", null, details.getPackageName(), trackedFrom, params);
               ReportStubExtra.noopReportTriple("download", null, details.getPackageName());
               DownloadStatReporter.reportAppDetailsDownload("10003", trackedFrom, details);
            }
         }
      }
   }

   @Override
   public void finish() {
      super.finish();
      // The fade transition is applied only while MustHaveManager's mRequested flag is set, and
      // after super.finish so it replaces the exit animation.
      if (MustHaveManager.getInstance().mRequested) {
         this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }

   }

   @Override
   public boolean isChecked(AppDetails details) {
      boolean checked;
      // Checked state is membership by package name; null details count as unchecked.
      if (details != null && this.selectedApps.containsKey(details.getPackageName())) {
         checked = true;
      } else {
         checked = false;
      }

      return checked;
   }

   @Override
   public boolean isDisabled(AppDetails details) {
      // Apps whose package is already installed are disabled; null details are not.
      if (details == null) {
         return false;
      } else if (AppInstallHelper.isPackageInstalled(this, details.getPackageName())) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id != R.id.install) {
         if (id == R.id.close) {
            // Closing drops the selection so nothing gets downloaded, then reports the close
            // event.
            this.selectedApps.clear();
            StatisticsManager.getInstance().reportEvent("10001", "23_1_7_0_0");
            this.finish();
         }

      } else {
         // Install on the last page starts downloads; on any other page it only advances.
         final int currentItem = this.viewPager.getCurrentItem();
         if (currentItem == this.pagerAdapter.getCount() - 1) {
            // Page number is 1-based with type 2, e.g. three pages with current item 2 give
            // "23_1_1_3_2".
            final String from = "23_1_1_{page}_{type}".replace("{page}", String.valueOf(currentItem + 1))
                    .replace("{type}", "2");
            if (PermissionHelper.checkPermissions(this, PermissionHelper.storagePermissions)) {
               this.installSelectedApps(from);
               this.finish();
            } else {
               // On denial the same callback asks again, so downloads start and the dialog
               // finishes only once permission is granted.
               PermissionHelper.requestPermissions(this, PermissionHelper.storagePermissions, new PermissionCallback() {
                  @Override
                  public void onDenied(List<String> deniedPermissions) {
                     PermissionHelper.requestPermissionsList(MustHaveDialog.this, Arrays.asList(PermissionHelper.storagePermissions), this);
                  }

                  @Override
                  public void onGranted() {
                     installSelectedApps(from);
                     MustHaveDialog.this.finish();
                  }
               });
            }
         } else {
            // The next page is reported with type 1, e.g. moving from item 0 sends "23_1_1_1_1",
            // then the pager scrolls with animation.
            int nextItem = currentItem + 1;
            StatisticsManager.getInstance().reportEvent("10001",
                    "23_1_1_{page}_{type}".replace("{page}", String.valueOf(nextItem)).replace("{type}", "1"));
            this.viewPager.setCurrentItem(nextItem, true);
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Portrait is requested on every API level except 26, where the platform rejects a fixed
      // orientation for translucent activities.
      if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      ImmersionBar statusBarHelper = ImmersionBar.with(this);
      statusBarHelper.transparentStatusBar();
      statusBarHelper.init();
      this.setContentView(View.inflate(this, R.layout.dialog_must_have, null));
      this.getWindow().setWindowAnimations(R.style.dialog_animation);
      Intent intent = this.getIntent();
      if (intent != null) {
         // Must be read before initViews, which builds everything from it; without the extra it
         // stays null.
         this.mustHaveBean = intent.getParcelableExtra("KEY_MUST_HAVE_BEAN");
      }

      this.initViews();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Clears the manager's mRequested flag before asking it to check for an update.
      MustHaveManager.getInstance().mRequested = false;
      MustHaveManager.getInstance().checkForUpdate();
      // the home screen shows again: the portal's timing pop-up may come up now
      PortalConfigManager.getInstance().checkTimingDialog();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      // The back key is swallowed so the dialog can only be left via its buttons
      if (KeyEvent.KEYCODE_BACK == keyCode) {
         handled = true;
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   /**
    * Adds or removes by package name, so deselecting removes whichever details object holds that
    * package.
    */
   @Override
   public void onSelectionChanged(AppDetails details, boolean selected) {
      if (details != null) {
         try {
            if (selected) {
               this.selectedApps.put(details.getPackageName(), details);
            } else {
               this.selectedApps.remove(details.getPackageName());
            }

            // The label is refreshed only on the last page, since other pages show next; any
            // exception from this update is printed and ignored.
            if (this.viewPager.getCurrentItem() == this.pagerAdapter.getCount() - 1) {
               this.installButton.setText(this.getString(R.string.install) + "(" + this.selectedApps.size() + ")");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public boolean shouldUseCompactLayout() {
      return false;
   }

   /**
    * Sends one exposure report for the page's non-ad apps not yet reported, e.g. page 1 with
    * package id 42 as an APK yields "42#23_1_0_1_0#0#0#apk"; the page number here is the 0-based
    * index.
    */
   public final void reportPageExposure(int page) {
      MustHaveColumnBean column = mustHaveBean.getColumns().get(page);
      StringBuilder builder = new StringBuilder();

      // Entries are joined with "|"; a report is sent even when the string is empty.
      for (int index = 0; index < column.getShowApps().size(); ++index) {
         AppDetails details = column.getShowApps().get(index);
         // Ads are reported separately; each app is reported only once
         if (details.getAdPluginInfo() == null &&
                 !reportedApps.contains(details)) {
            reportedApps.add(details);
            String from = "23_1_0_{page}_0".replace("{page}", String.valueOf(page));
            String entry = "{pkg_id}#{f}#0#0".replace("{pkg_id}", String.valueOf(details.getPackageId())).replace("{f}", from);
            builder.append(entry);
            builder.append("#");
            String apkType;
            if (details.isXapk()) {
               apkType = "xapk";
            } else {
               apkType = "apk";
            }

            builder.append(apkType);
            if (index < column.getShowApps().size() - 1) {
               builder.append("|");
            }
         }
      }

      StatisticsManager.getInstance().reportExposure(builder.toString(), "", 0);
   }

   /**
    * Rebuilds the initial selection from scratch and reports exposure for the ad apps of all
    * columns in one call.
    */
   public final void selectDefaultApps() {
      if (this.mustHaveBean != null) {
         List<MustHaveColumnBean> columns = this.mustHaveBean.getColumns();
         if (columns != null && columns.size() != 0) {
            // Three apps per column are pre-selected unless the portal config supplies its own
            // count.
            int defaultChecked = 3;
            if (PortalConfigManager.getInstance().getConfig() != null) {
               defaultChecked = PortalConfigManager.getInstance().getConfig().getMustHaveDefChecked();
            }

            this.selectedApps.clear();
            StringBuilder builder = new StringBuilder();
            int page = 0;
            Iterator columnIterator = columns.iterator();

            while (columnIterator.hasNext()) {
               MustHaveColumnBean column = (MustHaveColumnBean) columnIterator.next();
               List<AppDetails> showApps = column.getShowApps();
               int size = showApps.size();

               for (int index = 0; index < size; ++index) {
                  AppDetails details = showApps.get(index);
                  if (details.getAdPluginInfo() != null) {
                     // Ad entries carry the ad plugin type in the source code and end with the
                     // package name, unlike the entries built in reportPageExposure.
                     String from = "23_1_0_{page}_0".replace("{page}", String.valueOf(page));
                     String entry = "{pkg_id}#{f}#0#0".replace("{pkg_id}", String.valueOf(details.getPackageId())).
                             replace("{f}", TrackHelper.appendAdPluginType(from, details.getAdPluginInfo()));
                     builder.append(entry);
                     builder.append("#");
                     String apkType;
                     if (details.isXapk()) {
                        apkType = "xapk";
                     } else {
                        apkType = "apk";
                     }

                     builder.append(apkType);
                     builder.append("#");
                     builder.append(details.getPackageName());
                     if (index < showApps.size() - 1) {
                        builder.append("|");
                     }
                  }

                  // Pre-select the first apps of each column and every ad, unless already installed
                  if (!AppInstallHelper.isPackageInstalled(this, details.getPackageName()) &&
                          (index < defaultChecked || details.getAdPluginInfo() != null) &&
                          !this.selectedApps.containsKey(details.getPackageName())) {
                     this.selectedApps.put(details.getPackageName(), details);
                  }
               }

               // Counts columns, so ad entries carry the 0-based column index.
               ++page;
            }

            StatisticsManager.getInstance().reportExposure(builder.toString(), "", 0);
         }
      }

   }
}
