package device;

/** The till's attached device when there is none: starting and stopping it does nothing. Drivers extend it. */
public class EmptyDevice {

    public void init() {
    }

    public void start() {
    }

    public void stop() {
    }
}
