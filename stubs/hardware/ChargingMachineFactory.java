// Stand-in for the serial card-reader driver (hardware.ChargingMachineFactory): picks the reader for a pay-method code.
package hardware;

public class ChargingMachineFactory {

    public static ChargingMachineInterface<?> createDefault() {
        return new SerialChargingMachine();
    }

    /** -2013 is the reader with long amounts; the other card codes use the plain serial reader. */
    public static ChargingMachineInterface<?> create(int payCode) {
        return payCode == -2013 ? new JiebaoChargingMachine() : new SerialChargingMachine();
    }
}
