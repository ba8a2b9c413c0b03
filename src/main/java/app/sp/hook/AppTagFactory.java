/*
 * Builds the ordered tag list for an app detail: an update-time tag (type 1), then a category tag
 * (type 2), then the app's smart tags (type 3). Each part is skipped when its data is absent.
 */
package app.sp.hook;

import android.text.TextUtils;

import com.mobile.indiapp.R;
import com.mobile.indiapp.appdetail.bean.AppTag;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.List;

public class AppTagFactory {

    public static List<AppTag> buildAppTags(AppDetails details) {
        List<AppTag> list = new ArrayList<>();

        AppTag tag = new AppTag();
        int updateTimeType = details.getUpdateTimeType();
        String[] recentlyUpdateTag = NineAppsApplication.getContext().getResources().getStringArray(R.array.recently_update_tag);

        // Types 1 to 3 index the recently_update_tag string array, so type 2 picks its second
        // entry; any other nonzero type still adds a tag but leaves its text as the AppTag
        // constructor set it.
        if (updateTimeType == 1) {
            tag.tag = recentlyUpdateTag[0];
        } else if (updateTimeType == 2) {
            tag.tag = recentlyUpdateTag[1];
        } else if (updateTimeType == 3) {
            tag.tag = recentlyUpdateTag[2];
        }
        if (updateTimeType != 0) {
            tag.type = 1;
            tag.timeType = updateTimeType;
            tag.appType = details.getAppType();
            list.add(tag);
        }

        String category = details.getCategory();
        int categoryId = details.getCategoryId();

        if (!TextUtils.isEmpty(category)) {
            tag = new AppTag(category, 2);
            tag.id = categoryId;
            list.add(tag);
            tag.appType = details.getAppType();
        }


        if (details.getSmartTags() != null) {
            // Smart tags are the detail's own objects, retyped in place and added by reference.
            for (AppTag smartTag : details.getSmartTags()) {
                smartTag.type = 3;
                list.add(smartTag);
            }
        }

        return list;
    }
}
