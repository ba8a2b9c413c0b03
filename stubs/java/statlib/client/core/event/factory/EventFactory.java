/*
 * Stand-in for the analytics SDK's event factory (the SDK is not available here). Events are
 * built by EventBuilder and posted to the api host's stat path.
 */
package statlib.client.core.event.factory;

import statlib.client.core.event.builder.EventBuilder;

public final class EventFactory {

    public static EventBuilder create(String name) {
        return new EventBuilder(name);
    }
}
