/*
 * Writes the events of hanging a sale as single AppLogger lines. Each line names the receipt by
 * its sameId and markNo.
 */
package hanglog;

import java.math.BigDecimal;

import cn.valririo.www.mo.HangReceipt;
import logger.AppLogger;

/** Log lines of hanging a sale: where it started, with how much, and how it ended. */
public class HangLogger {

    private static String receipt(HangReceipt r) {
        // A null receipt is written as the text receipt=null instead of failing.
        return r == null ? "receipt=null" : "sameId=" + r.getSameId() + ", markNo=" + r.getMarkNO();
    }

    public static void logHangStart(HangReceipt receipt, int productCount, BigDecimal amount, String source) {
        // A null amount is written as null; any other amount is written in plain digits, e.g.
        // 12.50, never in exponent form.
        AppLogger.getInstance().log("hang start source=", source, ", ", receipt(receipt),
                ", products=", productCount, ", amount=", amount == null ? "null" : amount.toPlainString());
    }

    public static void logHangResult(HangReceipt receipt, String source, String result, String reason) {
        // The reason part is left out entirely when it is null, so the line ends after markNo.
        AppLogger.getInstance().log("hang ", result, " source=", source, ", ", receipt(receipt),
                reason == null ? "" : ", reason=" + reason);
    }

    public static void logScanPay() {
        AppLogger.getInstance().log("scan pay opened from the sale screen");
    }
}
