/*
 * Sends update-flow analytics events through the stats library. Each method creates an event by a
 * fixed name, adds its single caller-supplied field plus a constant pkg_from field, and sends it
 * at once. Callers use the shared INSTANCE, as UpdateDialog does for its download-dialog page
 * view.
 */
package app.update.stats;

import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateStats {
    public static final UpdateStats INSTANCE = new UpdateStats();

    public final void reportClick(String act) {
        // A null act throws before any event is built.
        Intrinsics.checkNotNullParameter(act, "act");
        EventBuilder event = EventFactory.create("updater_click");
        event.put("act", act);
        event.put("pkg_from", "vid");
        event.send();
    }

    public final void reportState(String state) {
        Intrinsics.checkNotNullParameter(state, "state");
        EventBuilder event = EventFactory.create("updater_state");
        event.put("state", state);
        event.put("pkg_from", "vid");
        event.send();
    }

    public final void reportPageView(String page) {
        Intrinsics.checkNotNullParameter(page, "page");
        EventBuilder event = EventFactory.create("updater_page_view");
        event.put("page", page);
        event.put("pkg_from", "vid");
        event.send();
    }
}
