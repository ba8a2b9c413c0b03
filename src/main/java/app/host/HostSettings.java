package app.host;

import android.content.Context;

/**
 * What the host app hands the login side when it starts: the social app id (LoginInfo's nickname)
 * and the application context.
 */
public class HostSettings {

    private static volatile String value;
    private static volatile Context context;

    public static void setValue(String value) {
        HostSettings.value = value;
    }

    public static void setContext(Context context) {
        HostSettings.context = context;
    }
}
