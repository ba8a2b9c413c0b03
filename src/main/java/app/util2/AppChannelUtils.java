/*
 * Decides whether this install counts as a GP-channel user and what its app nature code is, using
 * values in the "9apps_sp" preferences file. Each decision first compares ChannelUtils.getBid()
 * case-insensitively with the code stored under "gp_app_". Only a matching build reads or writes
 * the stored appNature. Other builds fall back to the PrefsStore offer channel code, or "5" when
 * that is empty. isGpUser combines the match with gpEnabled and the country code, and
 * isJoinExperiencePlan depends on isGpUser.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.storage.prefs.SystemInfo;

import com.mobile.indiapp.common.NineAppsApplication;

@SuppressLint("NewApi")
public class AppChannelUtils {

  /**
   * Read once when the class loads, so later writes to "gp_app_gpenable" are not seen here. Zero,
   * also the default, makes every matching build a GP user.
   */
  public static int gpEnabled;

  static {
    gpEnabled = readGpEnable(NineAppsApplication.getContext());
  }

  public static void setAppNature(Context context, String appNature) {

    if (ChannelUtils.getBid().equalsIgnoreCase(getGpAppCode(context))) {
      SharedPreferences sharedPreferences = context.getSharedPreferences("9apps_sp", Context
          .MODE_PRIVATE);
      String oldAppNature = sharedPreferences.getString("appNature", "0");
      // Writes only when nothing is stored yet ("0" is also the default) or when a stored "30" is
      // set back to "0". For example, a stored "30" with a new "12" keeps "30".
      if (oldAppNature.equals("0")
          || (appNature.equals("0") && oldAppNature.equals("30"))) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appNature", appNature);
        editor.apply();
      }
    }
  }

  public static int readGpEnable(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("9apps_sp", Context
        .MODE_PRIVATE);
    return sharedPreferences.getInt("gp_app_gpenable", 0);
  }

  public static String getAppNature(Context context) {
    if (ChannelUtils.getBid().equalsIgnoreCase(getGpAppCode(context))) {
      SharedPreferences sharedPreferences = context.getSharedPreferences("9apps_sp", Context
          .MODE_PRIVATE);
      return sharedPreferences.getString("appNature", "0");
    } else {
      String nature = PrefsStore
          .getStringOrNull(NineAppsApplication.getContext(), "key_um_offer_ch_code");
      if (!TextUtils.isEmpty(nature)) {
        return nature;
      }
    }
    return "5";
  }

  public static boolean isJoinExperiencePlan(Context context) {
    if (isGpUser(context)) {
      return PrefsStore.getBoolean(context, "join_user_experience_plan", false);
    } else {
      return true; // 其他渠道包默认为true
    }
  }

  public static boolean isGpUser(Context context) {
    boolean isGpUser = false;
    if (ChannelUtils.getBid().equalsIgnoreCase(getGpAppCode(context))) {
      if (gpEnabled == 0) {
        isGpUser = true; // 全部gp用户都认为是gp用户
      } else {
        if (SystemInfo.getCountryCode(NineAppsApplication.getContext())
            .equalsIgnoreCase("us")) {
          isGpUser = true; // us是gp用户
        } else {
          isGpUser = getAppNature(context).equals("0");
        }
      }
    }
    return isGpUser;
  }

  public static String getGpAppCode(Context context) {

    SharedPreferences sharedPreferences = context.getSharedPreferences("9apps_sp", Context
        .MODE_PRIVATE);
    return sharedPreferences.getString("gp_app_", "555");
  }
}
