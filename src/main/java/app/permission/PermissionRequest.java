/*
 * Pairs one callback with the permissions it asked for. PermissionFragment keeps these in its
 * pending map by request code and reads both back when the result arrives.
 */
package app.permission;

import java.util.List;

/**
 * 一次权限申请的回调与权限列表
 */
public class PermissionRequest {

    public PermissionCallback callback;
    public List<String> permissions;

    public PermissionRequest(PermissionCallback callback, List<String> permissions) {
        this.callback = callback;
        this.permissions = permissions;
    }

    public PermissionCallback getCallback() {
        return this.callback;
    }

    public List<String> getPermissions() {
        return this.permissions;
    }
}
