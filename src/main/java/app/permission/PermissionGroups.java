/*
 * Maps Android permission names to user-facing group labels in a static table filled once when the
 * class loads. getPermissionGroup reads it to name each group in the settings dialog, where
 * permissions sharing a label appear once.
 */
package app.permission;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

public class PermissionGroups {

    /**
     * Keys are full permission strings matched exactly, so a key that does not match shows that
     * permission under its raw name.
     */
    public static HashMap<String, String> permissionGroups = new HashMap<>();

    static {
        permissionGroups.put("android.permission.CAMERA", "Camera");

        permissionGroups.put("android.permission.READ_CALENDAR", "Calendar");
        permissionGroups.put("android.permission.WRITE_CALENDAR", "Calendar");

        permissionGroups.put("android.permission.WRITE_CONTACTS", "Contacts");
        permissionGroups.put("android.permission.READ_CONTACTS", "Contacts");
        permissionGroups.put("android.permission.GET_ACCOUNTS", "Contacts");

        permissionGroups.put("android.permission.ACCESS_FINE_LOCATION", "Location");
        permissionGroups.put("android.permission.ACCESS_COARSE_LOCATION", "Location");

        permissionGroups.put("android.permission.RECORD_AUDIO", "Microphone");

        permissionGroups.put("android.permission.READ_PHONE_STATE", "Phone");
        permissionGroups.put("android.permission.CALL_PHONE", "Phone");
        // Some entries are added only on newer SDK levels. On older devices those permissions have
        // no entry and fall back to their own name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionGroups.put("android.permission.READ_CALL_LOG", "Phone");
            permissionGroups.put("android.permission.WRITE_CALL_LOG", "Phone");
        }
        permissionGroups.put("com.android.voicemail.permission.ADD_VOICEMAIL", "Phone");
        permissionGroups.put("android.permission.USE_SIP", "Phone");
        permissionGroups.put("android.permission.PROCESS_OUTGOING_CALLS", "Phone");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            permissionGroups.put("android.permission.BODY_SENSORS", "Sensors");
        }
        permissionGroups.put("android.permission.SEND_SMS", "SMS");
        permissionGroups.put("android.permission.RECEIVE_SMS", "SMS");
        permissionGroups.put("android.permission.READ_SMS", "SMS");
        permissionGroups.put("android.permission.RECEIVE_WAP_PUSH", "SMS");
        permissionGroups.put("android.permission.RECEIVE_MMS", "SMS");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            permissionGroups.put("android.permission.READ_EXTERNAL_STORAGE", "Storage");
        permissionGroups.put("android.permission.WRITE_EXTERNAL_STORAGE", "Storage");

    }

    public static String getPermissionGroup(String permission) {
        String value = permissionGroups.get(permission);
        // TextUtils.isEmpty covers both a missing key (null) and an empty label. Either case
        // returns the permission unchanged, so "android.permission.INTERNET" comes back as itself.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return permission;
    }


}
