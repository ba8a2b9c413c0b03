/*
 * Keeps a promotion activity mark, and invite codes keyed by that mark, in app preferences, and
 * opens the promotion web page through UrlRouter. Each attempt to open the page reports status 1
 * on success. When opening throws, it reports status 2 and starts MainActivity instead.
 */
package promotion;

import android.content.Context;
import android.text.TextUtils;

import link.router.UrlRouter;
import app.stat2.StatisticsManager;
import app.util2.PrefsStore;

import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.common.NineAppsApplication;

public class PromotionManager {

    public static PromotionManager sInstance;

    private static final String PROMOTION_URL = "https://act.promo.example/promotion-paytm?f=9000022_1_0_0_0";
    /**
     * The page is the web address wrapped in an in-app CommonWebView route.
     */
    private static final String PROMOTION_PAGE = "nineapps://CommonWebView?url=" + PROMOTION_URL;

    private static final String PREF_SHARE_ACTIVITY_MARK = "activity_mark_key";
    private static final String PREF_SHARE_INVITE_CODE = "share_invite_code_key";

    public static PromotionManager getInstance() {
        if (sInstance == null) {
            synchronized (PromotionManager.class) {
                if (sInstance == null) {
                    sInstance = new PromotionManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isEnabled() {
        // Always true; nothing here turns the promotion off.
        return true;
    }

    public String getActivityMark() {
        String value = PrefsStore.getString(NineAppsApplication.getAppContext(), PREF_SHARE_ACTIVITY_MARK, "");
        return value;
    }

    public void setActivityMark(String activityMark) {
        // Empty marks are ignored, so an existing mark is never cleared through this method.
        if (TextUtils.isEmpty(activityMark)) return;
        PrefsStore.putString(NineAppsApplication.getAppContext(), PREF_SHARE_ACTIVITY_MARK, activityMark);
    }

    public final String getInviteCodeKey() {
        String mark = getActivityMark();
        if (TextUtils.isEmpty(mark)) {
            return "";
        }
        // The key is the prefix followed directly by the mark: a mark of m1 gives
        // share_invite_code_keym1.
        return PREF_SHARE_INVITE_CODE + mark;
    }

    public String getInviteCode(String pPkg) {

        if (TextUtils.isEmpty(pPkg)) {
            return "";
        }
        // Reads under the same prefix with the argument as suffix, so a code saved by
        // setInviteCode is found when pPkg equals the mark that was current then; a missing key
        // gives an empty string.
        return PrefsStore.getString(NineAppsApplication.getAppContext(), PREF_SHARE_INVITE_CODE+pPkg, "");
    }

    public void setInviteCode(String inviteCode) {
        if (TextUtils.isEmpty(inviteCode)) return;
        String key = getInviteCodeKey();
        // Without a stored mark there is no key, so the code is dropped.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PrefsStore.putString(NineAppsApplication.getAppContext(), key, inviteCode);
    }

    public void handlePromotionClick(String pPstatus){

        // The status only gates the call; its value is not used afterwards, and the rest matches
        // launchPromotionPage.
        if (TextUtils.isEmpty(pPstatus)) {
            return;
        }

        String url = PROMOTION_PAGE;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {

            UrlRouter.openUrl(NineAppsApplication.getAppContext(), url);

            reportStatus("1");
        } catch (Exception e) {
            e.printStackTrace();

            reportStatus("2");
            Context context = NineAppsApplication.getAppContext();
            MainActivity.start(context);
        }
    }


    public void launchPromotionPage() {
        String url = PROMOTION_PAGE;
        if (TextUtils.isEmpty(url)) return;
        try {
            UrlRouter.openUrl(NineAppsApplication.getAppContext(), url);
            reportStatus("1");
        } catch (Exception e) {
            e.printStackTrace();
            reportStatus("2");
            Context context = NineAppsApplication.getAppContext();
            MainActivity.start(context);
        }
    }

    public final void reportStatus(String pStatus) {
        // Status 1 yields the event string 173_0_0_0_1.
        StatisticsManager.getInstance().reportEvent(
                "10010", "173_0_0_0_{status}".replace("{status}",pStatus)
        );
    }
}
