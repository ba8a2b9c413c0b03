package app.permission;

import java.util.List;

/**
 * 权限申请回调
 */
public abstract class PermissionCallback {
    /**
     * 申请的权限通过回调
     */
    public abstract void onGranted();

    /**
     * 申请权限被拒绝并且我们需要提供解释的回调
     *
     * @param permissions 申请被拒绝并且需要解释的权限
     */
    public void onRationaleNeeded(List<String> permissions) {
    }

    /**
     * 权限被拒接并且不需要我们在去提供解释的回调
     *
     * @param permissions 被拒权限列表
     */
    public void onDenied(List<String> permissions) {
    }
}
