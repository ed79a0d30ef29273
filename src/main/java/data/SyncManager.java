package data;

/** Guards the writing of downloaded sync data into the database; logout stops it. */
public class SyncManager {

    public static final SyncManager instance = new SyncManager();

    private volatile boolean writeStopped;

    private SyncManager() {
    }

    public void stopWrite() {
        writeStopped = true;
    }
}
