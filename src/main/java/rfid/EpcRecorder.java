package rfid;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Keeps the EPCs the reader recognized for the sale in progress, and those already sold. */
public class EpcRecorder {

    public static final Companion Companion = new Companion();

    private static EpcRecorder instance;

    private final Set<String> recognized = new LinkedHashSet<>();
    private final Set<String> sold = new LinkedHashSet<>();

    public static class Companion {
        public synchronized EpcRecorder getInstance() {
            if (instance == null) {
                instance = new EpcRecorder();
            }
            return instance;
        }
    }

    public synchronized List<String> getRecognizedEpcs() {
        return new ArrayList<>(recognized);
    }

    /** The EPCs of the list that the reader recognized. */
    public synchronized List<String> filterRecognized(List<String> epcs) {
        List<String> result = new ArrayList<>();
        if (epcs != null) {
            for (String epc : epcs) {
                if (recognized.contains(epc)) {
                    result.add(epc);
                }
            }
        }
        return result;
    }

    /** Sold EPCs are no longer counted as recognized. */
    public synchronized void markSold(List<String> epcs) {
        if (epcs != null) {
            sold.addAll(epcs);
            recognized.removeAll(epcs);
        }
    }
}
