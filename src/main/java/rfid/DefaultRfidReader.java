package rfid;

/** The reader a scan page holds while its RFID device is not set up: it reads nothing. */
public class DefaultRfidReader extends NullRfidReader {
}
