package common;

/**
 * A connection to the host that the app starts once the account is logged in and stops on exit.
 */
public interface HostClientLifecycle {

    void start();

    void stop();
}
