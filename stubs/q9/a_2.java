// Stand-in for FastBle's BleException (the shrunk q9.a_2 the BLE label printer is handed in its
// failure callbacks): an error code and its description. FastBle is not served by any registry.
package q9;

public class a_2 {
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public a_2(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
