/*
 * Applies a language and country saved in PrefsStore under "KEY_LANGUAGE" and "KEY_COUNTRY" to the
 * resource configuration and the JVM default locale. initLocale applies them to the application
 * context. On Android N and later it also registers a lifecycle callback, so each newly created
 * activity gets the same locale through refreshLocale. Both paths end in setLocale, which does
 * nothing until both values are stored.
 */
package app.util2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Locale;

public class LocaleHelper {
  public static void initLocale() {
    Context context = NineAppsApplication.getContext();
    String lang = PrefsStore.getStringOrNull(context, "KEY_LANGUAGE");
    String country = PrefsStore.getStringOrNull(context, "KEY_COUNTRY");
    setLocale(context, lang, country);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      ((Application) context).registerActivityLifecycleCallbacks(
          new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
              refreshLocale(activity);
            }

            @Override public void onActivityStarted(Activity activity) {

            }

            @Override public void onActivityResumed(Activity activity) {

            }

            @Override public void onActivityPaused(Activity activity) {

            }

            @Override public void onActivityStopped(Activity activity) {

            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override public void onActivityDestroyed(Activity activity) {

            }
          });
    }
  }

  public static void refreshLocale(Context context) {
    String lang = PrefsStore.getStringOrNull(context, "KEY_LANGUAGE");
    String country = PrefsStore.getStringOrNull(context, "KEY_COUNTRY");
    setLocale(context, lang, country);
  }

  public static void setLocale(Context context, String lang, String country) {
    // If either value is missing, the current configuration and default locale are left untouched.
    if (TextUtils.isEmpty(lang)
        || TextUtils.isEmpty(country)) {
      return;
    }
    Locale locale = new Locale(lang, country);
    // The resources' own Configuration object is changed in place and then pushed back through
    // updateConfiguration.
    Configuration configuration = context.getResources().getConfiguration();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      configuration.setLocale(locale);
    } else {
      configuration.locale = locale;
    }
    // On N and later the locale list and its process-wide default are set too, so list-based
    // lookups match the single locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LocaleList localeList = new LocaleList(locale);
      LocaleList.setDefault(localeList);
      configuration.setLocales(localeList);
      context.createConfigurationContext(configuration);
    }
    Locale.setDefault(locale);
    context.getResources().updateConfiguration(configuration,
        context.getResources().getDisplayMetrics());
    System.out.println(">>>>>>>>>>>>>>>>  setLanguage    "+lang+"   "+country);
  }
}
