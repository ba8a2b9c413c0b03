package app.update.stats;

import com.app.feature.analytics.event.EventBuilder;
import com.app.feature.analytics.factory.EventFactory;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every event carries pkg_from "vid" next to its single parameter. Each call builds and sends
 * exactly one event.
 */
public final class UpdateStats {
    public static final UpdateStats INSTANCE = new UpdateStats();

    public final void reportClick(String act) {
        Intrinsics.d(act, "act");
        EventBuilder event = EventFactory.create("updater_click");
        event.put("act", act);
        event.put("pkg_from", "vid");
        event.send();
    }

    public final void reportState(String state) {
        Intrinsics.d(state, "state");
        EventBuilder event = EventFactory.create("updater_state");
        event.put("state", state);
        event.put("pkg_from", "vid");
        event.send();
    }

    public final void reportPageView(String page) {
        Intrinsics.d(page, "page");
        EventBuilder event = EventFactory.create("updater_page_view");
        event.put("page", page);
        event.put("pkg_from", "vid");
        event.send();
    }
}
