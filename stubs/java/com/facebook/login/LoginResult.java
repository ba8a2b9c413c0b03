/*
 * Stand-in for the Facebook SDK (not available here): part of a small local replacement that signs
 * in a local user of this device instead of a Facebook account.
 */
package com.facebook.login;

import java.util.Set;

public class LoginResult {

    private final String userId;
    private final Set<String> grantedPermissions;

    public LoginResult(String userId, Set<String> grantedPermissions) {
        this.userId = userId;
        this.grantedPermissions = grantedPermissions;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return grantedPermissions;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + userId + ", permissions=" + grantedPermissions + "}";
    }
}
