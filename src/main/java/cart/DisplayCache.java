package cart;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Texts shown on the customer display, by product key; entries of sold-back products are dropped. */
public class DisplayCache {

    public static final Companion Companion = new Companion();

    private static DisplayCache instance;

    private final Map<String, String> entries = new HashMap<>();

    public static class Companion {
        public synchronized DisplayCache getInstance() {
            if (instance == null) {
                instance = new DisplayCache();
            }
            return instance;
        }
    }

    public synchronized void remove(Collection<String> keys) {
        if (keys != null) {
            entries.keySet().removeAll(keys);
        }
    }
}
