package data;

import java.util.LinkedHashSet;
import java.util.Set;

/** The attribute package uids that tags printed on tickets belong to, gathered as the tickets print. */
public class TagPackageManager {

    private static TagPackageManager instance;

    private final Set<Long> packageUids = new LinkedHashSet<>();

    public static synchronized TagPackageManager getInstance() {
        if (instance == null) {
            instance = new TagPackageManager();
        }
        return instance;
    }

    public synchronized void registerPackageUid(long packageUid) {
        packageUids.add(packageUid);
    }
}
