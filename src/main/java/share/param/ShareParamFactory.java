/*
 * Builds ShareRequestParam objects for the share request. create sets the common fields with a
 * fixed default app name and cleared mark texts. The other two methods start from create and then
 * fill in app details or mark texts.
 */
package share.param;

import app.share.ShareManager;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.share.bean.ShareRequestParam;

public class ShareParamFactory {
    public static ShareRequestParam create(String activityName, String resourceType,
                                                 String entrance, String shareTimes) {
        ShareRequestParam param = new ShareRequestParam();
        param.setActivityName(activityName);
        param.setResourceType(resourceType);
        param.setEntrance(entrance);
        param.setShareTimes(shareTimes);
        // Default app name used when no AppDetails supplies one; createFromDetails overwrites it
        // with the app's title.
        param.setAppName("BestAppStore");

        param.setMarkDesc(null);
        param.setMarkDescSec(null);
        return param;
    }

    public static ShareRequestParam createFromDetails(AppDetails appDetails,
                                                       String activityName, String resourceType,
                                                       String entrance, String shareTimes) {
        // A null appDetails yields null instead of a param, so callers must check the result.
        if (appDetails == null) {
            return null;
        }

        ShareRequestParam param = create(activityName, resourceType,
                                               entrance, shareTimes);

        String size = appDetails.getSize();
        String appName = appDetails.getTitle();
        String publishId = appDetails.getPublishId();
        // String concatenation turns the package id into text, whatever its type.
        String packageId = appDetails.getPackageId() + "";

        // The image URL is the app's first screenshot, as picked by ShareManager.
        String imageUrl = ShareManager.getInstance().getFirstScreenshot(appDetails);

        param.setPublishId(publishId);
        param.setPackageId(packageId);
        param.setAppName(appName);
        param.setAppSize(size);
        param.setImgUrl(imageUrl);

        return param;
    }

    public static ShareRequestParam createWithMarks(String activityName, String resourceType,
                                                    String entrance, String shareTimes,
                                                    String markDesc, String markDescSec) {
        ShareRequestParam param = create(activityName, resourceType,
                entrance, shareTimes);

        param.setMarkDesc(markDesc);
        param.setMarkDescSec(markDescSec);
        return param;
    }
}
