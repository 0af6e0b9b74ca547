package com.galtetro.lite;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what the app posts on its EventBus.
 */
public class Events {

    private final List<Object> mEvents = new ArrayList<>();

    public static Events listen() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        return events;
    }

    public synchronized void onEvent(Object event) {
        mEvents.add(event);
    }

    /**
     * Waits, running the app's posted work, for the next event of the type, and takes it.
     */
    public <T> T next(final Class<T> type) throws Exception {
        final Object[] found = new Object[1];
        AppHost.idleUntil(() -> {
            synchronized (this) {
                for (Object event : mEvents) {
                    if (type.isInstance(event)) {
                        found[0] = event;
                        mEvents.remove(event);
                        return true;
                    }
                }
                return false;
            }
        });
        if (found[0] == null) {
            throw new AssertionError("no " + type.getSimpleName() + " was posted");
        }
        return type.cast(found[0]);
    }
}
