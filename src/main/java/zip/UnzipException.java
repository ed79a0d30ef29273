package zip;

/** An archive could not be unpacked. */
public class UnzipException extends Exception {

    public UnzipException(String message, Throwable cause) {
        super(message, cause);
    }
}
