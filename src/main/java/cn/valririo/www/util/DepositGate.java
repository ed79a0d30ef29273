package cn.valririo.www.util;

/** A table deposit pays an order only with deposits on, before checkout, a deposit chosen and no request under way. */
public class DepositGate {

    public static boolean canStart(boolean depositEnabled, boolean checkoutStarted, boolean depositSelected, boolean requestInFlight) {
        return depositEnabled && !checkoutStarted && depositSelected && !requestInFlight;
    }
}
