/*
 * Holds a single permission name as a compile-time string constant.
 */
package com.mobile.indiapp;

public final class Manifest$permission {

    public final static String C2D_MESSAGE = "com.gamefun.apk2v.permission.C2D_MESSAGE";

}
