/*
 * Decides whether a ShareRequestParam belongs to the same share by comparing activity name,
 * resource type and entrance.
 */
package share.param;

import com.mobile.indiapp.biz.share.bean.ShareRequestParam;

/**
 * 用于匹配是否是同一份 ShareRequestParam
 */
public class ShareParamMatcher implements Comparable<ShareRequestParam> {
    public String activityName;
    public String resourceType;
    public String entrance;

    public ShareParamMatcher(String activityName, String resourceType, String entrance) {
        this.activityName = activityName;
        this.resourceType = resourceType;
        this.entrance = entrance;
    }

    @Override
    public int compareTo(ShareRequestParam other) {
        String otherActivityName = other.getActivityName();
        String otherResourceType = other.getResourceType();
        String otherEntrance = other.getEntrance();

        // compareTo works as an equality test, not an ordering: it returns 0 on a match and -1
        // otherwise. The other param's three fields are dereferenced, so they must be non-null.
        if (otherActivityName.equals(activityName)
           && otherResourceType.equals(resourceType)
           && otherEntrance.equals(entrance)) {
            return 0;
        }

        return -1;
    }
}
