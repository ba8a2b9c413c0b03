/*
 * A headless fragment that issues runtime permission requests and routes each result back to the
 * callback that asked for it. requestWithCallback files a PermissionRequest under a fresh code
 * before asking the system, and onRequestPermissionsResult takes it out by that code and sorts the
 * outcome. The settings round trip uses the reserved code 99 and ends in onReturnFromSettings,
 * which re-checks the permissions itself.
 */
package app.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util2.LogUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import com.gamefun.apk2v.R;

/**
 * 空白的权限申请展示的Fragment
 */
public class PermissionFragment extends Fragment {
    /**
     * Next request code to hand out. It starts at 100 and grows by one per request, so it never
     * reaches 99, the code kept for settings.
     */
    public int requestCode = 100;
    /**
     * Requests waiting for an answer, keyed by request code. Each entry is removed on arrival, so
     * a repeated delivery for the same code finds nothing and returns.
     */
    public HashMap<Integer, PermissionRequest> pendingRequests = new HashMap<>();

    /**
     * 返回创建的实例
     *
     * @return PermissionFragment
     */
    public static PermissionFragment newInstance() {
        Bundle args = new Bundle();
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings round trip uses startActivityForResult here. resultCode is ignored
        // because the permissions are checked again directly.
        if(requestCode == 99) {
            onReturnFromSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the pending map and the counter
        // survive a rotation while a system prompt is open.
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest permissionRequest = pendingRequests.remove(requestCode);
        if (permissionRequest == null) {
            return;
        }
        PermissionCallback callback = permissionRequest.getCallback();
        if (callback == null) {
            return;
        }
        List<String> rationalePermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        if (grantResults.length == 0) {
            // An interrupted request delivers no results; nothing was granted.
            for (String permission : permissionRequest.getPermissions()) {
                rationalePermissions.add(permission);
            }
        }
        for (int i = 0, len = permissions.length; i < len; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // A refused permission is split by whether the system would still prompt for it. True
            // means it can be asked again with an explanation; false means it is refused without a
            // prompt, as after "don't ask again".
            if (shouldShowRequestPermissionRationale(permission)) {
                rationalePermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }
        // Example: CAMERA granted and READ_CONTACTS refused with a rationale available gives
        // onRationaleNeeded([READ_CONTACTS]) and no onDenied. When both lists are filled,
        // onRationaleNeeded runs first.
        if (rationalePermissions.isEmpty() && deniedPermissions.isEmpty()) {
            callback.onGranted();
            return;
        }
        if (!rationalePermissions.isEmpty()) {
            callback.onRationaleNeeded(rationalePermissions);
        }
        if (!deniedPermissions.isEmpty()) {
            callback.onDenied(deniedPermissions);
        }
    }

    /**
     * 从系统设置界面返回时触发回调方法
     */
    public final void onReturnFromSettings() {
        final PermissionRequest permissionRequest = pendingRequests.remove(99);
        if (permissionRequest == null) return;
        PermissionCallback permissionCallback = permissionRequest.getCallback();
        if (permissionCallback == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        List<String> leftPermissions = new ArrayList<>();
        for (String permission : permissionRequest.getPermissions()) {
            // The settings screen returns no per-permission result, so the live grant state is
            // read from the activity instead.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                leftPermissions.add(permission);
            }
        }
        if (leftPermissions.isEmpty()) {
            permissionCallback.onGranted();
        } else {
            permissionCallback.onRationaleNeeded(leftPermissions);
        }
    }

    /**
     * 申请权限并设置回调
     *
     * @param permissions 将要申请的权限集合
     * @param callback    回调接口
     */
    public void requestWithCallback(String[] permissions, PermissionCallback callback) {
        // The entry is stored before asking the system so it exists when the answer returns. The
        // post-increment sends the current code, so the first call uses 100 and the next uses 101.
        this.pendingRequests.put(requestCode, new PermissionRequest(callback, Arrays.asList(permissions)));
        requestPermissions(permissions, requestCode++);
    }

    /**
     * 这个方法用来引导用户去设置界面开启权限
     *
     * @param permissions 不用给用户解释就被拒绝的权限集合
     * @param callback    回调
     */
    public void showSettingsDialog(List<String> permissions, final PermissionCallback callback) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (permissions == null || permissions.isEmpty()) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.PermissionDialog);
        String name = "The app";

        String title = name + " needs to be authorized";
        dialog.setTitle(title);

        StringBuilder msgBuilder = new StringBuilder();

        int len = permissions.size();
        // Several permissions can share a label, so each label is written once, in order of first
        // appearance. For example, READ_CONTACTS, WRITE_CONTACTS, CAMERA gives "Contacts" then
        // "Camera".
        HashSet<String> showedPermissionGroup = new HashSet<>();
        for (int i = 0; i < len; i++) {
            String permissionGroup = PermissionGroups.getPermissionGroup(permissions.get(i));
            boolean isShowed = showedPermissionGroup.contains(permissionGroup);
            if (!isShowed) {
                showedPermissionGroup.add(permissionGroup);
                msgBuilder.append(permissionGroup)
                        .append("\n");
            }
        }
        String msg = msgBuilder + "\n" + "Go to \"APP info -> permissions\" to grant!";
        dialog.setMessage(msg);

        dialog.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // Filed just before launching so onReturnFromSettings finds it under 99. A
                    // later dialog replaces any earlier entry at that key.
                    pendingRequests.put(99, new PermissionRequest(callback, permissions));
                    startActivityForResult(intent, 99);
                } catch (ActivityNotFoundException e) {
                    // If no screen handles the intent, the error is only logged and no callback
                    // runs.
                    LogUtils.logError(e.getMessage());
                }

            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onRationaleNeeded(permissions);
            }
        });
        dialog.show();
    }
}
