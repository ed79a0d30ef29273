// Stand-in for the serial card-reader driver: no serial card reader is attached here, so opening leaves the machine
// closed and every payment fails with "card reader not connected".
package hardware;

public class SerialChargingMachine implements ChargingMachineInterface<Object> {
    private boolean open;

    @Override
    public void open(Object config) {
        open = false;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public void pay(Object config, Object payMethod, int amountInCents, CardPayData payData, CardPayListener listener) {
        listener.onFail(open ? "card reader busy" : "card reader not connected");
    }

    /** Without a reader every payment fails at once, so none is left pending or confirmed. */
    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public boolean isConfirmed() {
        return false;
    }
}
