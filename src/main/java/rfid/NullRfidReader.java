package rfid;

/** The reader held while no RFID device is installed: never connected, reads nothing. */
public class NullRfidReader implements RfidReader {

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean isReading() {
        return false;
    }

    @Override
    public void startReading() {
    }

    @Override
    public void stopReading() {
    }

    @Override
    public void clearTags() {
    }

    @Override
    public void close() {
    }
}
