package tools;

import java.util.Objects;
import java.util.regex.Pattern;

public class ErrorUtil {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** An IPv4 address, optionally with ":port". */
    public static boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }
        String a = address.trim();
        int colon = a.indexOf(':');
        if (colon >= 0) {
            String port = a.substring(colon + 1);
            if (!port.matches("\\d{1,5}") || Integer.parseInt(port) > 65535) {
                return false;
            }
            a = a.substring(0, colon);
        }
        return IPV4.matcher(a).matches();
    }

    /** Same exception class and message: a repeat of the last error, not worth logging again. */
    public static boolean isSameError(Throwable last, Throwable current) {
        return last != null && current != null && last.getClass() == current.getClass()
                && Objects.equals(last.getMessage(), current.getMessage());
    }
}
