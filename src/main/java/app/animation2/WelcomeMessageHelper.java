/*
 * Limits how often a splash message shows per day and counts its shows, keeping one packed integer
 * per message id in preferences. shouldShowSplash reads that integer and updateSplashShowCount
 * writes it, so each display must be recorded for the daily limit to hold.
 */
package app.animation2;

import android.content.Context;

import app.message.helper.MessageHelper;
import app.util2.DateUtils2;
import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WelcomeMessageHelper {
    public static WelcomeMessageHelper instance;
    private static final String SPLASH_INVALID_SHOW="SPLASH_INVALID_SHOW_";
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, EEEE");

    static {
        new SimpleDateFormat("DDD");
    }

    public WelcomeMessageHelper() {
    }

    public synchronized static WelcomeMessageHelper getInstance() {
        if(instance == null) {
            instance = new WelcomeMessageHelper();
        }
        return instance;
    }

    // Stored value: low 9 bits hold the day key, the bits from 10 up hold the show count of that day
    public static void updateSplashShowCount(Context context,MessageModel splash) {

        // splash must be non-null here, since its id names the preference key.
        String key = SPLASH_INVALID_SHOW+splash.getId();
        int value = PrefsStore.getInt(NineAppsApplication.getInstance(),key,0);
        int day = DateUtils2.getTodayKey();
        int record;
        // A stored day key that differs from today means the count is stale, so it restarts at 1:
        // day 37 gives 37 | 1024 = 1061, and a second show that day adds 1024 to make 2085, which
        // still masks to 37 and gives count 2085 >> 10 = 2.
        if((value&0x1ff) != day) {
            record = day|(0x1<<10);
        } else {
            record = value + (0x1<<10);
        }
        PrefsStore.putInt(NineAppsApplication.getInstance(),key,record);
    }

    public static boolean shouldShowSplash(Context context,MessageModel splash) {

        boolean show = true;
        if(splash!=null){
            show=!MessageHelper.shouldFilterInstalled(NineAppsApplication.getInstance(),splash);
            if(show){
                String key = SPLASH_INVALID_SHOW+splash.getId();
                int value = PrefsStore.getInt(NineAppsApplication.getInstance(),key,0);
                int day = DateUtils2.getTodayKey();
                int playCount;
                // A message filtered as installed is hidden at once; otherwise only today's record
                // can hide it, once its count reaches the normalized frequency. A null splash is
                // shown.
                if((value&0x1ff) == day) {
                    playCount = value>>10;
                    if(playCount>= MessageHelper.normalizeFrequency(NineAppsApplication.getInstance(),splash)) {
                        show = false;
                    }
                }
            }

        }
        return show;
    }



    public String getCurrentDate() {
        return dateFormat.format(new Date());
    }

    public String getDefaultWelcomeTitle() {
        return NineAppsApplication.getInstance().getResources().getString(R.string.default_welcome_title);
    }

}
