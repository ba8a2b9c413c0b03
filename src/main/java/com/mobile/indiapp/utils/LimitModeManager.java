package com.mobile.indiapp.utils;

import app.util2.PrefsStore;

/**
 * The splash's "limit mode" gate: on while the "limit_region" flag of the "pref_debug" preferences is set; the
 * splash's tap sequence clears it.
 */
public class LimitModeManager {

    public static final LimitModeManager instance = new LimitModeManager();

    public boolean isLimitMode() {
        return PrefsStore.getBooleanFromNamedPrefs("pref_debug", "limit_region", false);
    }
}
