/*
 * Entry point for permission work from activities and fragments. requestPermissions and
 * requestPermissionsList both call getPermissionFragment, which finds or attaches the
 * PermissionFragment tagged PERMISSION_TAG, and then hand the work to it. checkPermissions reads
 * grant state directly, without any fragment. When a request cannot start, the callback gets
 * onRationaleNeeded with an empty list rather than a separate error call.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util2.LogUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Lookup tag, so repeated requests from one activity reuse the same fragment and its pending
     * map.
     */
    public static final String PERMISSION_TAG = "flat_permission_fragment";

    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 申请系统权限的方法
     *
     * @param activity    需要被申请的Activity引用
     * @param permissions 需要申请的权限集合
     * @param callback    权限申请的回调接口
     */
    public static void requestPermissions(FragmentActivity activity, String[] permissions, PermissionCallback callback) {
        // A request goes ahead only with a non-null, non-finishing activity and at least one
        // permission. Otherwise it falls through to the log and failure callback below.
        if (activity != null && !activity.isFinishing() && permissions != null && permissions.length != 0) {

            PermissionFragment permissionFragment = getPermissionFragment(activity);
            if (permissionFragment == null) {
                LogUtils.logVerbose("PermissionHelper", "request permission fail. getPermissionFragment fail.");
                if (callback != null) {
                    // A failed fragment lookup is reported the same way as invalid input:
                    // onRationaleNeeded with an empty list.
                    callback.onRationaleNeeded(new ArrayList<String>());
                }
                return;
            }
            permissionFragment.requestWithCallback(permissions, callback);
            return;
        }

        LogUtils.logVerbose("PermissionHelper", "request permission fail."
                + "(" + "activity is illegal ？ " + (activity == null || activity.isFinishing()) + "\n"
                + "permissions is Empty ？ " + (permissions == null || permissions.length == 0) + ")");

        if (callback != null) {
            callback.onRationaleNeeded(new ArrayList<String>());
        }

    }


    /**
     * 通过Fragment申请权限
     *
     * @param fragment    当前context
     * @param permissions 权限数组
     * @param callback    权限申请的回调
     */
    public static void requestPermissionsForFragment(Fragment fragment, String[] permissions, PermissionCallback callback) {
        if (fragment == null) {
            if (callback != null) {
                callback.onRationaleNeeded(new ArrayList<String>());
            }
            return;
        }
        requestPermissions(fragment.getActivity(), permissions, callback);

    }


    /**
     * 判断是否有权限
     *
     * @param context     当前context
     * @param permissions 权限数组
     * @return 是否有权限
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // Below Android 6.0 permissions are granted at install time. The check returns true
        // without looking at context or the array, even when either is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtils.logVerbose("PermissionHelper", "The system below 6.0 has permissions by default");
            return true;
        }
        // From 6.0 up, missing input counts as not permitted.
        if (context == null || permissions == null || permissions.length == 0) {
            LogUtils.logVerbose("PermissionHelper", "checkPermissions fail. "
                    + "context is null? " + (context == null) + "\n"
                    + "permissions is empty? " + (permissions == null || permissions.length == 0));

            return false;
        }
        int permissionsLength = permissions.length;
        //遍历权限数组，遇到一个权限不通过后立即返回false
        for (int i = 0; i < permissionsLength; i++) {
            String permission = permissions[i];
            // An empty entry also fails the whole check. The loop stops at the first permission
            // not granted, so true means every entry was checked and granted.
            if (TextUtils.isEmpty(permission)) {
                return false;
            }
            int status = ContextCompat.checkSelfPermission(context, permission);
            if (status != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 引导用户去设置界面开启权限
     *
     * @param activity    需要被申请的Activity引用
     * @param permissions 需要开启的权限集合
     * @param callback    权限申请的回调接口
     */
    public static void requestPermissionsList(FragmentActivity activity, List<String> permissions, PermissionCallback callback) {
        // No activity-state check is done here. showSettingsDialog returns early for a finishing
        // activity or an empty list, and in that case no callback is called.
        PermissionFragment permissionFragment = getPermissionFragment(activity);
        if (permissionFragment == null) {
            if (callback != null) {
                callback.onRationaleNeeded(new ArrayList<String>());
            }
            return;
        }
        permissionFragment.showSettingsDialog(permissions, callback);
    }

    /**
     * 获取系统权限申请的 fragment
     */
    public static PermissionFragment getPermissionFragment(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (fragmentManager == null) {
            return null;
        }

        PermissionFragment permissionFragment = (PermissionFragment) fragmentManager.findFragmentByTag(PERMISSION_TAG);
        if (permissionFragment == null) {
            permissionFragment = PermissionFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(permissionFragment, PERMISSION_TAG);
            // commitAllowingStateLoss lets the fragment be added even after the activity saved its
            // state. executePendingTransactions attaches it at once, so the caller can request on
            // it right away and a second call finds it by tag.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return permissionFragment;
    }
}
