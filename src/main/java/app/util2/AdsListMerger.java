/*
 * Builds the app list to show by placing ad apps at positions given by the server and filling the
 * other slots from the recommended list. mergeAdsIntoList reads the ads, the positions and a batch
 * id from a JSON object, drops installed ads, stamps the batch id on each ad and passes everything
 * to interleaveAds. interleaveAds moves one shared cursor through the ads and keeps installed ads
 * in a side list as a last resort. The device checks are left to AppInstallHelper and
 * PackageUtils. The result holds at most maxAdsCount apps and replaces the caller's list.
 */
package app.util2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.storage.prefs.PackageUtils;

public class AdsListMerger {
    public static List<AppDetails> mergeAdsIntoList(
            Gson gson, JsonObject jo,
            List<AppDetails> list, int maxAdsCount) {
        // A null or empty list is returned unchanged, so ads are never merged into an empty page.
        if (ListUtils.isListNotEmpty(list)) {
            JsonElement jsonElement = jo.get("adsIndexes");
            String adsIndexesStr = null;
            if (jsonElement != null) {
                // adsIndexes is a string that itself holds a JSON array, such as "[1,3]", which is
                // parsed further down.
                adsIndexesStr = jsonElement.getAsString();
            }
            Type appListType = new TypeToken<List<AppDetails>>() {
            }.getType();
            List<AppDetails> adsAppList = gson.fromJson(jo.getAsJsonArray("adsApps"), appListType);

            // Installed ads are removed here, yet interleaveAds still checks each package against
            // the device again.
            AppInstallHelper.filterOutInstalledApps(adsAppList);

            //get indexes | adsAppList must have data
            if (!TextUtils.isEmpty(adsIndexesStr) && ListUtils.isListNotEmpty(adsAppList)) {
                JSONArray adsIndexesList = null;
                // A positions string that is not a JSON array only prints a stack trace, and the
                // list is returned without ads.
                try {
                    adsIndexesList = new JSONArray(adsIndexesStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adsIndexesList != null) {
                    //set up adsBatchId in ads list
                    JsonElement batchIdJsonElement = jo.get("batchId");
                    if (batchIdJsonElement != null) {
                        String adsBatchId = batchIdJsonElement.getAsString();
                        // Every ad gets the same batch id before merging, so each ad that ends up
                        // in the result carries it.
                        for (AppDetails appDetails : adsAppList) {
                            appDetails.setBatchId(adsBatchId);
                        }
                    }

                    //fill and replace position in real app list
                    list = interleaveAds(list, adsAppList, adsIndexesList, maxAdsCount);
                }
            }

        }

        return list;
    }

    /**
     * call in: mergeAdsIntoList
     */
    public static List<AppDetails> interleaveAds(List<AppDetails> recommendAppsList,
                                                 List<AppDetails> adsAppList,
                                                 JSONArray adsIndexArray, int maxAdsCount) {
        // The result starts as maxAdsCount null slots, and each slot is filled at most once. Slots
        // still empty are removed at the end, which keeps the size at or below maxAdsCount.
        List<AppDetails> resultList = new ArrayList<>();
        List<AppDetails> installedAdsList = new ArrayList<>();

        for (int i = 0; i < maxAdsCount; i++) {
            resultList.add(null);
        }

        int installedAdsGotIndex = 0;
        int adGotIndex = 0;

        if (adsIndexArray != null && adsAppList != null && adsIndexArray.length() > 0) {
            for (int i = 0; i < adsIndexArray.length(); i++) {
                // Positions are 1-based. With maxAdsCount 5, the array [1,3] fills slots 0 and 2,
                // and any position at or past maxAdsCount + 1 is ignored.
                int index = adsIndexArray.optInt(i) - 1;
                if (index < maxAdsCount) {
                    boolean gotOne = false;

                    // adGotIndex is a single cursor over the ads for all positions, so each ad is
                    // examined once. Ads for the app's own package are passed over, and installed
                    // ads are set aside in installedAdsList.
                    while (adGotIndex < adsAppList.size()) {
                        AppDetails tAppInfo = adsAppList.get(adGotIndex);
                        String pkgStr = tAppInfo.getPackageName();
                        if (!AppInstallHelper.isOwnPackage(NineAppsApplication.getInstance(), pkgStr)) {
                            if (!PackageUtils.hasPackage(NineAppsApplication.getInstance(), pkgStr)) {
                                //have not installed yet, so, replace ads from index list
                                resultList.set(index, tAppInfo);
                                // The cursor is advanced here because the break skips the
                                // increment at the bottom of the loop.
                                adGotIndex++;
                                gotOne = true;
                                LogUtils.logVerbose("!!!get index app from biz list");
                                break;
                            }
                            //have been installed, we add it to extra list
                            installedAdsList.add(tAppInfo);
                        }
                        adGotIndex++;
                    }

                    // When every remaining ad is installed or is the app's own package, the
                    // position takes the next unused installed ad instead.
                    if (!gotOne && installedAdsList.size() > installedAdsGotIndex) {
                        //we have installed ads app in list, get one
                        resultList.set(index, installedAdsList.get(installedAdsGotIndex));
                        installedAdsGotIndex++;
                        LogUtils.logVerbose("!!!get index app from install biz list");
                    }
                }
            }
        }

        //if still have places for ads, get from recommend list
        int recomGotIndex = 0;
        // Each slot still empty is filled in order: first from the recommended list, then from
        // unused ads, then from installed ads. Example: maxAdsCount 4, positions [2], ads [A
        // installed, B], recommended [R1]. B fills slot 1, R1 fills slot 0, A fills slot 2 and
        // slot 3 stays empty, giving [R1, B, A].
        for (int i = 0; i < maxAdsCount; i++) {
            if (resultList.get(i) == null) {
                boolean gotOne = false;
                while (recomGotIndex < recommendAppsList.size()) {
                    AppDetails tAppInfo = recommendAppsList.get(recomGotIndex);
                    String pkgStr = tAppInfo.getPackageName();
                    // The cursor moves on before the check, so a rejected recommended app is never
                    // tried again for a later slot.
                    recomGotIndex++;

                    if (!AppInstallHelper.isOwnPackage(NineAppsApplication.getInstance(), pkgStr) &&
                            !PackageUtils.hasPackage(NineAppsApplication.getInstance(), pkgStr)) {

                        resultList.set(i, tAppInfo);

                        gotOne = true;
                        LogUtils.logVerbose("!!!get last app from recom list");
                        break;
                    }
                }

                //try ads in list to fill
                while (!gotOne && adsAppList != null && adsAppList.size() > adGotIndex) {
                    AppDetails tAppInfo = adsAppList.get(adGotIndex);
                    String pkgStr = tAppInfo.getPackageName();
                    // Installed ads met in this loop are skipped without being added to
                    // installedAdsList.
                    adGotIndex++;

                    if (!AppInstallHelper.isOwnPackage(NineAppsApplication.getInstance(), pkgStr) &&
                            !PackageUtils.hasPackage(NineAppsApplication.getInstance(), pkgStr)) {
                        //have not installed yet, so, replace ads from index list
                        resultList.set(i, tAppInfo);

                        gotOne = true;
                        LogUtils.logVerbose("!!!get last app from biz list");
                        break;
                    }
                }

                //finally, we use the installed apps from ads list to fill
                if (!gotOne && installedAdsList.size() > installedAdsGotIndex) {
                    resultList.set(i, installedAdsList.get(installedAdsGotIndex));
                    installedAdsGotIndex++;
                    LogUtils.logVerbose("!!!get last app from install biz list");
                }
            }
        }


        //remove those empty place
        for (int i = 0; i < resultList.size(); ) {
            // The index advances only when nothing was removed, because removing an item shifts
            // the next one into slot i.
            if (resultList.get(i) == null) {
                resultList.remove(i);
            } else {
                i++;
            }
        }

        return resultList;
    }
}
