package rfid;

/** An RFID reader the sale screen reads tags with. */
public interface RfidReader {

    boolean isConnected();

    boolean isOpen();

    boolean isReading();

    void startReading();

    void stopReading();

    void clearTags();

    void close();
}
