/*
 * Groups regular, ignored, hot and incremental update lists with byte savings and a count.
 */
package app.update.data;

import com.mobile.indiapp.bean.AppUpdateBean;

import java.util.List;

public class UpdateSummary {
    public List<AppUpdateBean> updates;
    public List<AppUpdateBean> ignoredUpdates;
    public List<AppUpdateBean> hotUpdates;
    public List<AppUpdateBean> incrementUpdates;
    public long incrementSavedBytes, hotSavedBytes;
    public int updateCount;
}
