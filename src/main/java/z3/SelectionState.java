package z3;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which rows wait (to be called) and which are served at once; a row is at most one of the two. */
public class SelectionState {
    private final List<Integer> keys;
    private final Set<Integer> wait;
    private final Set<Integer> serveAtOnce;

    public SelectionState(List<Integer> keys, List<Integer> waitKeys, List<Integer> serveAtOnceKeys) {
        this.keys = new ArrayList<>(keys);
        this.wait = new LinkedHashSet<>(waitKeys);
        this.serveAtOnce = new LinkedHashSet<>(serveAtOnceKeys);
        serveAtOnce.removeAll(wait);
    }

    public boolean isWait(int key) {
        return wait.contains(key);
    }

    public boolean isServeAtOnce(int key) {
        return serveAtOnce.contains(key);
    }

    public void toggleWait(int key) {
        if (!wait.remove(key)) {
            wait.add(key);
            serveAtOnce.remove(key);
        }
    }

    public void toggleServeAtOnce(int key) {
        if (!serveAtOnce.remove(key)) {
            serveAtOnce.add(key);
            wait.remove(key);
        }
    }

    public boolean isAllWait() {
        return !keys.isEmpty() && wait.containsAll(keys);
    }

    public boolean isAllServeAtOnce() {
        return !keys.isEmpty() && serveAtOnce.containsAll(keys);
    }

    /** All rows wait, or none when all already did. */
    public void toggleAllWait() {
        if (isAllWait()) {
            wait.clear();
        } else {
            wait.addAll(keys);
            serveAtOnce.clear();
        }
    }

    public void toggleAllServeAtOnce() {
        if (isAllServeAtOnce()) {
            serveAtOnce.clear();
        } else {
            serveAtOnce.addAll(keys);
            wait.clear();
        }
    }

    /** The rows given a status (waiting or served at once). */
    public int getSelectedCount() {
        return wait.size() + serveAtOnce.size();
    }
}
