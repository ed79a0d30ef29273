// Stand-in for the customer pole display driver (display.CustomerDisplay): an LED/LCD screen facing the
// customer with indicator lights s1 price, s2 change, s3 paid, s4 total. No display is attached; the
// stand-in keeps what the screen would show.
package display;

import java.math.BigDecimal;

public class CustomerDisplay {
    private static String light;
    private static String number;

    /** cmd "cls" clears, "light" switches to the given light, "num" shows the number. */
    public static synchronized void send(String cmd, String num, String lightName) {
        if ("cls".equals(cmd)) {
            light = null;
            number = null;
        } else if ("light".equals(cmd)) {
            light = lightName;
        } else if ("num".equals(cmd)) {
            number = num;
        }
    }

    public static void show(String lightName, String num) {
        send("light", null, lightName);
        send("num", num, null);
    }

    /** Two-line displays also show the paid amount and the total; a pole display keeps its last number. */
    public static void showTotals(BigDecimal paid, BigDecimal amount) {
    }
}
