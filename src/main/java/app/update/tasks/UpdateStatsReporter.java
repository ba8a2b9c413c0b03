/*
 * Builds and sends statistics events for the update page. One event is sent per update click, and
 * its event id is also returned as the download source. One event per list is sent when the update
 * lists are reported, plus one more when the combined list is empty. Event ids are made by filling
 * the {type} and {listSize} slots of fixed templates.
 */
package app.update.tasks;

import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.update.data.UpdateSummary;
import app.util2.ListUtils;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;

import java.util.HashMap;

/**
 * 更新相关报表辅助类.
 */
public class UpdateStatsReporter {

    /**
     * 上报更新点击事件(返回来源)
     */
    public static String reportUpdateClick(AppUpdateBean appUpdateBean, int clickType, AppDetails appDetails, int position) {
        // 包大小信息
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // appDetails is dereferenced, so it must be non-null. Gzip details are added only when gz
        // info exists; fileSize is always sent.
        if (appDetails.getGzInfo() != null) {
            hashMap.put("isGzip", "1");
            hashMap.put("saveSize", String.valueOf(appDetails.getSaveSize()));
        }
        hashMap.put("fileSize", String.valueOf(appDetails.getFileSize()));

        // 事件命名
        String source = "AppUpdate";
        // Click types 1, 2 and 3 fill the slot with 5, 4 and 6; for example, clickType 2 gives
        // "14_4_3_5_0".
        if (clickType == 1) {
            source = "14_{type}_3_5_0".replace("{type}", "5");
            StatisticsManager.getInstance().reportEvent("10015", source, appUpdateBean.getPackageName(), hashMap);
        } else if (clickType == 2) {
            source = "14_{type}_3_5_0".replace("{type}", "4");
            StatisticsManager.getInstance().reportEvent("10015", source, appUpdateBean.getPackageName(), hashMap);
        } else if (clickType == 3) {
            source = "14_{type}_3_5_0".replace("{type}", "6");
            StatisticsManager.getInstance().reportEvent("10015", source, appUpdateBean.getPackageName(), hashMap);
        } else if (clickType == 0) {
            // With clickType 0 and position 3, increment updates send a fixed id without the size
            // map, and other updates send "14_4_3_4_0". Position 2 gives "14_5_3_4_0".
            if (position == 3) {
                if (appUpdateBean.isIncrementUpdate()) {
                    source = "51_0_0_0_0";
                    StatisticsManager.getInstance().reportEventBasic("10015", source, appUpdateBean.getPackageName());
                } else {
                    source = "14_{type}_3_4_0".replace("{type}", "4");
                    StatisticsManager.getInstance().reportEvent("10015", source, appUpdateBean.getPackageName(), hashMap);
                }
            } else if (position == 2) {
                source = "14_{type}_3_4_0".replace("{type}", "5");
                StatisticsManager.getInstance().reportEvent("10015", source, appUpdateBean.getPackageName(), hashMap);
            }
        }

        // 统计下载点击
        DownloadStatReporter.reportUpdateDownload("10015", source, appUpdateBean);
        return source;
    }

    /**
     * 上报各升级列表的数量.
     */
    public static void reportUpdateLists(UpdateSummary bundle) {
        if (bundle == null) {
            return;
        }
        // The three lists are reported with types 4, 5 and 6, with the list size in the slot; for
        // example, 7 combined updates give "14_5_2_7_0". A null or empty list puts 1 in that slot.
        if (ListUtils.isListNotEmpty(bundle.hotUpdates)) {
            String pageId = "14_{type}_2_{listSize}_0".replace("{type}", "4").replace("{listSize}", String.valueOf(bundle.hotUpdates.size()));
            StatisticsManager.getInstance().reportEvent("10010", pageId, null, null);
        } else {
            String pageId = "14_{type}_2_1_0".replace("{type}", "4");
            StatisticsManager.getInstance().reportEvent("10010", pageId, null, null);
        }

        if (ListUtils.isListNotEmpty(bundle.updates)) {
            String pageId = "14_{type}_2_{listSize}_0".replace("{type}", "5").replace("{listSize}", String.valueOf(bundle.updates.size()));
            StatisticsManager.getInstance().reportEvent("10010", pageId, null, null);
        } else {
            String pageId = "14_{type}_2_1_0".replace("{type}", "5");
            StatisticsManager.getInstance().reportEvent("10010", pageId, null, null);
        }

        if (ListUtils.isListNotEmpty(bundle.incrementUpdates)) {
            String pageId = "14_{type}_2_{listSize}_0".replace("{type}", "6").replace("{listSize}", String.valueOf(bundle.incrementUpdates.size()));
            StatisticsManager.getInstance().reportEvent("10010", pageId, null, null);
        } else {
            String pageId = "14_{type}_2_1_0".replace("{type}", "6");
            StatisticsManager.getInstance().reportEvent("10010", pageId, null, null);
        }

        //列表为空时上报
        if (ListUtils.isListEmpty(bundle.updates)) {
            StatisticsManager.getInstance().reportEvent("10001", "14_4_1_0_0", null, null);
        }
    }
}
