package com.ixnobex.feature.base.host.entity;

/**
 * The signed-in user's id.
 */
public class UserEntity {
    public String uid;

    public String getUid() {
        return uid;
    }
}
