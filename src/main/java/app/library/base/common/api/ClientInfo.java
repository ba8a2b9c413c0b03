package app.library.base.common.api;

import android.content.Context;

import com.mobile.indiapp.common.NineAppsApplication;

/**
 * What the client app tells its libraries about itself (ServiceLocator.get(ClientInfo.class)).
 */
public class ClientInfo {

    public Context getContext() {
        return NineAppsApplication.getContext();
    }
}
