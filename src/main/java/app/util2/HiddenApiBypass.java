/*
 * Before Android 9 it returns true at once and does nothing. From 9 on it looks up Class.forName
 * and Class.getDeclaredMethod by reflection, then uses them to call VMRuntime. Any failed lookup
 * or call throws out of exemptAll, so it never returns false.
 */
package app.util2;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lets the app reach the platform's non-SDK interfaces (Android 9 and later), through
 * VMRuntime.setHiddenApiExemptions, looked up by reflection on reflection.
 */
public class HiddenApiBypass {

    public static boolean exemptAll() throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        Method forName = Class.class.getDeclaredMethod("forName", String.class);
        Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
        Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
        // The null parameter list selects the no-argument getRuntime.
        Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
        Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions",
                new Class[]{String[].class});
        Object runtime = getRuntime.invoke(null);
        // Wrapping the String[] in an Object[] passes it as the one argument instead of spreading
        // it. Every class type signature begins with "L", so this prefix covers all members.
        setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
        return true;
    }
}
