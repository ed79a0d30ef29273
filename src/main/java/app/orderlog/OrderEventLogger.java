package app.orderlog;

import logger.AppLogger;

/**
 * Steps of handling a web order (receive, cook, deliver, check out, cancel): each call writes one
 * line to the app log with the step name and its details (order no, id, source, result, states,
 * messages) in the order given.
 */
public class OrderEventLogger {

    private static void log(String step, Object... details) {
        StringBuilder sb = new StringBuilder("order ").append(step);
        for (Object d : details) {
            sb.append(" | ").append(d);
        }
        AppLogger.getInstance().log(sb.toString());
    }

    /** The server messages as one text, "; " between them ("" for none). */
    public static String joinMessages(String[] messages) {
        return messages == null ? "" : String.join("; ", messages);
    }

    public static void logCancelClick(Object... details) {
        log("CancelClick", details);
    }

    public static void logCancelResult(Object... details) {
        log("CancelResult", details);
    }

    public static void logCheckoutClick(Object... details) {
        log("CheckoutClick", details);
    }

    public static void logCheckoutResult(Object... details) {
        log("CheckoutResult", details);
    }

    public static void logCheckoutStart(Object... details) {
        log("CheckoutStart", details);
    }

    public static void logCheckoutTicket(Object... details) {
        log("CheckoutTicket", details);
    }

    public static void logCookResult(Object... details) {
        log("CookResult", details);
    }

    public static void logCookStart(Object... details) {
        log("CookStart", details);
    }

    public static void logDeliverClick(Object... details) {
        log("DeliverClick", details);
    }

    public static void logDeliverResult(Object... details) {
        log("DeliverResult", details);
    }

    public static void logDeliveryResult(Object... details) {
        log("DeliveryResult", details);
    }

    public static void logDeliveryStart(Object... details) {
        log("DeliveryStart", details);
    }

    public static void logKitchenPrintClick(Object... details) {
        log("KitchenPrintClick", details);
    }

    public static void logReceiveClick(Object... details) {
        log("ReceiveClick", details);
    }

    public static void logReceiveResult(Object... details) {
        log("ReceiveResult", details);
    }

    public static void logReceiveStart(Object... details) {
        log("ReceiveStart", details);
    }

    public static void logSkipReason(Object... details) {
        log("SkipReason", details);
    }

    public static void logTicketIssued(Object... details) {
        log("TicketIssued", details);
    }
}
