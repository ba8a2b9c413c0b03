/*
 * Static helpers that open the share flow for a special. The two reporting helpers act only for a
 * non-null detail with a positive id, and then also report the caller's tag under event "10001".
 */
package app.specials.detail;

import android.content.Context;

import app.share.ShareManager;
import app.share.ShareManager.ShareArgs;
import app.stat2.StatisticsManager;

import com.mobile.indiapp.biz.specials.bean.SpecialDetail;

import java.util.HashMap;

public class SpecialDetailStats {
    /**
     * A null detail or an id of 0 or less does nothing. Otherwise the title and id go into an
     * extras map for the share activity, and then the tag is reported.
     */
    public static void reportSpecialDetail(Context context, SpecialDetail specialDetail, String tag) {
        if (specialDetail != null && specialDetail.id > 0) {
            HashMap<String, String> extra = new HashMap<>();
            extra.put("specialTitle", specialDetail.specialName);
            extra.put("specialId", String.valueOf(specialDetail.id));
            ShareManager.getInstance().startShareActivityWithMap(context, "9Apps_special_detail", "DEFAULT", "594", "1", extra);
            StatisticsManager.getInstance()
              .report("10001", tag);
        }
    }

    /**
     * This uses the same guard as reportSpecialDetail. Instead of a map, it fills ShareArgs with
     * the chosen platform and caller data, and places the tag in args.extra.
     */
    public static void reportSpecialClick(Context context, SpecialDetail specialDetail, String extraData, String platform, String tag) {
        if (specialDetail != null && specialDetail.id > 0) {
            ShareArgs args = new ShareArgs();
            args.key = "9Apps_special_detail";
            args.resourceType = "DEFAULT";
            args.resourceTitle = "594";
            args.platform = platform;
            args.extraData = extraData;
            args.extra = tag;
            ShareManager.getInstance().shareWithArgs(context, args);
            StatisticsManager.getInstance()
              .report("10001", tag);
        }
    }

    /**
     * There is no null check here, so a null detail throws at the first put.
     */
    public static void reportSpecialPageView(SpecialDetail specialDetail) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("specialTitle", specialDetail.specialName);
        extra.put("specialId", String.valueOf(specialDetail.id));
        ShareManager.getInstance().shareResource("9Apps_special_detail", "DEFAULT", "594");
    }
}
