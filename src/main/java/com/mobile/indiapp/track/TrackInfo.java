package com.mobile.indiapp.track;

import android.text.TextUtils;
import android.view.View;

import androidx.room.Ignore;

import com.mobile.indiapp.bean.AppDetails;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * What a shown item reports for exposure statistics: the page it is shown on, its stat key (fParam),
 * its position (index1, index2) and the item it shows. The type picks the cache of ExposeTracker:
 * 0 by package name, 1 by id, 2 a full ad track (FullTrackInfo), 3 by page and id.
 */
public class TrackInfo implements Cloneable {

    /** Not queued; 1 while an exposure check is queued, 2 once it was canceled. */
    @Ignore public int status;
    @Ignore public String pageName;
    @Ignore public String fParam;
    @Ignore public long id;
    @Ignore public int bizType;
    @Ignore public LinkedHashMap<String, String> extra = new LinkedHashMap<>();
    @Ignore public transient WeakReference<View> trackView;

    public String packageName;
    public String batchId;
    public String title;
    public long packageId;
    public int index1;
    public int index2;
    public int type;

    public TrackInfo() {
    }

    public TrackInfo(String pageName) {
        this.pageName = pageName;
    }

    public TrackInfo(TrackInfo other) {
        if (other != null) {
            pageName = other.pageName;
            fParam = other.fParam;
            id = other.id;
            bizType = other.bizType;
            extra = new LinkedHashMap<>(other.extra);
            packageName = other.packageName;
            batchId = other.batchId;
            title = other.title;
            packageId = other.packageId;
            index1 = other.index1;
            index2 = other.index2;
            type = other.type;
        }
    }

    /** Takes the shown app's identity; the batch id also goes into the extra part of the stat key. */
    public void assignFrom(AppDetails appDetails) {
        if (appDetails == null) {
            return;
        }
        packageName = appDetails.getPackageName();
        packageId = appDetails.getPackageId();
        title = appDetails.getTitle();
        batchId = appDetails.getBatchId();
        if (!TextUtils.isEmpty(batchId)) {
            extra.put("batchId", batchId);
        }
    }

    /** A copy without view or queue state, so it can be bound to another view. */
    @Override
    public TrackInfo clone() {
        return new TrackInfo(this);
    }

    public void addExtraData(String key, String value) {
        extra.put(key, value);
    }

    public LinkedHashMap<String, String> getExtra() {
        return extra;
    }

    public boolean isRunning() {
        return status == 1;
    }

    public boolean isCanceled() {
        return status == 2;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public View getTrackView() {
        return trackView == null ? null : trackView.get();
    }

    public void setTrackView(View view) {
        trackView = view == null ? null : new WeakReference<>(view);
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getFParam() {
        return fParam;
    }

    public void setFParam(String fParam) {
        this.fParam = fParam;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public int getIndex1() {
        return index1;
    }

    public void setIndex1(int index1) {
        this.index1 = index1;
    }

    public int getIndex2() {
        return index2;
    }

    public void setIndex2(int index2) {
        this.index2 = index2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TrackInfo{page=" + pageName + ", f=" + fParam + ", id=" + id + ", pkg=" + packageName
                + ", index=" + index1 + "/" + index2 + ", type=" + type + "}";
    }
}
