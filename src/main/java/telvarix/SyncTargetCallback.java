package telvarix;

/** Where a study list sync reads from: the user and device ids, or why there is none. */
public interface SyncTargetCallback {
    void onResolved(String userId, String deviceId);

    void error(String error);
}
