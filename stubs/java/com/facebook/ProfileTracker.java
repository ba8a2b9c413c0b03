/*
 * Stand-in for the Facebook SDK (not available here): part of a small local replacement that signs
 * in a local user of this device instead of a Facebook account.
 */
package com.facebook;

/** Told of each change of the current profile from when it is made. */
public abstract class ProfileTracker {

    public ProfileTracker() {
        synchronized (Profile.class) {
            Profile.TRACKERS.add(this);
        }
    }

    public abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        synchronized (Profile.class) {
            Profile.TRACKERS.remove(this);
        }
    }
}
