package app.state;

/** The flow-request order (mode 9) being filled and where it came from; both are dropped when the mode is left. */
public class SellingState {

    public static Object pendingOrder;
    public static String pendingOrderSource;
}
