/*
 * Narrows ShareParamMatcher so that a ShareRequestParam matches only when activity name, resource
 * type, entrance and app name all agree. The app name is checked against the title of the held
 * AppDetails.
 */
package share.param;

import android.text.TextUtils;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.share.bean.ShareRequestParam;

public class AppTitleShareMatcher extends ShareParamMatcher {
    public AppDetails appDetails;

    public AppTitleShareMatcher(String activityName, String resourceType, String entrance, AppDetails appDetails) {
        super(activityName, resourceType, entrance);
        this.appDetails = appDetails;
    }

    @Override
    public int compareTo(ShareRequestParam other) {
        String otherActivityName = other.getActivityName();
        String otherResourceType = other.getResourceType();
        String otherEntrance = other.getEntrance();
        String otherAppName = other.getAppName();

        // Returns 0 only on a full match; a null appDetails, or an empty app name on the other
        // param, never matches.
        if (otherActivityName.equals(activityName)
            && otherResourceType.equals(resourceType)
            && otherEntrance.equals(entrance)
            && !TextUtils.isEmpty(otherAppName)
            && appDetails != null
            && otherAppName.equals(appDetails.getTitle())) {
            return 0;
        }

        return -1;
    }
}
