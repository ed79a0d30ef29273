package env;

/** Screen-wide switches of the sale screen. */
public class AppContext {
    /** The scan-mode button stays hidden (the device scans one way only). */
    public static boolean scanModeHidden;
}
