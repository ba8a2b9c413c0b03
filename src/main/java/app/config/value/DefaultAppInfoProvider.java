/*
 * Builds the app-info string as the device locale text followed by the app version; the version is
 * read once at construction, while the locale is read on each call.
 */
package app.config.value;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import baselib.util.AppUtil;

import com.ixnobex.library.base.entity.AppEntity;

import org.jetbrains.annotations.NotNull;

import remoteconfig.api.AppInfoProvider;

public final class DefaultAppInfoProvider implements AppInfoProvider {

    @NotNull
    public final Context context;
    @NotNull
    public final AppEntity appEntity;

    @Override
    public String getAppInfo() {
        Configuration configuration = context.getResources().getConfiguration();
        //区域信息+版本号
        String localeStr;

        // From API 24 the whole locale list is used, so locale en_US and version 1.2.0 give
        // [en_US]1.2.0 there and en_US1.2.0 on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeStr = configuration.getLocales().toString();
        } else {
            localeStr = configuration.locale.toString();
        }
        return localeStr + appEntity.getAppVer();
    }

    public DefaultAppInfoProvider(@NotNull Context context) {
        this.context = context;
        AppEntity appEntity = AppUtil.getApkEntity(this.context);
        this.appEntity = appEntity;
    }
}
