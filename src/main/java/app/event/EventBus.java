package app.event;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Screens in the middle of switching their sale mode (registered for the switch, unregistered after it). */
public class EventBus {

    private static final Set<Object> registered = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public static void register(Object subscriber) {
        registered.add(subscriber);
    }

    public static void unregister(Object subscriber) {
        registered.remove(subscriber);
    }
}
