/*
 * Stand-in for the Facebook SDK (not available here): part of a small local replacement that signs
 * in a local user of this device instead of a Facebook account.
 */
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    private static Profile current;
    static final List<ProfileTracker> TRACKERS = new ArrayList<>();

    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> trackers;
        synchronized (Profile.class) {
            old = current;
            current = profile;
            trackers = new ArrayList<>(TRACKERS);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return null;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return lastName == null ? firstName : firstName + " " + lastName;
    }

    /** The local user has no picture. */
    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
