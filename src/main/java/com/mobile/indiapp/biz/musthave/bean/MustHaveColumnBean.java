/*
 * Holds a titled column of apps that can travel between components as a Parcelable, and picks up
 * to six of them for display. getShowApps copies the first six apps. When the column has more, it
 * swaps each installed one for an uninstalled app from the rest via getReplaceApk, which builds
 * its candidate pools once. The chosen list is cached in showApps. Neither it nor the pools are
 * parceled, so they are rebuilt after unparceling.
 */
package com.mobile.indiapp.biz.musthave.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.AppInstallHelper;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.List;

public class MustHaveColumnBean implements Parcelable {
    public static final int MAX_SHOW_SIZE = 6;
    public String description;
    public String title;
    public List<AppDetails> apps;
    public List<AppDetails> showApps;
    public int showgp;
    public ArrayList<AppDetails> mBusinessApk;
    public ArrayList<AppDetails> mNormalApk;

    public List<AppDetails> getApps() {
        return apps;
    }

    public String getDescription() {
        return description;
    }

    public List<AppDetails> getShowApps() {
        if (apps == null && showApps == null) {
            showApps = new ArrayList<>();
            return showApps;
        } else if (showApps == null) {
            int showSize = Math.min(apps.size(), MAX_SHOW_SIZE);
            showApps = new ArrayList();
            // Copying into a new list lets set() below change the shown list without touching
            // apps.
            showApps.addAll(apps.subList(0, showSize));
            // Example with nine apps: indexes 1, 4 and 6 are installed, 7 has pack type 2 and 8
            // another type. Index 1 becomes app 7 and index 4 becomes app 8.
            if (apps.size() > MAX_SHOW_SIZE) {
                for (int i = 0; i < showApps.size(); i++) {
                    boolean isInstalled = AppInstallHelper.isPackageInstalled(NineAppsApplication.getAppContext(), showApps.get(i).getPackageName());
                    if (isInstalled) {
                        AppDetails replaceApp = getReplaceApk();
                        if (null == replaceApp) {
                            // With no replacement left the loop stops, and any remaining installed
                            // apps stay in place.
                            break;
                        }
                        showApps.set(i, replaceApp);
                    }
                }
            }

        }
        return showApps;
    }

    private AppDetails getReplaceApk() {
        try {
            // Pools are built on the first call only; later calls just take from them.
            if (mBusinessApk == null || mNormalApk == null) {
                mBusinessApk = new ArrayList<>();
                mNormalApk = new ArrayList<>();
                int totalSize = apps.size();
                if (apps != null && totalSize > MAX_SHOW_SIZE) {
                    boolean isInstalled;
                    for (int j = MAX_SHOW_SIZE; j < totalSize; j++) {
                        isInstalled = AppInstallHelper.isPackageInstalled(NineAppsApplication.getAppContext(),
                                apps.get(j).getPackageName());
                        if (!isInstalled) {
                            // Pack type 2 apps go to the first pool and are handed out before any
                            // other type.
                            if (apps.get(j).getPackType() == 2) {
                                mBusinessApk.add(apps.get(j));
                            } else {
                                mNormalApk.add(apps.get(j));
                            }
                        }
                    }
                }
            }

            if (mBusinessApk != null && mBusinessApk.size() > 0) {
                // Removing from the front gives out each candidate once, in list order.
                return mBusinessApk.remove(0);
            } else if (mNormalApk != null && mNormalApk.size() > 0) {
                return mNormalApk.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowGp() {
        return showgp == 1;
    }

    public void setApps(List<AppDetails> apps) {
        this.apps = apps;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the Parcel constructor.
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeInt(this.showgp);
        dest.writeTypedList(this.apps);
    }

    public MustHaveColumnBean() {
    }

    public MustHaveColumnBean(Parcel in) {
        this.description = in.readString();
        this.title = in.readString();
        this.showgp = in.readInt();
        this.apps = in.createTypedArrayList(AppDetails.CREATOR);
    }

    public static final Creator<MustHaveColumnBean> CREATOR = new Creator<MustHaveColumnBean>() {
        @Override
        public MustHaveColumnBean createFromParcel(Parcel source) {
            return new MustHaveColumnBean(source);
        }

        @Override
        public MustHaveColumnBean[] newArray(int size) {
            return new MustHaveColumnBean[size];
        }
    };
}
