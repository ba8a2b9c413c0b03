/*
 * Stand-in for Google Play services (not available here): part of a small local replacement that
 * signs in a local user on this device instead of a Google account.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
