package display;

import java.math.BigDecimal;

import logging.AppLog;

/**
 * The customer pole display: lamps s1 (price), s2 (change), s3 (paid), s4 (total) and the number
 * shown beside the lit lamp. Commands: "cls" clears it, "light" lights the lamp given as the third
 * argument, "num" shows the second argument.
 */
public class CustomerDisplay {

    private static String lamp;
    private static String number = "";

    public static synchronized void send(String command, String value, String lampName) {
        if ("cls".equals(command)) {
            lamp = null;
            number = "";
        } else if ("light".equals(command)) {
            lamp = lampName;
        } else if ("num".equals(command)) {
            number = value == null ? "" : value;
        }
        AppLog.i("customer display", command, lamp, number);
    }

    /** Lights the lamp and shows the text beside it. */
    public static void show(String lampName, String text) {
        send("light", null, lampName);
        send("num", text, null);
    }

    /** Shows what the customer has paid against the amount due. */
    public static void showTotals(BigDecimal paid, BigDecimal amount) {
        AppLog.i("customer display totals", paid, amount);
    }

    public static synchronized String getLamp() {
        return lamp;
    }

    public static synchronized String getNumber() {
        return number;
    }
}
