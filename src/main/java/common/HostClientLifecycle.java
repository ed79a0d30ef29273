package common;

/** A host or client that a service starts when it is created and stops when it is destroyed. */
public interface HostClientLifecycle {
    void start();

    void stop();
}
