package callback;

/** Outcome of a data sync or save: success, or error with the reason. */
public interface DataSyncCallback {

    void success();

    default void error(String message) {
    }
}
