/*
 * Accepts a pid only when the name AndroidProcess read for it looks like an app's process name.
 * Otherwise the constructor throws NotAndroidAppProcessException with the pid.
 */
package com.mobile.indiapp.common.process;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * A process started for an app: its name is a package name, optionally with ":process".
 */
public class AndroidAppProcess extends AndroidProcess {

    /**
     * The name needs at least two dot-separated parts, each starting with a letter or an
     * underscore. "com.foo.bar:push" matches; "system_server" and "/system/bin/vold" do not.
     */
    public static final Pattern APP_NAME = Pattern.compile("^[A-Za-z_][\\w]*(\\.[A-Za-z_][\\w]*)+(:.+)?$");

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        super(pid);
        if (!APP_NAME.matcher(name).matches()) {
            throw new NotAndroidAppProcessException(pid);
        }
    }

    public static final class NotAndroidAppProcessException extends Exception {
        public NotAndroidAppProcessException(int pid) {
            super(String.format("The process %d does not belong to any application", pid));
        }
    }
}
